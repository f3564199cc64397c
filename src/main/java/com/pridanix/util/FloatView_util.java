/*
 * Draws a draggable floating SDK button inside the host Activity's decor view, with a pop-out menu
 * for the account center, customer service and gifts. The constructor inflates and measures the
 * layout and adds the view hidden; show() then positions it vertically and makes it visible.
 * Dragging the logo moves the whole view, and on release it snaps to the nearer screen edge,
 * rearranges the menu for that side and starts a timer chain. After 3 s FloatHandler hides the
 * menu, and 3 s later the logo is pushed partly past the edge with a half image; a new touch,
 * hide() or destroy() removes the pending timer runnables.
 */
package com.pridanix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.CustomEntry;
import com.pridanix.activity.GiftActivity;
import com.pridanix.activity.UserCenterActivity;
import com.pridanix.bean.UserParam;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * @Description: SDK悬浮窗
 */
public class FloatView_util extends FrameLayout implements View.OnTouchListener {

	/**
	 * Position of this whole view inside the decor view; its gravity picks the edge that the
	 * margins are measured from.
	 */
	private FrameLayout.LayoutParams layoutParams;
	private Context mContext;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Touch point inside the logo at ACTION_DOWN, subtracted from raw screen coordinates so the
	 * logo keeps its grab offset while dragged.
	 */
	private float downX;
	private float downY;
	/**
	 * Set on the first move beyond the 3-pixel threshold and cleared on release, so the drag image
	 * is set once per drag.
	 */
	private boolean dragging = false;
	private LinearLayout menuLayout;
	private TextView accountText;
	private ImageView logoImage;
	private TextView feedbackText;
	private TextView giftText;
    private FrameLayout floatContainer;
	/**
	 * Set by any move past the threshold and cleared on each ACTION_DOWN; the logo's click
	 * listener reads it so that releasing a drag does not also toggle the menu.
	 */
	private boolean moved;
	private static byte[] lock = new byte[0];
	private FrameLayout decorView;
	private Activity activity;
	/**
	 * Created during field initialisation and holding this view only weakly, it runs the delayed
	 * hide steps.
	 */
	FloatHandler handler = new FloatHandler(this);

	public FloatView_util(Context context) {
		super(context);
		mContext = context;
		// The context must be an Activity, since the view is attached to its window; any other
		// Context throws ClassCastException here.
		activity = (Activity) mContext;
		View viewContainer = createView(mContext);
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels; // 屏幕宽度（像素）
		screenHeight = metric.heightPixels; // 屏幕高度（像素）
		addView(viewContainer);
		layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		layoutParams.leftMargin = 0;// 初始位置 左位置
		decorView = (FrameLayout) activity.getWindow().getDecorView();
        // This value is already set because createView has measured the container with unspecified
        // specs.
        viewHeight = viewContainer.getMeasuredHeight();
		int offsetY = UserParam.getFloatOffset();
		// Example: screen height 2000, view height 100 and offset 5 give 1000 - 50 + 0 = 950,
		// which centres the view; offset 7 moves it down two tenths of the screen, to 1350.
		layoutParams.topMargin = screenHeight/2 - viewHeight/2 + (offsetY-5)*(screenHeight/10) ;// 初始位置
        Rect rect= new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        int statusBarHeight= rect.top;
        Log.e("stateBarHeight","stateBarHeight="+statusBarHeight);
		decorView.addView(this);
		// The view stays attached but hidden until show() is called.
		setVisibility(View.GONE);
		String pos = UserParam.getPosition();
		// A null position throws NullPointerException; any value other than right_center starts
		// the button on the left.
		if (pos.equals("right_center")) {
			layoutParams.gravity = Gravity.RIGHT;
			layoutParams.leftMargin = 0;// 初始位置右
            logoImage.setImageResource(ResUtil.getDrawableId(mContext, "qg_float_view_logo"));
			onRightSide = true;
			updateLayoutForSide(true);
		} else {
		updateLayoutForSide(false);
		}
	}

