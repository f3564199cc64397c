/*
 * Shows a remaining-time message supplied by setTime and closes on its button. The same string is
 * kept in validTime and decides what the button does: "0" also finishes the activity held by User,
 * and any other value only dismisses.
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

import com.pridanix.sdk.User;
import com.pridanix.util.ResUtil;

public class ValidTimeDialog extends Dialog {
    private Activity activity;
    private TextView timeText;
    private Button sureButton;
    private String validTime;

    public ValidTimeDialog(@NonNull Context context) {
        super(context);
    }

    public ValidTimeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        activity = (Activity) context;
        // Touching outside does not close the dialog; the back key keeps the Dialog default.
        setContentView(ResUtil.getLayoutId(context, "whale_login_validtime_tip"));
        setCanceledOnTouchOutside(false);
        timeText = findViewById(ResUtil.getId(activity, "time"));
        sureButton = findViewById(ResUtil.getId(activity, "valid_sure"));
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A remaining time of "0" closes the game activity as well
                if (validTime.equals("0")) {
                    dismiss();
                    // The activity is the one User holds, which need not be the activity passed to
                    // this dialog.
                    User.getInstance().getActivity().finish();
                } else {
                    dismiss();
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
    }

    /**
     * Must be called before the button is tapped, because the click handler reads validTime. The
     * value is stored unchanged, so only exactly "0" finishes the activity; "00" or " 0" only
     * closes the dialog.
     */
    public void setTime(String str) {
        timeText.setText(str);
        validTime = str;
    }
}
