/*
 * Configures a ProgressDialog as an indeterminate spinner that ignores touches outside it. The
 * showLogo flag only decides whether the default loading text is set.
 */
package com.pridanix.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The SDK's loading spinner: with showLogo it has no message, otherwise it is a plain progress
 * dialog whose message the caller may set.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Activity activity, boolean showLogo) {
        super(activity);
        setProgressStyle(STYLE_SPINNER);
        // The back key can still cancel it unless the caller also calls setCancelable(false).
        setCanceledOnTouchOutside(false);
        if (!showLogo) {
            setMessage("加载中...");
        }
    }
}
