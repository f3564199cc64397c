// Stand-in for the Alibaba cloud push SDK's PushServiceFactory, written for this project; only
// what the SDK's callers need.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static final CloudPushService service = new CloudPushService();

    /**
     * Only logs; the real factory sets up the push service here.
     */
    public static void init(Context context) {
        Log.d("PushServiceFactory", "init");
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
