/*
 * callLogin removes the local keys and adds device fields and a sign. It then sends a GET request
 * to REGISTER_URL or LOGIN_URL. On reply code 0, onLoginSuccess stores the account in UserParam
 * and account_table, shows the float view and notifies the game. It then opens the real-name or
 * agreement screen when needed. Any other code, a JSON error or an HTTP error goes to
 * onLoginFailed instead. The activity passed in is the screen that sent the request. It is
 * finished on success unless it is the game's own activity.
 */
package com.pridanix.login;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.pridanix.activity.AgreementActivity;
import com.pridanix.activity.IdentifyActivity;
import com.pridanix.activity.LoginActivity;
import com.pridanix.bean.UserParam;
import com.pridanix.callback.LoginNotifier;
import com.pridanix.constant.ApiConstants;
import com.pridanix.database.AccountDbHelper;
import com.pridanix.dialog.ScreenshotDialog;
import com.pridanix.sdk.PridaNix;
import com.pridanix.sdk.User;
import com.pridanix.util.FloatView_util;
import com.pridanix.util.HttpCallback;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.ResUtil;
import com.pridanix.util.SdkUtil;
import com.pridanix.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the login (or, with "regist", the register) request and handles the reply.
 * The local keys passwordsee, fromAuto and regist are read here and not sent.
 */
public class LoginApiImpl implements LoginApi {

