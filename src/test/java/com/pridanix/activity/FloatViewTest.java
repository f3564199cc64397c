/*
 * Robolectric tests for the floating menu FloatView_util shown over a logged-in game activity.
 * setUp sets several UserParam flags, logs in through IdentifyTest.login and finds the float view
 * among the decor view's children. The tests click menu items and send synthetic touch events to
 * the logo. They check which activity opens, the toast text, the layout margin and the docking
 * gravity.
 */
package com.pridanix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.custom.CustomEntry;
import com.pridanix.bean.UserParam;
import com.pridanix.util.FloatView_util;
import com.pridanix.util.ResUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {
    private Activity game;
    private FloatView_util floatView;

    @Before
    public void setUp() {
        UserParam.setNeedIdentify(0);
        UserParam.setAgreement(0);
        UserParam.setShowCustomer(1);
        UserParam.setHw(0);
        game = IdentifyTest.login(false, "");
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // Scans every child of the decor view. If none is a FloatView_util, floatView stays null
        // and the visibility check below throws a NullPointerException.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof FloatView_util) {
                floatView = (FloatView_util) decor.getChildAt(i);
            }
        }
        assertEquals(View.VISIBLE, floatView.getVisibility());
    }

    private View item(String name) {
        // IDs are resolved by name in the app's package and searched only inside the float view.
        return floatView.findViewById(ResUtil.getId(game, name));
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        item("whale_float_view_icon_imageView").performClick();
        assertEquals(View.VISIBLE, item("ll_menu").getVisibility());
        item("tv_account").performClick();
        IdentifyTest.next(game, UserCenterActivity.class);
        item("tv_gift").performClick();
        IdentifyTest.next(game, GiftActivity.class);

        // With the flag at 0, the feedback item is expected to show the custom_tip string as a
        // toast. With it at 1, the item calls into CustomEntry, which is checked through
        // lastFaqUid matching the current uid.
        UserParam.setEnableCustom(0);
        item("tv_feedback").performClick();
        assertEquals(game.getString(ResUtil.getStringId(game, "custom_tip")), ShadowToast.getTextOfLatestToast());
        UserParam.setEnableCustom(1);
        item("tv_feedback").performClick();
        assertEquals(UserParam.getUid(), CustomEntry.getInstance(game).lastFaqUid);
    }

    @Test
    public void straightDragMovesTheLogo() {
        View logo = item("whale_float_view_icon_imageView");
        // Touching down at x=10 and moving to x=200 on the same y is expected to shift leftMargin
        // by the 190 px difference (200 - 10).
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 200, 10, 0));
        assertEquals(190, ((FrameLayout.LayoutParams) floatView.getLayoutParams()).leftMargin);
    }

    @Test
    public void releaseOnTheRightHalfDocksRight() {
        View logo = item("whale_float_view_icon_imageView");
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Moving from (10,10) to (300,200) is expected to leave the view on the right half of the
        // screen. Releasing there docks it with RIGHT gravity and keeps the menu hidden.
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 300, 200, 0));
        shadowOf(Looper.getMainLooper()).idle(); // lays the moved view out
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300, 200, 0));
        assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) floatView.getLayoutParams()).gravity);
        assertEquals(View.GONE, item("ll_menu").getVisibility());
    }
}