	private View createView(Context context) {
		View viewContainer = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context,"whale_widget_float_view"),
				null);
        floatContainer = viewContainer.findViewById(ResUtil.getId(context,"whale_float_view"));

		logoImage = viewContainer.findViewById(ResUtil.getId(context,"whale_float_view_icon_imageView"));
		menuLayout = viewContainer.findViewById(ResUtil.getId(context,"ll_menu"));
		accountText = viewContainer.findViewById(ResUtil.getId(context,"tv_account"));
		accountText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserCenter();
				menuLayout.setVisibility(View.GONE);
			}
		});
		feedbackText = viewContainer.findViewById(ResUtil.getId(context,"tv_feedback"));
		// Customer service is hidden when the flag is 0. When shown, it opens the FAQ screen only
		// if custom support is enabled, and otherwise shows the custom_tip string.
		if (UserParam.getShowCustomer() == 0) {
			feedbackText.setVisibility(View.GONE);
		}
		feedbackText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserParam.getEnableCustom() == 1) {
					openCustomerService();
				} else {
					Toast.makeText(context, context.getString(ResUtil.getStringId(context,"custom_tip")), Toast.LENGTH_LONG).show();
				}
				menuLayout.setVisibility(View.GONE);
			}

			private void openCustomerService() {
				CustomEntry.getInstance((Activity) context).goToFAQ((Activity) context,
						UserParam.getUid(), UserParam.getUserName(),
						UserParam.getRoleName(), UserParam.getGame(),
						UserParam.getServerId(), UserParam.getVipLevel(),
						UserParam.getRoleLevel(), "1", "");
			}
		});
		giftText = viewContainer.findViewById(ResUtil.getId(context,"tv_gift"));
		// The gift entry is hidden when the hw flag is 1.
		if (UserParam.getHw() == 1) {
			giftText.setVisibility(View.GONE);
		}
		giftText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGift();
			}
		});

		logoImage.setOnTouchListener(this);
		logoImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A release after a drag leaves moved true, so only a tap toggles the menu.
				if (!moved)
				if (menuLayout.getVisibility() == View.VISIBLE) {
					menuLayout.setVisibility(View.GONE);
                    logoImage.setImageResource(ResUtil.getDrawableId(mContext, "qg_float_view_logo"));
				} else {
					menuLayout.setVisibility(View.VISIBLE);
                    logoImage.setImageResource(ResUtil.getDrawableId(mContext, "qg_float_view_logo"));
				}
			}
		});
		menuLayout.setVisibility(View.GONE);
		// Measuring with unspecified specs lets the constructor read the container's height before
		// the view is ever laid out.
		viewContainer.measure(
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED));
		return viewContainer;
	}

	private void openUserCenter() {
		Intent intent = new Intent();
		intent.setClass(activity, UserCenterActivity.class);
		activity.startActivity(intent);
	}

	private void openGift() {
		Intent intent = new Intent();
		intent.setClass(activity, GiftActivity.class);
		activity.startActivity(intent);
	}

	private boolean onRightSide;

	private void updateLayoutForSide(boolean right) {
		// 直接设置各菜单按钮的 margin 来控制位置
		int oneDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				1, mContext.getResources().getDisplayMetrics());
		// 设置整体居左/居右
		FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) floatContainer.getLayoutParams();
		floatContainer.setLayoutParams(containerParams);
		// 设置帐号/反馈按钮的margin和gravity
        ArrayList<TextView> itemButtons = new ArrayList<>();
        itemButtons.add(accountText);
		// The list follows the visibility rules in createView: account is always listed, feedback
		// only when the customer flag is 1, and gift only when the hw flag is 0.
		if (UserParam.getShowCustomer() == 1) {
            itemButtons.add(feedbackText);
		}
		if (UserParam.getHw() == 0) {
			itemButtons.add(giftText);
		}
        for (int i = 0; i < itemButtons.size(); i++) {
			LinearLayout.LayoutParams itemLayoutParams = (LinearLayout.LayoutParams) itemButtons.get(i)
					.getLayoutParams();
			int separation = 3;
			itemLayoutParams.leftMargin = separation * oneDp;
			itemLayoutParams.rightMargin = separation * oneDp;
			itemLayoutParams.topMargin = 2 * oneDp;
			itemLayoutParams.bottomMargin =  1 * oneDp;

            // The outermost item gets extra room next to the logo: 38 dp on the right, or 35 dp on
            // the left.
            if (right && i == itemButtons.size() - 1) {
				itemLayoutParams.rightMargin = (separation + 35) * oneDp;
			}
			if (!right && i == 0) {
				itemLayoutParams.leftMargin = (separation + 32) * oneDp;
			}
            itemButtons.get(i).setLayoutParams(itemLayoutParams);
		}
		// Logo and container gravity both follow the chosen edge; only the left branch also resets
		// the logo margins, which hideHalfTask may have made negative.
		if (right) {
			// 设置按钮
			FrameLayout.LayoutParams ivFloatLogoLayoutParams = (FrameLayout.LayoutParams) logoImage.getLayoutParams();
			ivFloatLogoLayoutParams.gravity = Gravity.RIGHT;
			logoImage.setLayoutParams(ivFloatLogoLayoutParams);
			containerParams.gravity = Gravity.RIGHT;
		} else {
			// 设置按钮
			FrameLayout.LayoutParams ivFloatLogoLayoutParams = (FrameLayout.LayoutParams) logoImage.getLayoutParams();
			ivFloatLogoLayoutParams.setMargins(0, 0, 0, 0);
			ivFloatLogoLayoutParams.gravity = Gravity.LEFT;
			logoImage.setLayoutParams(ivFloatLogoLayoutParams);
			containerParams.gravity = Gravity.LEFT;
		}
        floatContainer.setLayoutParams(containerParams);
	}

    int viewHeight ;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Margins are measured from the left while dragging, so ACTION_MOVE can set
                // leftMargin from the raw x position.
                layoutParams.gravity = Gravity.LEFT;
                moved = false;
                // A new touch stops any pending hide step, restores full opacity and zeroes the
                // logo's margin on its current side.
                cancelAutoHide();
                logoImage.setAlpha(1.0f);
                FrameLayout.LayoutParams ivFloatLogoParams = (FrameLayout.LayoutParams) logoImage.getLayoutParams();
                if (onRightSide) {
                    ivFloatLogoParams.rightMargin = 0;
                } else {
                    ivFloatLogoParams.leftMargin = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();

                // 限制移动范围
                if (Math.abs(downX - moveX) > 3 || Math.abs(downY - moveY) > 3) {
                    if (!dragging) {
                        if (!onRightSide) {
                            logoImage.setImageResource(ResUtil.getDrawableId(mContext, "qg_float_view_logo"));
                        } else {
                            logoImage.setImageResource(ResUtil.getDrawableId(mContext, "qg_float_view_logo"));
                        }
                        dragging = true;
                    }
                    moved = true;

                    Log.e("Touch Move", "x=" + x + ",y=" + y + ",mMoveStartX=" + moveX
                            + ",mMoveStartY=" + moveY + ",mIvFloatLogo.getMeasuredWidth()="
                            + logoImage.getMeasuredWidth());
                    // The left margin is clamped to [0, screenWidth - logo width]. Example: with
                    // screen width 1080, logo width 120 and grab offset 60, raw x 40 gives 0, raw
                    // x 500 gives 440, and raw x 1150 gives 1090, which is clamped to 960.
                    int maxWidth = screenWidth - logoImage.getMeasuredWidth();
                    int maxHeight = screenHeight - viewHeight;
                    if (x < logoImage.getMeasuredWidth() / 2) {
                        layoutParams.leftMargin = 0;
                    } else if ((int) (x - downX) > maxWidth) {
                        layoutParams.leftMargin = maxWidth;
                    } else {
                        layoutParams.leftMargin = (int) (x - downX);
                    }

                    // The top margin is 0 while the finger is within one view height of the top,
                    // and maxHeight once it passes screenHeight - viewHeight; between those two,
                    // it follows y minus the grab offset.
                    if (y < viewHeight) {
                        layoutParams.topMargin = 0;
                    } else if (y > maxHeight) {
                        layoutParams.topMargin = maxHeight;
                    } else {
                        layoutParams.topMargin = (int) (y - downY);
                    }

                    menuLayout.setVisibility(View.GONE);
                    decorView.updateViewLayout(this, layoutParams);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // 获取悬浮图标在窗口中的位置
                int[] location = new int[2];
                logoImage.getLocationInWindow(location);
                int btnImageX = location[0]; // 获取浮框区x坐标，寻找浮框在屏幕左右边
                // Snapping uses the logo's left edge. On a 1080-pixel screen, x 540 or more docks
                // right and anything less docks left, and leftMargin is reset to 0 against the
                // chosen gravity.
                if (btnImageX >= (screenWidth / 2)) { // 放于屏幕右边
                    layoutParams.gravity = Gravity.RIGHT;
                    layoutParams.leftMargin = 0;// 设置右边
                    logoImage.setImageResource(ResUtil.getDrawableId(mContext, "qg_float_view_logo"));
                    onRightSide = true;
                    updateLayoutForSide(true);
                    Log.e("Float","===============!1111111111111111111");
                } else if (btnImageX < (screenWidth / 2)) { // 放于屏幕左边
                    onRightSide = false;
                    layoutParams.leftMargin = 0;
                    layoutParams.gravity = Gravity.LEFT;// 设置左边
                    updateLayoutForSide(false); // 设置子按钮居左
                    logoImage.setImageResource(ResUtil.getDrawableId(mContext, "qg_float_view_logo"));
                }
                decorView.updateViewLayout(this, layoutParams);
                downY = 0;
                downX = 0;
                scheduleAutoHide(); // 吸边后自动半隐藏
            default:
                break;
        }
        // Returning false leaves the event to the view's own handling, which is how the click
        // listener still receives taps.
        return false;
    }

	public void hide() {
		// Removes the pending timer runnables as well as hiding the view.
		setVisibility(GONE);
		cancelAutoHide();
	}

	public void show() {
		decorView = (FrameLayout) activity.getWindow().getDecorView();
		int offsetY = UserParam.getFloatOffset();
		// Here offset 50 centres the view and each unit is a hundredth of the screen height: with
		// height 2000 and view height 100, offset 60 gives 1000 - 50 + 10 * 20 = 1150.
		layoutParams.topMargin = screenHeight/2 - viewHeight/2 + (offsetY-50)*(screenHeight/100) ;// 初始位置
		decorView.updateViewLayout(this, layoutParams);
		setVisibility(VISIBLE);
		// Starts the first 3 s step of the hide chain as soon as the button appears.
		scheduleAutoHide();
	}

	public void destroy() {
		// Timers are removed before the view is detached; errors while fetching the window or
		// removing the view are printed, not thrown.
		cancelAutoHide();
		try {
			decorView = (FrameLayout) activity.getWindow().getDecorView();
			decorView.removeView(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 悬浮窗无操作 3s 后隐藏菜单
	Runnable autoHideTask = new Runnable() {
		@Override
		public void run() {
			// The first step only sends message 1; FloatHandler then closes the menu and queues
			// hideHalfTask for another 3 s.
			handler.sendEmptyMessage(1);
		}
	};

	private void scheduleAutoHide() {
		handler.postDelayed(autoHideTask, 3000);
	}

	private void cancelAutoHide() {
		handler.removeCallbacks(autoHideTask);
		handler.removeCallbacks(hideHalfTask);
	}

	Runnable hideHalfTask = new Runnable() {
		@Override
		public void run() {
			logoImage.setAlpha(1.0f);
			// A negative 13 dp margin on the docked side pushes that much of the logo outside the
			// view's edge, and the half image for that side replaces the logo.
			int hideSize = 0 - SdkUtil.dip2px(mContext, 13);
			FrameLayout.LayoutParams ivFloatLogoParams = (FrameLayout.LayoutParams) logoImage
					.getLayoutParams();
			logoImage.setLayoutParams(ivFloatLogoParams);
			if (onRightSide) {
				ivFloatLogoParams.setMargins(0, 0, hideSize, 0);
				ivFloatLogoParams.gravity = Gravity.RIGHT;
			} else {
				ivFloatLogoParams.setMargins(hideSize, 0, 0, 0);
				ivFloatLogoParams.gravity = Gravity.LEFT;
			}
			if (onRightSide) {
				logoImage.setImageResource(ResUtil.getDrawableId(mContext, "qg_float_view_logo_half_right"));
			} else {
				logoImage.setImageResource(ResUtil.getDrawableId(mContext, "qg_float_view_logo_half_left"));
			}

		}
	};

	/**
	 * Static, and holding the view through a WeakReference, so queued messages do not keep a
	 * removed floating view alive; once the reference is cleared, the message does nothing.
	 */
	public static class FloatHandler extends Handler {

		private WeakReference<FloatView_util> viewRef;

		private FloatHandler(FloatView_util view) {
			viewRef = new WeakReference<>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				FloatView_util view = viewRef.get();
				if (view == null) { return; }
				view.menuLayout.setVisibility(GONE);
				// Posted on this handler, so cancelAutoHide on the view can still remove it.
				this.postDelayed(view.hideHalfTask,3000);
			}
		}
	}
}
