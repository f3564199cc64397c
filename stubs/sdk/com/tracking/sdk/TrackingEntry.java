// Stand-in for the tracking SDK (TrackingEntry), written for this project; it does only what the
// SDK's callers need: it records each event in memory and logs it, and sends nothing anywhere.
package com.tracking.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tracking.Util.CustomCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackingEntry {
    private static final String TAG = "TrackingEntry";
    private static TrackingEntry instance;

    /** Every event given, in order, e.g. "createRole:uid:json", "custom:exit:json", "charge:order:amount". */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized TrackingEntry getInstance() {
        if (instance == null) {
            instance = new TrackingEntry();
        }
        return instance;
    }

    private void record(String event) {
        events.add(event);
        Log.d(TAG, event);
    }

    public void init(Activity activity, String productCode) {
        record("init:" + productCode);
    }

    public void click() {
        record("click");
    }

    public void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    /** The manifest meta-data "channel", or "" when absent. */
    public String getSubPackageChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get("channel");
                if (value != null) {
                    return value.toString();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "channel: " + e);
        }
        return "";
    }

    public String getLoadType(Context context) {
        return "1";
    }

    public void createRole(Activity activity, String uid, String json) {
        record("createRole:" + uid + ":" + json);
    }

    public void customEvent(Context context, String uid, String event, String json) {
        record("custom:" + event + ":" + json);
    }

    /** Records the event and answers the callback itself with onSuccess(1, "ok") on the main looper. */
    public void customEvent(Context context, String uid, String event, String json, final CustomCallback cb) {
        record("custom:" + event + ":" + json);
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess(1, "ok");
                }
            });
        }
    }

    public void charge(Activity activity, String uid, String orderNum, String amount) {
        record("charge:" + orderNum + ":" + amount);
    }
}