    @Override
    public void callLogin(final Activity activity, HashMap<String, Object> params) {
        // Works on a copy, so removing the local keys leaves the caller's map as it was.
        HashMap<String, Object> paramsMap = new HashMap<>(params);
        Object see = paramsMap.remove("passwordsee");
        // An absent passwordsee becomes "", and that empty value is what gets saved and shown.
        final String password = see == null ? "" : see.toString();
        // These flags test only whether the key exists. A "fromAuto" key holding false or 0 still
        // sets fromAuto to true.
        final boolean fromAuto = paramsMap.remove("fromAuto") != null;
        final boolean regist = paramsMap.remove("regist") != null;
        // Guest state is taken from the source sent in the request, and only the exact string
        // "GUEST" counts.
        final boolean guest = "GUEST".equals(paramsMap.get("source"));

        paramsMap.put("product_code", UserParam.getProductCode());
        paramsMap.put("time", System.currentTimeMillis());
        paramsMap.put("uniqueid", SdkUtil.getImei(activity));
        paramsMap.put("mac", SdkUtil.getMac());
        paramsMap.put("idfa", "");
        paramsMap.put("oaid", SdkUtil.getOaid(activity.getApplicationContext()));
        paramsMap.put("os", "android");
        paramsMap.put("equipmentname", SdkUtil.getBase64(SdkUtil.getDeviceModel()));
        paramsMap.put("equipmentos", SdkUtil.getBase64(SdkUtil.getDeviceVersion()));
        paramsMap.put("version", "1.8.7");
        paramsMap.put("package_code", SdkUtil.getChannel(activity));
        paramsMap.put("uuid", SdkUtil.getUuid(activity));
        paramsMap.put("imei", SdkUtil.getImei(activity));
        paramsMap.put("androidid", SdkUtil.getAndroidid(activity));
        // push_id is left out of the request, not sent empty, when there is none.
        if (UserParam.getPushId() != null) {
            paramsMap.put("push_id", UserParam.getPushId());
        }
        // The sign covers every field above, so it is added last
        paramsMap.put("sign", SdkUtil.getSign(paramsMap));

        String url = regist ? ApiConstants.REGISTER_URL : ApiConstants.LOGIN_URL;
        HttpUtil.sendGetRequest(url, paramsMap, new HttpCallback(activity) {
            @Override
            public void callbackSuccess(JSONObject json) {
                try {
                    // A missing or non-numeric code throws JSONException, which is caught below
                    // and reported as a failure.
                    int code = json.getInt("code");
                    String msg = json.optString("msg");
                    if (code == 0) {
                        onLoginSuccess(activity, json.getJSONObject("data"), password, guest);
                    } else {
                        // The toast appears only for server-reported errors, not for JSON or HTTP
                        // failures.
                        ToastUtil.showToast(activity, msg);
                        onLoginFailed(activity, msg, fromAuto);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onLoginFailed(activity, e.toString(), fromAuto);
                }
            }

            @Override
            public void callbackError(String error) {
                onLoginFailed(activity, error, fromAuto);
            }
        });
    }

    private void onLoginSuccess(Activity activity, JSONObject data, String password, boolean guest) throws JSONException {
        // Every required field is read before any setter runs. A missing field therefore throws
        // before UserParam or the database change.
        String uid = data.getString("uid");
        String token = data.getString("token");
        String nickname = data.getString("nickname");
        String openId = data.getString("open_id");
        String source = data.getString("source");
        int isGuest = data.getInt("is_guest");
        // isNull is true for both a missing key and a JSON null, and either gives "".
        String identity = data.isNull("identity") ? "" : data.getString("identity");
        // A guest is named by nickname and any other account by open_id. For example, is_guest 1
        // with nickname "g1" gives userName "g1".
        String userName = isGuest == 1 ? nickname : openId;
        // No separator is used: open_id "user1" and source "DEFAULT" give the id "user1DEFAULT".
        String id = openId + source;

        UserParam.setUid(uid);
        UserParam.setToken(token);
        UserParam.setOpenid(openId);
        UserParam.setUserName(userName);
        UserParam.setIsGuest(isGuest);
        UserParam.setSource(source);
        UserParam.setId(id);
        UserParam.setIdentity(identity);
        // Any non-empty identity counts as verified.
        UserParam.setHasRealIdentified(!identity.equals(""));
        saveAccount(activity, id, uid, userName, token, nickname, openId, isGuest + "", password);
        User.getInstance().setHasLogined(true);
        // The user id is passed to AppLog only when the toutiao flag is exactly 1.
        if (UserParam.getToutiao() == 1) {
            AppLog.setUserUniqueID(uid);
        }

        // The float view and the guest dialog attach to the game's activity, because the
        // requesting screen may be finished below.
        Activity gameActivity = User.getInstance().getActivity();
        new FloatView_util(gameActivity).show();
        LoginNotifier notifier = PridaNix.getInstance().getLoginNotifier();
        if (notifier != null) {
            notifier.onSuccess(uid, userName, token);
        }
        // A new guest gets its generated name and password to keep
        if (guest) {
            ScreenshotDialog dialog = new ScreenshotDialog(gameActivity, ResUtil.getStyleId(activity, "whale_dialog"));
            dialog.setData(userName, password);
            dialog.show();
        }

        // A needIdentify value of 4 or 5 on an unverified account opens IdentifyActivity and skips
        // the agreement check. The agreement screen opens only when the flag is 1 and this
        // account's row is not marked as agreed.
        if ((UserParam.getNeedIdentify() == 4 || UserParam.getNeedIdentify() == 5) && !UserParam.isHasRealIdentified()) {
            Intent intent = new Intent(activity, IdentifyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("from", "login");
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } else if (UserParam.getAgreement() == 1 && !hasAgreed(activity, id)) {
            activity.startActivity(new Intent(activity, AgreementActivity.class));
        }
        // A login screen closes; the game's activity never does
        if (activity != gameActivity) {
            activity.finish();
        }
    }

    private void onLoginFailed(Activity activity, String msg, boolean fromAuto) {
        LoginNotifier notifier = PridaNix.getInstance().getLoginNotifier();
        if (notifier != null) {
            notifier.onFailed(msg, "");
        }
        // Only a LoginActivity gets guest play enabled again; other callers are left as they are.
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).enableGuestPlay();
        }
        // A failed auto-login falls back to the login screen
        if (fromAuto) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    /**
     * Tries an insert first. If it throws, as when a row with this id already exists, only time,
     * token and password are updated. uid, username, nickname, isGuest and openid keep their
     * earlier values.
     */
    private void saveAccount(Activity activity, String id, String uid, String username, String token,
                             String nickname, String openId, String isGuest, String password) {
        SQLiteDatabase db = new AccountDbHelper(activity).getReadableDatabase();
        String loginTime = System.currentTimeMillis() + "";
        try {
            db.execSQL("insert into account_table(id,uid,username,token,nickname,isguest,time,password,openid) "
                    + "values(?,?,?,?,?,?,?,?,?)", new Object[]{id, uid, username, token, nickname, isGuest,
                    loginTime, password, openId});
        } catch (Exception e) {
            Log.e("Login", "insert failed, update the row");
            db.execSQL("update account_table set time = ?,token=?,password=? where id = ?",
                    new Object[]{loginTime, token, password, id});
        }
        db.close();
    }

    private boolean hasAgreed(Activity activity, String id) {
        SQLiteDatabase db = new AccountDbHelper(activity).getReadableDatabase();
        Cursor cursor = db.rawQuery("select agree from account_table where id = ?", new String[]{id});
        // moveToFirst is false when no row matches, so a missing row counts as not agreed. Only an
        // agree value of exactly 1 counts as agreed.
        boolean agreed = cursor.moveToFirst() && cursor.getInt(0) == 1;
        cursor.close();
        db.close();
        return agreed;
    }
}
