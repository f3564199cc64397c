/*
 * A full-screen dialog that hosts a JavaScript-enabled WebView for a payment page. The constructor
 * builds and wires the WebView, and showWeiXinView loads a URL and shows the dialog. Every
 * navigation the page attempts goes through openPayApp. That method lets http and https pages load
 * in place and hands any other scheme to the system as an ACTION_VIEW intent.
 */
package com.pridanix.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a pay page in a WebView; links to pay apps (weixin://, alipays://) open those apps.
 */
public class WebPayDialog extends Dialog {
    private final Activity activity;
    private final WebView webView;

    public WebPayDialog(Activity activity, boolean cancelable) {
        // The theme is looked up by name. If whale_dialog is missing the id is 0, and the dialog
        // falls back to the default dialog theme.
        super(activity, ResUtil.getStyleId(activity, "whale_dialog"));
        this.activity = activity;
        setCancelable(cancelable);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself.
                return openPayApp(WebPayDialog.this.activity, url);
            }
        });
        setContentView(webView);
        // The pay page fills the screen, as WebPayActivity's does.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void showWeiXinView(String url) {
        // The load starts before show, so the page may already be loading when the dialog appears.
        webView.loadUrl(url);
        show();
    }

    /** Opens a non-http link with its app; true when the WebView should not load it. */
    public static boolean openPayApp(Activity activity, String url) {
        // Null and http(s) URLs return false, so the WebView handles them. Every other scheme
        // returns true even when no app can open it, so the WebView never tries to load a custom
        // scheme itself.
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(activity, "未安装支付应用");
        }
        return true;
    }
}
