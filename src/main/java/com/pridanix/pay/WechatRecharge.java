/*
 * Pays through WeChat via a web page. Success opens start_url in a WebPayDialog and sets
 * needVerify. When the activity next resumes, onResume builds a signed verification request for
 * orderNum, queues it with the order on Sdk.payOrders, and finishes the activity. The final
 * payment outcome is decided outside this class.
 */
package com.pridanix.pay;

import android.content.Intent;
import android.util.Log;

import com.pridanix.bean.PayOrder;
import com.pridanix.bean.UserParam;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.SdkUtil;
import com.pridanix.util.WebPayDialog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatRecharge extends PayBase {
    private String payUrl;
    /**
     * Stays false until Success starts a payment, so an onResume before that does nothing.
     */
    private boolean needVerify;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {
        //微信支付后验证
        if (needVerify) {
            Log.e("WechatNowPay", "开始验证==================");
            String uniqueid = SdkUtil.getImei(activity);
            String equipmentname = SdkUtil.getBase64(SdkUtil.getDeviceModel());
            String equipmentos = SdkUtil.getBase64(SdkUtil.getDeviceVersion());
            // A TreeMap keeps the entries in key order for signing and sending.
            Map<String, Object> info = new TreeMap<String, Object>();
            info.put("product_code", UserParam.getProductCode());
            info.put("token", UserParam.getToken());
            info.put("order_num", orderNum);
            info.put("equipmentname", equipmentname);
            info.put("equipmentos", equipmentos);
            info.put("idfa", "");
            info.put("mac", SdkUtil.getMac());
            info.put("uniqueid", uniqueid);
            info.put("time", System.currentTimeMillis());
            info.put("os", "android");
            info.put("version", "1.8.7");
            info.put("uuid", SdkUtil.getUuid(activity));
            info.put("imei", SdkUtil.getImei(activity));
            info.put("androidid", SdkUtil.getAndroidid(activity));

            // Added last so that the signature is computed over all the fields above and not over
            // itself.
            info.put("sign", SdkUtil.getSign(info));
            // Queued on Sdk's payOrders together with the signed request; Sdk.onResume sends it
            // when the game comes back in front.
            Sdk.getInstance().payOrders.add(new PayOrder(orderNum, orderInfo.getCpOrderInfo(), orderInfo.getAmount(), info));
            activity.finish();
        }
    }

    @Override
    public void Success(JSONObject data) {
        try {
            payUrl = data.getString("start_url");
            needVerify = true;
            // needVerify is set before the dialog opens, so the resume that follows leaving for
            // the payment triggers verification.
            new WebPayDialog(activity, true).showWeiXinView(payUrl);
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing start_url is reported to the notifier with the exception text as its
            // reason.
            PridaNix.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderInfo(), e.toString(), "");
        }
    }

    @Override
    public void Error() {

    }
}
