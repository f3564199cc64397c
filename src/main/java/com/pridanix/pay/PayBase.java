/*
 * Base for the payment channels. pay fills the caller's map with user, device and order fields,
 * signs it, and sends it as a GET to RECHARGE_URL. The response code picks the next step: -55
 * shows an expired-login toast; 5004 (only when needIdentify is 5) opens an identity prompt; 5100
 * shows a limit dialog whose click continues the payment; 0 stores orderNum and calls the
 * subclass's Success; any other code shows a dialog that closes the activity. Subclasses launch
 * their channel's payment in Success and call paySuccess when it is confirmed. The fields
 * activity, orderInfo, gameRole and orderNum are set here and read by the subclasses.
 */
package com.pridanix.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tracking.sdk.TrackingEntry;
import com.pridanix.activity.GuestRegistActivity;
import com.pridanix.activity.IdentifyActivity;
import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.OrderInfo;
import com.pridanix.bean.UserParam;
import com.pridanix.constant.ApiConstants;
import com.pridanix.dialog.DialogClickCallback;
import com.pridanix.dialog.IdentifyTipDialog;
import com.pridanix.dialog.PayLimitDialog;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.HttpCallback;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.ResUtil;
import com.pridanix.util.SdkUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PayBase {
    protected Activity activity;
    public OrderInfo orderInfo;
    public GameRoleInfo gameRole;
    /**
     * Set only from the server's "order_num" in the response; it is null until then.
     */
    public String orderNum;

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onResume();

    public abstract void Success(JSONObject data);

    public abstract void Error();

    /**
     * Calls getPayNotifier() without a null check, so callers test it first. The amount is divided
     * by 100 and concatenated, so 600 is sent to tracking as "6.0".
     */
    public void paySuccess(String payWay) {
        PridaNix.getInstance().getPayNotifier().onSuccess(orderNum, orderInfo.getCpOrderInfo(), "");
        TrackingEntry.getInstance().charge(activity, UserParam.getUid(),
                orderNum, orderInfo.getAmount() / 100.0+"");
    }

    /**
     * The caller's map is filled in place, and any entries it already holds are sent and signed
     * too.
     */
    public void pay(Activity activity, GameRoleInfo roleInfo, OrderInfo order, HashMap<String, Object> map) {
        this.activity = activity;
        this.orderInfo = order;
        this.gameRole = roleInfo;
        // Model and OS version are Base64-encoded before they are sent.
        String equipmentname = SdkUtil.getBase64(SdkUtil.getDeviceModel());
        String equipmentos = SdkUtil.getBase64(SdkUtil.getDeviceVersion());
        map.put("product_code", UserParam.getProductCode());
        map.put("time", System.currentTimeMillis());
        map.put("uniqueid", SdkUtil.getImei(activity));
        map.put("mac", SdkUtil.getMac());
        map.put("idfa", "");
        // money is sent as the text of the raw amount, while product_num is sent as getCount
        // returns it.
        map.put("money", order.getAmount()+"");
        map.put("product_id", order.getGoodsID());
        map.put("product_name", order.getGoodsName());
        map.put("product_num", order.getCount());
        map.put("cp_order_num", order.getCpOrderInfo());
        map.put("role_name", roleInfo.getGameRoleName());
        map.put("token", UserParam.getToken());
        map.put("os", "android");
        map.put("oaid",  SdkUtil.getOaid(activity.getApplicationContext()));
        map.put("equipmentos", equipmentos);
        map.put("equipmentname", equipmentname);
        map.put("version", "1.8.7");
        map.put("package_code", SdkUtil.getChannel(activity));
        map.put("app_server", roleInfo.getServerId());
        map.put("uuid", SdkUtil.getUuid(activity));
        map.put("imei", SdkUtil.getImei(activity));
        // These fields are added only when the isHW meta-data read at application start was 1.
        if(UserParam.getHw()==1){
            map.put("currency", order.getCurrency());
            map.put("user_money",order.getUserMoney());
            map.put("user_currency",order.getUserCurrency());
            map.put("goods_id",order.getGoodsID());
            map.put("open_id",UserParam.getOpenid());
            map.put("source",UserParam.getSource());
        }
        map.put("androidid", SdkUtil.getAndroidid(activity));
        map.put("passthrough_params",orderInfo.getExtrasParams());
        // getSign reads the map as it stands, so the signature must be put last; any field added
        // afterwards would not be covered by it.
        map.put("sign", SdkUtil.getSign(map));

        HttpUtil.sendGetRequest(ApiConstants.RECHARGE_URL, map, new HttpCallback(activity) {
            @Override
            public void callbackSuccess(final JSONObject data) {
                Log.e("TAG", "Recharge------------"+data.toString());
                try {
                    // A response lacking code or msg throws here and falls to the catch below, so
                    // nothing is shown and no notifier call is made.
                    int code = data.getInt("code");
                    String msg=data.getString("msg");
                    // This is an expired login: the toast asks the user to log in again, and the
                    // method returns with no order and no notifier call.
                    if (code == -55) {
                        Toast.makeText(activity, "登录已失效，请重新登录后充值", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // 5004 is treated specially only when needIdentify is 5; otherwise it falls
                    // through to the generic dialog branch at the end.
                    if (UserParam.getNeedIdentify() == 5 && code == 5004) {//实名限制小号
                        IdentifyTipDialog identifyTipDialog = new IdentifyTipDialog(activity, ResUtil.getStyleId(activity, "whale_dialog"), new DialogClickCallback() {
                            @Override
                            public void onClick() {
                                // Guests go to GuestRegistActivity with from "rename" and forbid
                                // 1; other users go to IdentifyActivity with from "pay".
                                if (UserParam.getIsGuest() == 1) {
                                    Intent intent=new Intent(activity, GuestRegistActivity.class);
                                    Bundle bundle=new Bundle();
                                    bundle.putString("from","rename");
                                    bundle.putInt("forbid",1);
                                    intent.putExtras(bundle);
                                    activity.startActivity(intent);
                                } else {
                                    Intent intent=new Intent(activity, IdentifyActivity.class);
                                    Bundle bundle=new Bundle();
                                    bundle.putString("from","pay");
                                    intent.putExtras(bundle);
                                    activity.startActivity(intent);
                                }
                            }
                        });
                        identifyTipDialog.setTips(msg);
                        identifyTipDialog.show();
                        return;
                    }
                    // For code 5100 the payment is not stopped; clicking the dialog continues with
                    // the returned order. If "data" or "order_num" is missing, the error is
                    // printed and Success receives whatever was read, possibly null.
                    if (code == 5100) {//单笔支付限额
                        PayLimitDialog payLimitDialog = new PayLimitDialog(activity, ResUtil.getStyleId(activity,"whale_dialog"), new DialogClickCallback() {
                            @Override
                            public void onClick() {
                                JSONObject orderData = null;
                                try {
                                    orderData = data.getJSONObject("data");
                                    orderNum = orderData.getString("order_num");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Success(orderData);
                            }
                        });
                        payLimitDialog.setTips(msg);
                        payLimitDialog.show();
                        return;
                    }
                    // This is the normal path: record the server order number before Success so
                    // that paySuccess and WechatRecharge can use it.
                    if (code == 0) {
                        JSONObject orderData = data.getJSONObject("data");
                        orderNum = orderData.getString("order_num");
                        Success(orderData);
                    } else {
                        // Any other code shows the server's message, and clicking the dialog
                        // closes the activity.
                        PayLimitDialog payLimitDialog = new PayLimitDialog(activity, ResUtil.getStyleId(activity,"whale_dialog"), new DialogClickCallback() {
                            @Override
                            public void onClick() {
                                activity.finish();
                            }
                        });
                        payLimitDialog.setTips(msg);
                        payLimitDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Request failures make no notifier call and show nothing from here.
            @Override
            public void callbackError(String msg) {

            }
        });
    }
}
