/*
 * Shows the user agreement from ApiConstants.AGREEMENT_URL in a WebView. The title comes from the
 * "protocaltitle" string resource, and the left button keeps BaseActivity's close behaviour.
 */
package com.pridanix.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridanix.constant.ApiConstants;
import com.pridanix.util.ResUtil;

/**
 * 用户协议（阅读）
 */

public class ProtocalActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void initLayout() {
        setContentView("whale_protocal_layout");
        // The string id is looked up by name at run time, so a missing resource fails only when
        // this screen opens.
        titleText.setText(getString(ResUtil.getStringId(this, "protocaltitle")));
        rightButton.setVisibility(View.GONE);
    }

    @Override
    protected void findViews() {
        webView = findViewById(ResUtil.getId(this, "protocal_webview"));
    }

    @Override
    protected void bindEvents() {
        // Links stay inside this page
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void loadData() {
        webView.loadUrl(ApiConstants.AGREEMENT_URL);
    }
}
