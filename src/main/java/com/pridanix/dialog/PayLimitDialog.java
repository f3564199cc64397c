/*
 * Single-button notice whose text is set through setTips. The button closes the dialog and then
 * runs the caller's DialogClickCallback. Touching outside does not close it, but the back key
 * still can, because cancelable keeps the Dialog default.
 */
package com.pridanix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridanix.util.ResUtil;

public class PayLimitDialog extends Dialog {
    private Activity activity;
    private Button sureButton;
    private TextView tipsText;

    public PayLimitDialog(@NonNull Context context) {
        super(context);
    }

    public PayLimitDialog(@NonNull Context context, int themeResId, DialogClickCallback listener) {
        super(context, themeResId);
        activity = (Activity) context;
        setContentView(ResUtil.getLayoutId(context, "whale_pay_limit_tip"));
        setCanceledOnTouchOutside(false);
        sureButton = findViewById(ResUtil.getId(activity, "pay_limit_sure"));
        tipsText = findViewById(ResUtil.getId(activity, "pay_limit_text"));
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss comes first, so the callback runs with the dialog already closing.
                // Closing with back skips the callback entirely.
                dismiss();
                listener.onClick();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
    }

    /**
     * Replaces the whole text of the tip view.
     */
    public void setTips(String str) {
        tipsText.setText(str);
    }
}
