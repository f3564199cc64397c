/*
 * Shows the gift web page full screen in a WebView built in code, with a centered spinner visible
 * while a page loads. onCreate does all the work: it sets orientation from
 * CustomEntry.screenSetting and builds the layout. It then assembles the page address from the
 * user's uid, openid and product code, configures the WebView, attaches load callbacks and a
 * JavaScript bridge, and loads. The page closes the activity by calling returnGame on the bridge.
 * The base-class hooks are empty because nothing is left for them.
 */
package com.pridanix.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.custom.CustomEntry;
import com.custom.KeyboardResizeHelper;
import com.pridanix.bean.UserParam;

public class GiftActivity extends BaseActivity {
    /**
     * Root view that holds the WebView filling it and the ProgressBar centered on top.
     */
    RelativeLayout container;
    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    private WebSettings webSettings=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Orientation is requested before any content is set.
        applyScreenOrientation();
        container = new RelativeLayout(this);
        container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // The WebView is added first, so the ProgressBar, added later, draws above it.
        webView = new WebView(this);
        container.addView(webView);
        progressBar = new ProgressBar(this);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        pbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(progressBar, pbParams);
        // Hidden until onPageStarted shows it.
        progressBar.setVisibility(View.GONE);
        setContentView(container);
        KeyboardResizeHelper.assistActivity(this);
        // Values are joined without URL encoding. For example, uid 42, openid abc and product code
        // p1 give gift/?uid=42&openid=abc&pdCode=p1 on the host.
        url = "https://h5.sdk-host.example/gift/?uid=" + UserParam.getUid() + "&openid=" + UserParam.getOpenid()
                + "&pdCode=" + UserParam.getProductCode();
        Log.e("url", "url=" + url);
        webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        // Every load goes to the network and ignores the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        //设置webview不支持手动缩放
        webSettings.setSupportZoom(false);
        //设置当前网页的大小适应当前的窗口（宽度、高度）
        webSettings.setLoadWithOverviewMode(true);
        //设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    Log.e("TAG", "onReceivedSslError----------"+error.getPrimaryError());
                    // On any certificate error the load is cancelled and only the error code is
                    // logged.
                    handler.cancel();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Keeps the default behaviour, so links load inside this same WebView.
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Every page load that finishes hides the spinner again.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Each new navigation shows the spinner, including redirects and in-page
                    // links.
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            // The bridge is registered before loadUrl so the object exists when the page's scripts
            // first run.
            registerJsBridge();
        webView.loadUrl(url);
    }

    //注册与js交互的JSBridge
    private void registerJsBridge(){
        // Only methods marked @JavascriptInterface can be called from page script, through the
        // name PridaNix.
        webView.addJavascriptInterface(new Object(){
           //告知游戏客户端关闭webview
           @JavascriptInterface
            public void returnGame(){
               // Bridge calls arrive on a WebView background thread, so finish is posted to the UI
               // thread.
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       finish();
                   }
               });
           }
        },"PridaNix");
    }

    @Override
    protected void initLayout() {

    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void loadData() {

    }

    /**
     * 设置屏幕方向
     */
    private void applyScreenOrientation() {
        // The null check is needed because the switch unboxes screenSetting and would throw on
        // null.
        if (CustomEntry.screenSetting != null) {
            switch (CustomEntry.screenSetting) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                // Any value other than the four listed leaves the orientation unchanged and only
                // logs.
                default:
                    Log.e("CustomActivity", "set screen failed ... screen_setting:" + CustomEntry.screenSetting);
                    break;
            }
        } else {
            Log.e("CustomActivity", "set screen failed ... screen_setting is null");
        }
    }

}
