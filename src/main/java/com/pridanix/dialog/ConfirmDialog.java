/*
 * Confirmation dialog built from the exit layout that shows a game name with confirm and cancel
 * actions supplied by the caller. Both the paired confirm button and the standalone confirm button
 * dismiss the dialog before running the same confirmListener. Cancel runs cancelListener directly.
 * setInfo relabels the buttons, and setHidden switches to the single-button layout.
 */
package com.pridanix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridanix.util.ResUtil;

public class ConfirmDialog extends Dialog {
    private Activity activity;
    private TextView cancelText, sureText, gameText;
    private View.OnClickListener confirmListener, cancelListener;
    private RelativeLayout buttonLayout;

    private TextView aloneSureText;
    private View divider;

    public ConfirmDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The context must be an Activity because of the cast. The back key cannot close this dialog,
     * so the two listeners are the only way out.
     */
    public ConfirmDialog(@NonNull Context context, View.OnClickListener confirmListener, View.OnClickListener cancelListener, String gameName) {
        super(context, ResUtil.getStyleId(context, "whale_dialog"));
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        activity = (Activity) context;
        setContentView(ResUtil.getLayoutId(context, "whale_exit_layout"));
        setCancelable(false);

        cancelText = findViewById(ResUtil.getId(activity, "exit_cancel"));
        sureText = findViewById(ResUtil.getId(activity, "exit_sure"));
        gameText = findViewById(ResUtil.getId(activity, "exit_game"));
        aloneSureText = findViewById(ResUtil.getId(activity, "alone_sure"));
        buttonLayout = findViewById(ResUtil.getId(activity, "rl_btn"));
        divider = findViewById(ResUtil.getId(activity, "view_hor"));

        gameText.setText(gameName);

        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first means confirmListener runs while the dialog is already closing.
                dismiss();
                confirmListener.onClick(view);
            }
        });
        aloneSureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                confirmListener.onClick(v);
            }
        });
        // Passed through unchanged, so tapping cancel does not dismiss by itself; whether the
        // dialog closes is up to cancelListener.
        cancelText.setOnClickListener(cancelListener);
    }

    /**
     * The same confirm label goes to both confirm views, so either layout shows matching text.
     */
    public void setInfo(String sure, String cancel, String game) {
        sureText.setText(sure);
        aloneSureText.setText(sure);
        cancelText.setText(cancel);
        gameText.setText(game);
    }

    /**
     * Only true changes anything: it shows the divider and the lone confirm button and hides the
     * two-button row. False leaves the views as they are.
     */
    public void setHidden(boolean hidden) {
        if (hidden) {
            divider.setVisibility(View.VISIBLE);
            aloneSureText.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
        }
    }
}
