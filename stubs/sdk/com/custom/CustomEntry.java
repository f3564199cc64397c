// Stand-in for the customer-service SDK (CustomEntry), written for this project; it does only what
// the SDK's callers need: goToFAQ opens no real page, it shows a toast and remembers the uid.
package com.custom;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public class CustomEntry {
    private static final String TAG = "CustomEntry";
    private static CustomEntry instance;

    /** Screen orientation for the service pages; null when the game set none. */
    public static Integer screenSetting = null;

    public boolean initialized;
    /** The uid of the last goToFAQ call, null after onDestroy. */
    public String lastFaqUid;

    public static synchronized CustomEntry getInstance(Activity activity) {
        if (instance == null) {
            instance = new CustomEntry();
        }
        return instance;
    }

    public void init(boolean flag) {
        initialized = flag;
        Log.d(TAG, "init " + flag);
    }

    public void goToFAQ(Activity activity, String uid, String userName, String roleName, String game,
                        int serverId, int vipLevel, int roleLevel, String a, String b) {
        lastFaqUid = uid;
        Log.d(TAG, "goToFAQ uid=" + uid + " user=" + userName + " role=" + roleName);
        Toast.makeText(activity, "客服中心 " + uid, Toast.LENGTH_SHORT).show();
    }

    public void onDestroy() {
        lastFaqUid = null;
    }
}
