/*
 * Exit confirmation that reports an exit event to the tracking SDK before telling the host the
 * player left. Confirm disables itself, shows a spinner and sends an "exit" custom event carrying
 * the current time. The callback posts message 1 for result code 1 and message 2 for anything
 * else, then sets Sdk.isStop and dismisses. ExitHandler hides the spinner and calls the exit
 * notifier's onSuccess in both cases. The buttons, spinner and handler are static, so each new
 * dialog replaces the previous one's, and any dismissal sets Sdk.exitDialogDismissed.
 */
package com.pridanix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.tracking.Util.CustomCallback;
import com.tracking.sdk.TrackingEntry;
import com.pridanix.bean.UserParam;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.ResUtil;
import com.pridanix.widget.LoadingDialog;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitTrackingDialog extends Dialog {
    /**
     * Static so the static ExitHandler can re-enable the confirm button; they always hold the
     * views of the most recently built dialog.
     */
    private static TextView cancelText, sureText;

    private Activity activity;
    protected static LoadingDialog progressDialog;
    /**
     * Rebuilt by each constructor call and bound to the thread running it, so tracking callbacks
     * post UI work back to that thread.
     */
    private static ExitHandler exitHandler;

    public ExitTrackingDialog(@NonNull Context context) {
        super(context);
    }

    public ExitTrackingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        activity = (Activity) context;
        // The activity is held only weakly, so it can still be collected after it is destroyed.
        exitHandler = new ExitHandler(activity);
        setContentView(ResUtil.getLayoutId(context, "whale_exit_layout"));
        setCanceledOnTouchOutside(false);
        cancelText = findViewById(ResUtil.getId(activity, "exit_cancel"));
        sureText = findViewById(ResUtil.getId(activity, "exit_sure"));
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled so repeated taps cannot send several exit events while one is pending.
                sureText.setEnabled(false);
                JSONObject contentObject = new JSONObject();
                try {
                    // Exit time in epoch milliseconds, sent as a string.
                    contentObject.put("exittime", System.currentTimeMillis() + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // progressDialog is assigned at the end of the constructor, which has always
                // finished before any click can arrive.
                progressDialog.show();
                // A missing uid is sent as an empty string.
                TrackingEntry.getInstance().customEvent(context, UserParam.getUid() == null ? "" : UserParam.getUid(),
                        "exit", contentObject.toString(), new CustomCallback() {
                    @Override
                    public void onSuccess(int code, String msg) {
                        // Both branches set Sdk.isStop and close the dialog; the code only decides
                        // which message the handler receives.
                        if (code == 1) {
                            exitHandler.sendEmptyMessage(1);
                            Sdk.isStop = true;
                            dismiss();
                        } else {
                            exitHandler.sendEmptyMessage(2);
                            Sdk.isStop = true;
                            dismiss();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        exitHandler.sendEmptyMessage(2);
                        Sdk.isStop = true;
                        dismiss();
                    }
                });
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Sdk.exitDialogDismissed = true;
            }
        });
        // Indeterminate and not cancelable, so the spinner stays until ExitHandler dismisses it.
        progressDialog = new LoadingDialog(activity, true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    static class ExitHandler extends Handler {
        WeakReference<Activity> activityRef;

        public ExitHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been collected are dropped.
            if (activityRef != null && activityRef.get() != null) {
                switch (msg.what) {
                    case 1:
                        // Message 1 acts only while the activity is not finishing, and it also
                        // re-enables confirm. Message 2 dismisses the spinner and notifies without
                        // either of those.
                        if (!activityRef.get().isFinishing()) {
                            sureText.setEnabled(true);
                            progressDialog.dismiss();
                            PridaNix.getInstance().getExitNotifier().onSuccess();
                        }
                        break;
                    case 2:
                        progressDialog.dismiss();
                        PridaNix.getInstance().getExitNotifier().onSuccess();
                        break;
                }
            }
        }
    }
}
