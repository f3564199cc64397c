/*
 * Registers all five notifiers on the PridaNix singleton, then calls Sdk.init. A successful init
 * starts User.login, and every notifier result is appended to an on-screen log. Each lifecycle
 * callback, permission result, activity result and new intent is passed on to the Sdk singleton.
 * Back asks the SDK to exit instead of closing, and the activity finishes only when
 * ExitNotifier.onSuccess arrives.
 */
package com.pridanix.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridanix.callback.ExitNotifier;
import com.pridanix.callback.InitNotifier;
import com.pridanix.callback.LoginNotifier;
import com.pridanix.callback.LogoutNotifier;
import com.pridanix.callback.PayNotifier;
import com.pridanix.sdk.PridaNix;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.User;

/**
 * The demo game: sets the notifiers, inits the SDK, logs in on init success and shows what each
 * notifier got.
 */
public class MainActivity extends Activity {

    private TextView logText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        logText = new TextView(this);
        root.addView(logText);
        setContentView(root);

        // Notifiers are set before init is called, so no result can arrive before they are
        // registered.
        PridaNix.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess(String info) {
                log("init success");
                // Login starts only after init succeeds; a failed init is only logged and leaves
                // the player logged out.
                User.getInstance().login(MainActivity.this);
            }

            @Override
            public void onFailed(String msg, String trace) {
                log("init failed: " + msg);
            }
        });
        PridaNix.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(String uid, String userName, String token) {
                log("login success: " + uid + " " + userName);
            }

            @Override
            public void onFailed(String msg, String trace) {
                log("login failed: " + msg);
            }

            @Override
            public void onCancel() {
                log("login cancel");
            }
        });
        PridaNix.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                log("logout success");
            }
        });
        PridaNix.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String sdkOrderNo, String cpOrderNo, String extra) {
                log("pay success: " + sdkOrderNo + " " + cpOrderNo);
            }

            @Override
            public void onFailed(String cpOrderNo, String message, String trace) {
                log("pay failed: " + cpOrderNo + " " + message);
            }
        });
        PridaNix.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                log("exit");
                finish();
            }
        });
        Sdk.getInstance().init(this, "demo_product", "demo_key", "demo_game");
    }

    /**
     * Notifiers may run off the UI thread. runOnUiThread posts the append in that case and runs it
     * at once on the UI thread.
     */
    private void log(final String line) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logText.append(line + "\n");
            }
        });
    }

    /**
     * Each forwarding callback below calls super first and then passes the same arguments to Sdk,
     * so the SDK sees the game activity's whole lifecycle.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Sdk.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Sdk.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Sdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Sdk.getInstance().onDestroy(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Sdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes the game by itself. Only the
        // exit notifier finishes it.
        Sdk.getInstance().exit(this);
    }
}
