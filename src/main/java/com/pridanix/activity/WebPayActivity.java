/*
 * Loads the payment page given by the "url" extra, with JavaScript enabled. Every link the page
 * follows is passed to WebPayDialog.openPayApp, and its answer decides who handles the link. With
 * no "url" extra the WebView stays blank.
 */
package com.pridanix.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridanix.util.ResUtil;
import com.pridanix.util.WebPayDialog;

/**
 * 网页支付：显示 extra "url" 的支付页，其他 scheme 的链接（支付应用）交给系统打开
 */

public class WebPayActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void initLayout() {
        setContentView("whale_webpay_layout");
        titleText.setText("支付");
        rightButton.setVisibility(View.GONE);
    }

    @Override
    protected void findViews() {
        webView = findViewById(ResUtil.getId(this, "webpay_webview"));
    }

    @Override
    protected void bindEvents() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the link; returning false lets the
                // WebView load it itself.
                return WebPayDialog.openPayApp(WebPayActivity.this, url);
            }
        });
    }

    @Override
    protected void loadData() {
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
