// Stand-in for the Alibaba push SDK's Meizu channel register, written for this project; it only
// records its arguments.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MeizuRegister {
    public static String appId;
    public static String appKey;

    public static void register(Context context, String id, String key) {
        appId = id;
        appKey = key;
    }
}
