// Stand-in for the toutiao AppLog SDK, written for this project; it does only what the SDK's
// callers need: it keeps the values given and logs them, and reports nothing anywhere.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {
    private static final String TAG = "AppLog";

    public static boolean enableLog;
    public static boolean started;
    public static InitConfig config;
    public static String userUniqueId;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        started = true;
        Log.d(TAG, "init appId=" + initConfig.appId + " channel=" + initConfig.channel);
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
        Log.d(TAG, "userUniqueId=" + id);
    }
}
