/*
 * Shows a saved account and counts down once per second on a Handler, then logs that account in
 * automatically unless the user switches accounts first. The constructor posts CountdownRunnable
 * after one second, and each run lowers countdown and reposts itself until it reaches zero. The
 * run after that dismisses the dialog and calls autoLogin. Tapping switch account, or any other
 * dismissal, removes the pending runnable, so no login fires once the dialog is closed.
 */
package com.pridanix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridanix.activity.LoginActivity;
import com.pridanix.bean.AccountInfo;
import com.pridanix.login.LoginApi;
import com.pridanix.login.LoginApiImpl;
import com.pridanix.util.ResUtil;
import com.pridanix.util.SdkUtil;

import java.util.HashMap;

public class AutoLoginDialog extends Dialog {
    private Activity activity;
    private TextView accountText, countText;
    private Button switchAccountButton;
    private AccountInfo accountInfo;
    /**
     * Bound to the thread that builds the dialog, so every countdown tick and label update runs on
     * that thread.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left. The label shows 3, then 2, 1 and 0 at one-second steps, and the login fires on
     * the tick after 0 is shown, about four seconds after construction.
     */
    int countdown = 3;

    public AutoLoginDialog(@NonNull Context context) {
        super(context);
    }

    public AutoLoginDialog(@NonNull Context context, int themeResId, AccountInfo accountInfo) {
        super(context, themeResId);
        // The context must be an Activity because of this cast; it is used to open LoginActivity,
        // check isFinishing and run the login.
        activity = (Activity) context;
        this.accountInfo = accountInfo;
        setContentView(ResUtil.getLayoutId(context, "whale_auto_layout"));
        setCanceledOnTouchOutside(false);
        accountText = findViewById(ResUtil.getId(context, "auto_account"));
        countText = findViewById(ResUtil.getId(context, "auto_count"));
        switchAccountButton = findViewById(ResUtil.getId(context, "switch_account"));
        accountText.setText("账号" + accountInfo.account);
        countText.setText("自动登录" + countdown);
        setCancelable(false);
        // Kept in one final local so the switch button and the dismiss listener both remove the
        // same instance that was posted.
        final Runnable countdownRunnable = new CountdownRunnable();
        handler.postDelayed(countdownRunnable, 1000);
        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the countdown before the login screen opens, so the automatic login cannot
                // also run.
                handler.removeCallbacks(countdownRunnable);
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
                dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Catches every other way the dialog can close, so a queued tick cannot reach
                // autoLogin afterwards.
                handler.removeCallbacks(countdownRunnable);
            }
        });
    }

    class CountdownRunnable implements Runnable {

        @Override
        public void run() {
            if (countdown > 0) {
                countdown -= 1;
                countText.setText("自动登录" + countdown);
                handler.postDelayed(this, 1000);
            } else {
                // When the host activity is finishing, nothing happens and nothing is reposted, so
                // the countdown chain just ends.
                if (!activity.isFinishing()) {
                    dismiss();
                    autoLogin();
                }
            }
        }
    }

    /**
     * Builds the request from the stored account: open_id is the account, password is
     * SdkUtil.getMD5 of the stored password, and passwordsee carries the stored value, with source
     * DEFAULT and a fromAuto marker. It then hands the request to LoginApiImpl.callLogin with the
     * activity.
     */
    private void autoLogin() {
        LoginApi loginApi = new LoginApiImpl();
        HashMap<String, Object> params = new HashMap<>();
        params.put("source", "DEFAULT");
        params.put("open_id", accountInfo.account);
        params.put("password", SdkUtil.getMD5(accountInfo.password));
        params.put("passwordsee", accountInfo.password);
        params.put("fromAuto", "fromAuto");
        loginApi.callLogin(activity, params);
    }
}
