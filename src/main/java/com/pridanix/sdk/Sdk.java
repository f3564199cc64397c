/*
 * Singleton entry point that an embedding game drives: init validates its arguments and config,
 * stores them in UserParam, then sends a signed init request whose response fills UserParam
 * switches and pay ways before an update check decides when the init notifier reports success. The
 * game forwards its Activity lifecycle and permission callbacks here; most go to TrackingEntry,
 * onResume also sends queued PayOrders to the verify endpoint, and a storage grant resumes an APK
 * download. pay, callWebPay and callAli open payment screens, and getInfo packs device identifiers
 * into a JSON string. init must run first, because the activity field that checkUpdate and
 * permission handling use is only set there.
 */
package com.pridanix.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.custom.CustomEntry;
import com.qq.gdt.action.GDTAction;
import com.tracking.sdk.TrackingEntry;
import com.pridanix.activity.PayActivity;
import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.OrderInfo;
import com.pridanix.bean.UserParam;
import com.pridanix.bean.PayOrder;
import com.pridanix.bean.PayWay;
import com.pridanix.permission.PermissionHelper;
import com.pridanix.constant.ApiConstants;
import com.pridanix.dialog.ExitTrackingDialog;
import com.pridanix.pay.AliPayRecharge;
import com.pridanix.util.ApkDownloader;
import com.pridanix.util.HttpCallback;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.Logger;
import com.pridanix.util.ResUtil;
import com.pridanix.util.SdkUtil;
import com.pridanix.util.WebPayDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class Sdk {
	private final String TAG = "PridaNix";

	/**
	 * Each init request's parameter map is added before sending and removed again in that
	 * request's success callback.
	 */
	private ArrayList<Map<String, Object>> pendingRequests = new ArrayList<>();

	// 静态变量
	public static volatile Sdk instance = null;
	/**
	 * Zero-length array used only as the monitor for the guarded creation in getInstance.
	 */
	private static byte[] LOCK = new byte[0];

	/**
	 * Public queue filled by other payment code; onResume drains it front to back, so each queued
	 * order is sent to verifyPayOrder once.
	 */
	public ArrayList<PayOrder> payOrders = new ArrayList<>();

	int count = 0;

	public static boolean isStop = false;
	/**
	 * When false, exit returns without showing the exit dialog.
	 */
	public static boolean exitEnabled = true;
	public static boolean exitDialogDismissed = false;
	/**
	 * Set only by init after every check passes, so it stays null before a successful init call.
	 */
	private Activity activity;

	public boolean isCanAutoLogin() {
		return canAutoLogin;
	}

	public void setCanAutoLogin(boolean canAutoLogin) {
		this.canAutoLogin = canAutoLogin;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Double-checked creation: the volatile field lets the unlocked first check see a fully built
	 * object, and the second check inside the lock stops two threads that both passed the first
	 * check from creating two instances.
	 */
	public static Sdk getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new Sdk();
				}
			}
		}
		return instance;
	}

	public void clickScreen() {
		TrackingEntry.getInstance().click();
	}

	/**
	 * Does nothing unless the game config exists and UserParam.getGdt() is 1.
	 */
	public void initGDT(Context c) {
		Log.e("GDT", "==================================1111111111111111111111111111");
		if (SdkUtil.gameInfoExist(c)) {
			Log.e("GDT", "==================================22222222222222222222222222");
			if (UserParam.getGdt() == 1) {
				Log.e("GDT", "==================================333333333333333333333333333333");
				GDTAction.init(c, UserParam.getGdtSourceId(), UserParam.getGdtKey());
			}
		}
	}

	/**
	 * Starts AppLog only when the config exists and getToutiao() is 1. The numeric app id becomes
	 * a string by concatenating "", and an empty channel is replaced by "default" so InitConfig
	 * never receives an empty channel.
	 */
	public void initTouTiao(Context c) {
		if (SdkUtil.gameInfoExist(c)) {
			if (UserParam.getToutiao() == 1) {
				String appId = UserParam.getTtAppid() + "";
				String channel = SdkUtil.getChannel(c);
				if (channel.equals("")) {
					channel = "default";
				}
				Log.e("TOUTIAO", "appid=" + appId + ";channel=" + channel);
				InitConfig config = new InitConfig(appId, channel);
				final int RELEASE = 0;
				config.setUriConfig(RELEASE);
				AppLog.setEnableLog(false);
				config.setEnablePlay(true);
				AppLog.init(c, config);
			}
		}
	}

	/**
	 * Despite the Context type, callers must pass an Activity here and in onResume, onStop and
	 * onDestroy, or the cast throws ClassCastException.
	 */
	public void onStart(Context activity) {
		TrackingEntry.getInstance().onStart((Activity) activity);
	}

	public void onCreate(Context activity) {
	}

	public void onResume(Context activity) {
		TrackingEntry.getInstance().onResume((Activity) activity);

		//GDT开始应用 event='START_APP'
		if (UserParam.getToutiao() == 1 && UserParam.getGdt() == 1) {
			// Runs only when both switches are 1; if put throws, the object stays empty but
			// START_APP is still logged.
			JSONObject objectStartApp = new JSONObject();
			try {
				objectStartApp.put("length_of_stay", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			GDTAction.logAction("START_APP", objectStartApp);
		}

		//微信支付后验证：发送 WechatRecharge 排队的订单
		while (!payOrders.isEmpty()) {
			// The order is removed before its request is sent, so it leaves the queue even if
			// verification later fails.
			verifyPayOrder((Activity) activity, payOrders.remove(0));
		}
	}

	/**
	 * Sends the order's params to the verify URL. A code other than 0, with a missing code read as
	 * -1, is routed into callbackError, so onFailed receives the server's msg. On code 0 the
	 * notifier gets onSuccess and a charge is tracked with the amount divided by 100, e.g. 600
	 * becomes "6.0".
	 */
	private void verifyPayOrder(final Activity activity, final PayOrder order) {
		HttpUtil.sendGetRequest(ApiConstants.VERIFY_URL, order.getParamsMap(), new HttpCallback(activity, false) {
			@Override
			public void callbackSuccess(JSONObject json) {
				if (json.optInt("code", -1) != 0) {
					callbackError(json.optString("msg"));
				} else if (PridaNix.getInstance().getPayNotifier() != null) {
					PridaNix.getInstance().getPayNotifier().onSuccess(order.getSdkOrderNo(), order.getCpOrderNo(), "");
					TrackingEntry.getInstance().charge(activity, UserParam.getUid(),
							order.getSdkOrderNo(), order.getAmount() / 100.0 + "");
				}
			}

			@Override
			public void callbackError(String str) {
				if (PridaNix.getInstance().getPayNotifier() != null) {
					PridaNix.getInstance().getPayNotifier().onFailed(order.getCpOrderNo(), str, "");
				}
			}
		});
	}

	public void onPause(Context activity) {
		TrackingEntry.getInstance().onPause();
	}

	public void onNewIntent(Intent intent) {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public void onRestart(Context activity) {

	}

	public void onStop(Context activity) {
		TrackingEntry.getInstance().onStop((Activity) activity);
	}

	public void onDestroy(Context activity) {
		Log.e("Sdk", "-----------------onDestroy called");
		// Clears login state and re-enables auto login so the next session starts logged out.
		User.getInstance().setHasLogined(false);
		Sdk.getInstance().setCanAutoLogin(true);
		CustomEntry.getInstance((Activity) activity).onDestroy();

		if (UserParam.getToutiao() == 1) {
			AppLog.setUserUniqueID(null);
		}
	}

	/**
	 * Every result goes to EasyPermissions first; the rest acts only on request code 10086, the
	 * code UpdateDialog uses for storage. When every result is granted it downloads apkUrl and
	 * dismisses updateDialog; otherwise only a toast is shown and the dialog stays open for
	 * another try.
	 */
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		Log.e("Permission", "-------onRequestPermissionsResult");
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, activity);
		// 只处理升级弹窗的存储权限请求，游戏自己的请求结果直接放过
		if (requestCode != 10086) {
			return;
		}
		if (!allGranted(grantResults)) {
			Toast.makeText(activity, "应用缺少必要权限，请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
		} else {
			Log.e("Permission", "-------onRequestPermissionsResult success");
			new ApkDownloader(activity, new Handler()).downNewApk(apkUrl);
			updateDialog.dismiss();
		}
	}

	/**
	 * An empty array counts as granted, because the loop never runs and true is returned.
	 */
	private boolean allGranted(int[] grantResults) {
		for (int i : grantResults) {
			if (i == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	public void init(Activity activity, String productCode, String productKey, String game, boolean isH5) {
		// Set before delegating, so the flag is stored even if validation then fails.
		UserParam.setIsH5Game(isH5);
		init(activity, productCode, productKey, game);
	}

	/**
	 * Checks run in order, and the first failure reports through the init notifier and returns,
	 * leaving activity and UserParam unchanged. The product code and game checks read values
	 * already in UserParam, not these arguments, which are only stored afterwards.
	 */
	public void init(Activity activity, String productCode, String productKey, String game) {
		if (activity == null) {
			Logger.e(TAG, "Activity参数不能为空");
			PridaNix.getInstance().getInitNotifier().onFailed("Activity参数不能为空", "");
			return;
		}
		if (TextUtils.isEmpty(productCode)) {
			Logger.e(TAG, "productCode");
			PridaNix.getInstance().getInitNotifier().onFailed("productCode参数不能为空", "");
			return;
		}
		if (TextUtils.isEmpty(productKey)) {
			Logger.e(TAG, "productKey");
			PridaNix.getInstance().getInitNotifier().onFailed("productKey参数不能为空", "");
			return;
		}
		if (!SdkUtil.gameInfoExist(activity.getApplication())) {
			Toast.makeText(activity, "初始化失败！读取参数失败！请检查eyugame_config.xml参数是否配置正确!",
					Toast.LENGTH_LONG).show();
			PridaNix.getInstance().getInitNotifier()
					.onFailed("初始化失败！初始化配置文件获取错误!", "");
			return;
		}
		if (TextUtils.isEmpty(UserParam.getProductCode())) {
			Toast.makeText(activity, "初始化失败！productcode参数不能为空!", Toast.LENGTH_LONG).show();
			Logger.e(TAG, "初始化失败！dmappid参数不能为空");
			PridaNix.getInstance().getInitNotifier()
					.onFailed("初始化失败！productcode参数不能为空!", "");
			return;
		}
		if (TextUtils.isEmpty(UserParam.getGame())) {
			Toast.makeText(activity, "初始化失败！game参数不能为空!", Toast.LENGTH_LONG).show();
			Logger.e(TAG, "初始化失败！game参数不能为空");
			PridaNix.getInstance().getInitNotifier()
					.onFailed("初始化失败！game参数不能为空!", "");
			return;
		}

		this.activity = activity;
		UserParam.setProductKey(productKey);
		UserParam.setProductCode(productCode);
		UserParam.setChannel(getChannel(this.activity));
		UserParam.setGame(game);

		// The request is asynchronous: its result arrives later through the init notifier, while
		// CustomEntry is initialized straight away without waiting.
		sendInitRequest(activity, productCode);
		CustomEntry.getInstance(this.activity).init(true);

		Log.e(TAG, "1111111111111111111111111");
	}

	public void exit(Activity activity) {
		if (!exitEnabled) {
			return;
		}
		new ExitTrackingDialog(activity, ResUtil.getStyleId(activity, "whale_dialog")).show();
	}

	public String getChannel(Context context) {
		return TrackingEntry.getInstance().getSubPackageChannel(context);
	}

	public String getLoadType(Context context) {
		return TrackingEntry.getInstance().getLoadType(context);
	}

	/**
	 * Parameters go into a TreeMap so keys iterate in sorted order; sign is computed from the map
	 * as it stands before "sign" itself is put, so every earlier entry feeds it.
	 */
	private void sendInitRequest(final Activity activity, final String productCode) {
		String equipmentId = SdkUtil.getImei(activity);
		String modelBase64 = SdkUtil.getBase64(SdkUtil.getDeviceModel());
		String osBase64 = SdkUtil.getBase64(SdkUtil.getDeviceVersion());
		//OAID获取方式
		String oaid = SdkUtil.getOaid(activity.getApplicationContext());

		final Map<String, Object> params = new TreeMap<>();
		params.put("product_code", productCode);
		params.put("package_code", getChannel(activity));
		params.put("equipmentname", modelBase64);
		params.put("equipmentos", osBase64);
		params.put("idfa", "");
		params.put("mac", SdkUtil.getMac());
		params.put("uniqueid", equipmentId);
		params.put("oaid", oaid);
		params.put("time", System.currentTimeMillis());
		params.put("os", "android");
		params.put("version", "1.8.7");
		params.put("uuid", SdkUtil.getUuid(activity));
		params.put("imei", SdkUtil.getImei(activity));
		params.put("androidid", SdkUtil.getAndroidid(activity));
		params.put("sign", SdkUtil.getSign(params));
		pendingRequests.add(params);

		HttpUtil.sendGetRequest(ApiConstants.INIT_URL, params, new HttpCallback(activity, false) {
			@Override
			public void callbackSuccess(JSONObject json) {
				pendingRequests.remove(params);
				Logger.e(TAG, json.toString());
				// optInt("code") defaults to 0, so a response without a code is treated as
				// success; any other code fails init with the server's msg.
				String msg = json.optString("msg");
				if (json == null || json.optInt("code") != 0) {
					PridaNix.getInstance().getInitNotifier().onFailed(msg, "");
					return;
				}
				// Tracking starts only after a successful init response.
				TrackingEntry.getInstance().init(activity, productCode);
				try {
					// Every field is read with a getter that throws on a missing key, so one
					// absent key fails init with msg plus the exception text, skips the keys after
					// it and never reaches checkUpdate.
					JSONObject data = json.getJSONObject("data");
					//是否允许充值
					UserParam.setEnableCharge(data.getInt("enable_charge"));
					//是否允许注册
					UserParam.setEnableRegist(data.getInt("enable_register"));
					//是否需要实名:
					UserParam.setNeedIdentify(data.getInt("real_name_auth"));
					//是否显示协议:
					UserParam.setAgreement(data.getInt("enable_agreement"));
					//是否显示客服:
					UserParam.setEnableCustom(data.getInt("customer_service"));
					//是否显示返现:
					UserParam.setCash(data.getInt("cashback_status"));
					UserParam.setShowCustomer(data.getInt("show_customer_service"));

					UserParam.setPosition(data.getString("assistive_touch_position"));
					UserParam.setFloatOffset(data.getInt("assistive_touch_offset"));

					//游戏时间限制
					String tipStr = data.getString("lang_gametime_full");
					int guestTimeLimit = data.getInt("guest_gametime_limit");
					UserParam.setGuestTips(tipStr);
					UserParam.setGuestTime(guestTimeLimit);

					JSONArray payWays = data.getJSONArray("pay_channels");
					// Cleared before refilling, so a repeated init replaces the pay ways rather
					// than appending to them.
					UserParam.getPayWays().clear();
					for (int i = 0; i < payWays.length(); i++) {
						JSONObject payWay = payWays.getJSONObject(i);
						String payChannel = payWay.getString("pay_channel");
						String name = payWay.getString("name");
						String payMethod = payWay.getString("payment_method");
						UserParam.getPayWays().add(new PayWay(payChannel, name, payMethod));
					}
					// Init success is reported from checkUpdate, not here, once the update
					// decision is made.
					checkUpdate(data.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					PridaNix.getInstance().getInitNotifier().onFailed(msg, e.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void callbackError(String str) {
				PridaNix.getInstance().getInitNotifier().onFailed(str, "");
			}
		});
	}

	/**
	 * Last dialog created by checkUpdate; onRequestPermissionsResult dismisses it after a storage
	 * grant.
	 */
	private UpdateDialog updateDialog;

	/**
	 * 检测 app 更新
	 *
	 * @param infoJson
	 */
	private void checkUpdate(final String infoJson) {
		// Every path that shows no dialog reports init success with infoJson, including network
		// errors and malformed responses. force 0 succeeds at once, 2 always shows the dialog, and
		// 1 shows it only when SdkUtil.isDiffDayTip is true; e.g. force 1 with isDiffDayTip false
		// reports success immediately.
		Map<String, Object> params = new TreeMap<>();
		params.put("package_code", SdkUtil.getChannel(activity));
		params.put("version", "1.8.7");
		params.put("force", "1");
		HttpUtil.sendGetRequest(ApiConstants.UPDATE_URL, params, new HttpCallback(activity, false) {
			@Override
			public void callbackSuccess(JSONObject json) {
				try {
					JSONObject updateData = json.getJSONObject("data");
					String downUrl = updateData.getString("download");
					int force = updateData.getInt("force");

					if (force == 0) {
						PridaNix.getInstance().getInitNotifier().onSuccess(infoJson);
						return;
					}
					if (force == 2 || (force == 1 && SdkUtil.isDiffDayTip(activity))) {
						updateDialog = new UpdateDialog(activity, ResUtil.getStyleId(activity, "whale_dialog"), force, json, downUrl);
						updateDialog.show();
					} else {
						PridaNix.getInstance().getInitNotifier().onSuccess(infoJson);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					PridaNix.getInstance().getInitNotifier().onSuccess(infoJson);
				}
			}

			@Override
			public void callbackError(String str) {
				PridaNix.getInstance().getInitNotifier().onSuccess(infoJson);
			}
		});
	}

	/**
	 * Written by UpdateDialog's constructor and read by onRequestPermissionsResult to start the
	 * download once storage is granted.
	 */
	private String apkUrl;

	/**
	 * 应用的升级弹窗
	 */
	public class UpdateDialog extends Dialog
			implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
		private Activity activity;
		private String downloadUrl;

		private Button sureButton;
		private ImageView closeView;
		private CheckBox checkBox;
		private LinearLayout checkLayout;
		private String[] permissions = new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};

		public UpdateDialog(@NonNull Context context) {
			super(context);
		}

		/**
		 * The dialog ignores back presses and outside touches, so only close or sure leaves it.
		 * force 2 hides close, leaving update as the only way out; force 1 shows the checkbox row.
		 */
		public UpdateDialog(@NonNull final Context context, int themeResId, int force, final JSONObject json, final String url) {
			super(context, themeResId);
			this.activity = (Activity) context;
			apkUrl = url;

			downloadUrl = url;
			setContentView(ResUtil.getLayoutId(context, "whale_update_tip"));

			setCanceledOnTouchOutside(false);
			setCancelable(false);

			closeView = findViewById(ResUtil.getId(activity, "whale_update_close"));
			sureButton = findViewById(ResUtil.getId(activity, "update_sure"));
			checkLayout = findViewById(ResUtil.getId(activity, "tip_ll_check"));
			checkBox = findViewById(ResUtil.getId(activity, "checkbox"));

			if (force == 2) {
				closeView.setVisibility(View.GONE);
			}
			if (force == 1) {
				checkLayout.setVisibility(View.VISIBLE);
			}

			closeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing reports init success with the whole update response JSON rather than
					// the init data given to checkUpdate.
					PridaNix.getInstance().getInitNotifier().onSuccess(json.toString());

					// 选中
					if (checkBox.isChecked()) {
						Log.e("check", "选中复选框");
						// When checked, today's date in yyyy-MM-dd form is saved under UpdateTime
						// in the LastUpdateTipTime preferences.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String time = sdf.format(new Date());
						SharedPreferences sp = Sdk.this.activity.getSharedPreferences("LastUpdateTipTime", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("UpdateTime", time);
						editor.apply();
					} else {
						Log.e("check", "没有选中复选框");
					}
					dismiss();
				}
			});

			sureButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The field is replaced by the still-denied subset. Null or empty means
					// nothing is denied, so the download starts and the dialog closes; otherwise
					// storage is requested with code 10086, and the grant is picked up by
					// Sdk.onRequestPermissionsResult.
					permissions = PermissionHelper.getDeniedPermissions(context, permissions);

					if (permissions == null || !(permissions.length > 0)) {
						// 立即更新
						ApkDownloader apkDownloader = new ApkDownloader(Sdk.this.activity, new Handler());
						apkDownloader.downNewApk(url);
						dismiss();
					} else {
						EasyPermissions.requestPermissions((Activity) context, PermissionHelper.permissionText(permissions), 10086, permissions);
					}
					return;
				}
			});

			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
			Log.e("Permission", "-------onRequestPermissionsResult");

		}

		@Override
		public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
			Log.e("Permission", "-------onPermissionsGranted");
			ApkDownloader apkDownloader = new ApkDownloader(Sdk.this.activity, new Handler());
			apkDownloader.downNewApk(downloadUrl);
			// 权限被授予
			this.dismiss();
		}

		@Override
		public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
			Log.e("Permission", "-------onPermissionsDenied");
			// A permanent denial shows a dialog pointing to the app's permission settings; any
			// other denial asks again with the same request code.
			if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
				permissions = PermissionHelper.getDeniedPermissions(activity, permissions);
				PermissionHelper.PermissionDialog(activity, PermissionHelper.permissionText(permissions) + "请在应用权限管理进行设置！");
			} else {
				EasyPermissions.requestPermissions(activity, PermissionHelper.permissionText(permissions), 10086, permissions);
			}
		}

		@Override
		public void onRationaleAccepted(int requestCode) {
			Log.e("Permission", "-------onRationaleAccepted");
		}

		@Override
		public void onRationaleDenied(int requestCode) {
			Log.e("Permission", "-------onRationaleDenied");
		}
	}

	/**
	 * 支付入口：已登录且允许充值时打开支付中心，否则通过 PayNotifier 返回失败
	 */
	public void pay(Activity activity, OrderInfo order, GameRoleInfo role) {
		// Login is checked before the charge switch, so a logged-out user gets the login message
		// even when charging is off. With no pay notifier set, the refusal is silent.
		String msg = !User.getInstance().isHasLogined() ? "请先登录" : UserParam.getEnableCharge() != 1 ? "充值未开放" : null;
		if (msg != null) {
			if (PridaNix.getInstance().getPayNotifier() != null) {
				PridaNix.getInstance().getPayNotifier().onFailed(order.getCpOrderInfo(), msg, "");
			}
			return;
		}
		Intent intent = new Intent(activity, PayActivity.class);
		// Both objects travel as Intent extras, so OrderInfo and GameRoleInfo must be Serializable
		// or Parcelable for these putExtra calls to compile.
		intent.putExtra("order", order);
		intent.putExtra("role", role);
		activity.startActivity(intent);
	}

	public void callWebPay(Activity activity, String url) {
		WebPayDialog webpay = new WebPayDialog(activity, true);
		// Opens the given URL in a WebPayDialog; no order verification or notifier call happens
		// here.
		webpay.showWeiXinView(url);
	}

	public void callAli(Activity activity, String url, boolean landscape) {
		AliPayRecharge aliPay = new AliPayRecharge();
		// An H5 game's screen stays open and has no OrderInfo: only the result is shown.
		aliPay.aliPayLogic(activity, url, true);

	}

	/**
	 * The caller's variable is stored as device_id; if a put throws, the fields written so far
	 * remain and that partial JSON is returned.
	 */
	public String getInfo(Activity activity, String variable) {

		String equipmentId = SdkUtil.getImei(activity);
		String modelBase64 = SdkUtil.getBase64(SdkUtil.getDeviceModel());
		String osBase64 = SdkUtil.getBase64(SdkUtil.getDeviceVersion());

		JSONObject json = new JSONObject();
		try {
			json.put("uniqueid", equipmentId);
			json.put("package_code", SdkUtil.getChannel(activity));
			json.put("mac", SdkUtil.getMac());
			json.put("idfa", "");
			json.put("os", "android");
			json.put("equipmentos", osBase64);
			json.put("equipmentname", modelBase64);
			json.put("product_code", SdkUtil.getProductCode(activity));
			json.put("device_id", variable);
			json.put("package_name", SdkUtil.getPackageName(activity));
			json.put("isNative", SdkUtil.getLoadType(activity));
			json.put("sdk_version", "1.8.7");
			json.put("oaid", SdkUtil.getOaid(activity));
			json.put("uuid", SdkUtil.getUuid(activity));
			json.put("androidid", SdkUtil.getAndroidid(activity));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// 是否可以自动登录
	private boolean canAutoLogin = true;
}
