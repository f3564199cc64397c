/*
 * Pays for an order through Alipay. Success receives the order data returned by PayBase.pay. If
 * start_url is an http(s) address, it is opened in WebPayActivity. Otherwise the value is treated
 * as an Alipay order string and passed to PayTask.payV2 on a background thread. The result goes
 * back through mHandler to handlePayMessage, which shows a toast, reports to the PridaNix pay
 * notifier unless keepOpen is set, and finishes the activity. aliPayLogic is a direct entry that
 * skips the server step and lets the caller choose keepOpen.
 */
package com.pridanix.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pridanix.activity.WebPayActivity;
import com.pridanix.alipay.PayLogger;
import com.pridanix.alipay.PayResult;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayRecharge extends PayBase {

    /**
     * Message codes for handlePayMessage; this class posts only the pay code, while the auth
     * branch handles a result map if one arrives.
     */
    private static final int SDK_PAY_FLAG_ALIPAY = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Created lazily by whichever thread first calls aliPayLogic or Success; a no-argument Handler
     * binds to that thread's Looper, so that must be the main thread for the toasts and finish()
     * in handlePayMessage.
     */
    private Handler mHandler;
    /**
     * When true, handlePayMessage shows its toast but makes no notifier call and leaves the
     * activity open.
     */
    private boolean keepOpen = false;

    public void aliPayLogic(final Activity activity, final String orderString, boolean keepOpen) {
        this.activity = activity;
        this.keepOpen=keepOpen;
        // Created once and reused by later calls on the same instance.
        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    handlePayMessage(msg);
                    super.handleMessage(msg);
                }

            };
        }

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderString, true);

                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG_ALIPAY;
                msg.obj = result;
                // Hands the result map to the handler's thread, where handlePayMessage reads it.
                AliPayRecharge.this.mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void Success(final JSONObject data) {
        try {
            final String startUrl = data.getString("start_url");
            // Checking for "http" already matches "https". URLs go to WebPayActivity and post no
            // message, so on this path the class itself neither notifies nor finishes the
            // activity.
            if(startUrl.startsWith("http")||startUrl.startsWith("https")){
                Log.e("alipay","aliOrderInfo="+startUrl);
                Intent i =new Intent(activity, WebPayActivity.class);
                i.putExtra("url",startUrl);
                activity.startActivity(i);

            }else{
                try {
                    // Same lazy handler setup as aliPayLogic; keepOpen keeps its earlier value,
                    // which is false unless aliPayLogic ran on this instance.
                    if (mHandler == null) {
                        mHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                handlePayMessage(msg);
                                super.handleMessage(msg);
                            }

                        };
                    }

                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(activity);
                            // 调用支付接口，获取支付结果
                            Map<String, String> result = alipay.payV2(startUrl, true);

                            Log.i("msp", result.toString());

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG_ALIPAY;
                            msg.obj = result;
                            AliPayRecharge.this.mHandler.sendMessage(msg);
                        }
                    };

                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                } catch (Exception e) {
                    Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    if (PridaNix.getInstance().getPayNotifier() != null) {
                        PridaNix.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderInfo(), "Exception", "");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.d("AlipayRecharge", "JSONException");
            if (PridaNix.getInstance().getPayNotifier() != null) {
                PridaNix.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderInfo(), "JSONException", "");
            }
        }
    }

    private void handlePayMessage(Message msg) {
        switch (msg.what) {
            case SDK_PAY_FLAG_ALIPAY: {
                // The raw result map is handed to PayLogger; the instance is not kept.
                new PayLogger((Map<String, String>) msg.obj);

                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj, true);

                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                    if (!keepOpen && PridaNix.getInstance().getPayNotifier() != null) {
                        // paySuccess passes orderNum and the CP order to the notifier and reports
                        // the charge to tracking.
                        paySuccess("alipay");
                    }
                } else {
                    Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                    if (!keepOpen && PridaNix.getInstance().getPayNotifier() != null) {
                        PridaNix.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderInfo(), "支付失败", "");
                    }
                }
                break;
            }
            case SDK_AUTH_FLAG: {
                @SuppressWarnings("unchecked")
                PayResult authResult = new PayResult((Map<String, String>) msg.obj, true);
                String resultStatus = authResult.getResultStatus();

                // 判断resultStatus 为“9000”且result_code
                // 为“200”则代表授权成功
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                    Toast.makeText(activity,
                            "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // 其他状态值则为授权失败
                    Toast.makeText(activity,
                            "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                }
                break;
            }
            default:
                break;
        }
        // Pending messages are dropped before finishing, so a queued duplicate cannot show a
        // second toast or call finish() again.
        mHandler.removeCallbacksAndMessages(null);
        if(!keepOpen) {
            activity.finish();
        }
    }

    /**
     * Alipay results come through the handler, so this and the two hooks below have nothing to do.
     */
    @Override
    public void Error() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {

    }
}
