// Stand-in for the GDT (Tencent ads) action SDK, written for this project; it does only what the
// SDK's callers need: it keeps the ids and records action names, and reports nothing anywhere.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GDTAction {
    private static final String TAG = "GDTAction";

    public static String sourceId;
    public static String key;
    /** The names of the actions logged, in order. */
    public static final List<String> actions = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        sourceId = userActionSetId;
        key = appSecretKey;
        Log.d(TAG, "init " + userActionSetId);
    }

    public static void logAction(String action, JSONObject params) {
        actions.add(action);
        Log.d(TAG, action + " " + params);
    }
}
