// Stand-in for the Alibaba cloud push service, written for this project; it does only what the
// SDK's callers need: register records the call and answers success, and connects to nothing.
package com.alibaba.sdk.android.push;

import android.content.Context;

public class CloudPushService {
    public static boolean registered;

    public void register(Context context, CommonCallback callback) {
        registered = true;
        if (callback != null) {
            // This answers before register returns; the real service answers later, after
            // contacting its server.
            callback.onSuccess("stub");
        }
    }
}
