// Stand-in for the Alipay billing SDK (PayTask), written for this project. It never pays: payV2
// always answers "user cancelled" (resultStatus 6001), and only a test's own call to
// setNextResult may change the answer, for the next payment only.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String nextResult;

    /**
     * The activity is ignored; the real PayTask uses it to open the Alipay payment screen.
     */
    public PayTask(Activity activity) {
    }

    /** For tests: the resultStatus of the next payV2 only; after it the answer is unpaid again. */
    public static synchronized void setNextResult(String resultStatus) {
        nextResult = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextResult == null ? "6001" : nextResult;
            nextResult = null;
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "6001".equals(status) ? "用户取消" : "");
        Log.d("PayTask", "payV2 " + orderInfo + " -> " + status);
        return result;
    }
}
