/*
 * Tip dialog with cancel and confirm buttons plus a message set through setTips. Cancel only
 * closes it. Confirm runs the caller's DialogClickCallback and then closes, so the callback runs
 * while the dialog is still showing. Touching outside does not close it.
 */
package com.pridanix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.pridanix.util.ResUtil;

public class IdentifyTipDialog extends Dialog {
    private Activity activity;
    private TextView cancelText, sureText, tipsText;

    public IdentifyTipDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * The context must be an Activity because of the cast; listener is captured by the confirm
     * click and runs on every confirm tap.
     */
    public IdentifyTipDialog(@NonNull Context context, int themeResId, DialogClickCallback listener) {
        super(context, themeResId);
        activity = (Activity) context;
        setContentView(ResUtil.getLayoutId(context, "whale_identify_tip_layout"));
        setCanceledOnTouchOutside(false);
        cancelText = findViewById(ResUtil.getId(activity, "identify_tip_cancel"));
        sureText = findViewById(ResUtil.getId(activity, "identify_tip_sure"));
        // The message view is the one with identifier delete_account in this layout.
        tipsText = findViewById(ResUtil.getId(activity, "delete_account"));
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick();
                dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
    }

    /**
     * Works before or after show, since the view is found in the constructor.
     */
    public void setTips(String tips) {
        tipsText.setText(tips);
    }
}
