/*
 * Drives the game account flow. login either offers the first saved account in an auto-login
 * dialog or starts LoginActivity. setGameRoleInfo caches role data in UserParam and reports it to
 * TrackingEntry. logout sends a signed request and clears local login state when it succeeds. The
 * singleton keeps the login flag and the Activity stored by login, and the logout callback later
 * uses that Activity to find floating views, so login must have reached its not-logged-in branch
 * before a successful logout reply arrives.
 */
package com.pridanix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.tracking.sdk.TrackingEntry;
import com.pridanix.activity.LoginActivity;
import com.pridanix.bean.AccountInfo;
import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.UserParam;
import com.pridanix.constant.ApiConstants;
import com.pridanix.dialog.AutoLoginDialog;
import com.pridanix.util.FloatView_util;
import com.pridanix.util.HttpCallback;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.ResUtil;
import com.pridanix.util.SdkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 游戏账号业务流程处理
 */
public class User {
	private static byte[] lock = new byte[0];
	public static volatile User instance; // 线程同步
	private boolean hasLogined;
	private Activity activity;

	public boolean isHasLogined() {
		return hasLogined;
	}

	public void setHasLogined(boolean hasLogined) {
		this.hasLogined = hasLogined;
	}

	/**
	 * 单例，双重锁定机制
	 */
	public static User getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new User();
				}
			}
		}
		return instance;
	}

	public void login(Activity activity, String pushId) {
		UserParam.setPushId(pushId);
		login(activity);
	}

	/**
	 * 登录平台实现方法（用户登录，游戏客户端调用）
	 */
	public void login(Activity activity) {
		// Calling login while already logged in opens no login screen; it starts a logout instead,
		// and a later login call is needed once that succeeds.
		if (getInstance().isHasLogined()) {
			logout(activity);
		} else {
			this.activity = activity;
			ArrayList<AccountInfo> userList = SdkUtil.getAccountList(activity);
			// Saved accounts are offered only when auto-login is allowed; a successful logout
			// turns that flag off, so the next login goes straight to LoginActivity.
			if (Sdk.getInstance().isCanAutoLogin() && userList.size() > 0) {

				showAutoLoginDialog(userList.get(0), activity);
			} else {
				if (!activity.isFinishing()) {
					Intent loginIntent = new Intent(activity,
							LoginActivity.class);
					loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(loginIntent);
				}

			}
		}
	}

	public boolean needShowLoginActivity(Activity activity) {
		ArrayList<AccountInfo> userList = SdkUtil.getAccountList(activity);
		// True only when SdkUtil finds no saved account, which means nothing can be offered for
		// auto-login.
		if (userList.size() > 0) {
			return false;
		} else {

			return true;
		}
	}

	/**
	 * 自动登录弹窗
	 */
	private void showAutoLoginDialog(AccountInfo accountInfo, Activity activity) {
		AutoLoginDialog autoLoginDialog = new AutoLoginDialog(activity,
				ResUtil.getStyleId(activity, "whale_dialog"), accountInfo);
		autoLoginDialog.show();
	}

	/**
	 * 上传角色数据（游戏客户端调用）
	 */
	public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo,
			boolean isFirstEnter) {
		// Level, VIP level and server id must be numeric strings; a value such as "12a" throws
		// NumberFormatException here, before anything is reported.
		UserParam.setRoleName(roleInfo.getGameRoleName());
		UserParam.setRoleLevel(Integer.parseInt(roleInfo.getGameUserLevel()));
		UserParam.setVipLevel(Integer.parseInt(roleInfo.getVipLevel()));
		UserParam.setServerId(Integer.parseInt(roleInfo.getServerId()));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("roleid", roleInfo.getGameRoleId());
			jsonObject.put("rolename", roleInfo.getGameRoleName());
			jsonObject.put("rolelevel", roleInfo.getGameUserLevel());
            jsonObject.put("zoneid", roleInfo.getServerId());
            jsonObject.put("zonename", roleInfo.getServerName());
            jsonObject.put("rolectime", System.currentTimeMillis());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The same payload is sent as a role-creation event on first entry, or as a custom
		// roleUpgrade event on later calls.
		if (isFirstEnter)
			TrackingEntry.getInstance().createRole(activity,
					roleInfo.getUid(), jsonObject.toString());
		else
			TrackingEntry.getInstance().customEvent(activity,
					roleInfo.getUid(), "roleUpgrade", jsonObject.toString());
	}

	/**
	 * 退出账号
	 */
	public void logout(Activity activity) {
		// sdk请求
		HashMap<String, Object> params = new HashMap<>();
		String productCode = UserParam.getProductCode();
		String equipmentname = SdkUtil.getBase64(SdkUtil.getDeviceModel());
		String equipmentos = SdkUtil.getBase64(SdkUtil.getDeviceVersion());
		params.put("product_code", productCode); // 产品代码
		params.put("time", System.currentTimeMillis()); // 时间戳
		params.put("uniqueid", SdkUtil.getImei(activity)); // 设备唯一id
		params.put("mac", SdkUtil.getMac()); // Mac地址
		params.put("idfa", ""); // 苹果广告标识
		params.put("oaid", SdkUtil.getOaid(activity.getApplicationContext()));//安卓广告标识
		params.put("token", UserParam.getToken());
		params.put("os", "android"); // 操作系统  ios/android
		params.put("equipmentname", equipmentname); // 设备名称
		params.put("equipmentos", equipmentos); // 系统版本
		params.put("version", "1.8.7"); // sdk版本
		params.put("package_code", SdkUtil.getChannel(activity));//渠道code
		params.put("uuid", SdkUtil.getUuid(activity));
		params.put("imei", SdkUtil.getImei(activity));
		params.put("androidid", SdkUtil.getAndroidid(activity)); // 安卓id
		// The signature covers every parameter put so far, so sign must stay the last entry, and a
		// new parameter must be added before this line to be signed.
		String sign = SdkUtil.getSign(params);
		params.put("sign", sign); // 签名
		// 发送sdk请求
		HttpUtil.sendGetRequest(ApiConstants.LOGOUT_URL, params, new HttpCallback(
				activity) {

			@Override
			public void callbackSuccess(JSONObject json) {
				try {
					int code = json.getInt("code");
					String msg = json.getString("msg");
					// Only code 0 ends the session locally; any other code leaves the login state
					// untouched and shows the server's msg as a toast.
					if (code == 0) { //成功
						// Float views are attached to the decor view of the Activity stored by
						// login, so that window is searched rather than the Activity passed to
						// logout.
						FrameLayout decorView = (FrameLayout) User
								.getInstance().getActivity().getWindow()
								.getDecorView();
						for (int i = 0; i < decorView.getChildCount(); i++) {
							View v = decorView.getChildAt(i);
							if (v instanceof FloatView_util) {
								((FloatView_util) v).destroy();
							}
						}
						// A logout listener must already be registered in PridaNix, since its
						// getter's result is used directly.
						PridaNix.getInstance().getLogoutNotifier().onSuccess();
						Sdk.getInstance().setCanAutoLogin(false);
                        // Clearing the flag lets the next login call open the login flow instead
                        // of starting another logout.
                        User.getInstance().setHasLogined(false);
						if (UserParam.getToutiao() == 1){
							AppLog.setUserUniqueID(null);
						}
					} else {
						Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Transport failures get no handling here; the base class, built with the one-argument
			// constructor, already shows a network toast for non-200 replies.
			@Override
			public void callbackError(String error) {
			}
		});
	}
	public Activity getActivity() {
		return activity;
	}
	public void onDestroy(){

	}
}
