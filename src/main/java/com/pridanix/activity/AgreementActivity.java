/*
 * Shows the agreement page in a WebView and records that the user accepted it. findViews must have
 * run before bindEvents and loadData, because both use the views it looks up. Reject only shows a
 * toast and the back key does nothing, so pressing agree is the only way to leave. Agreeing sets
 * agree to '1' on the account_table row whose id is UserParam.getId(), then finishes.
 */
package com.pridanix.activity;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.pridanix.bean.UserParam;
import com.pridanix.constant.ApiConstants;
import com.pridanix.database.AccountDbHelper;
import com.pridanix.sdk.User;
import com.pridanix.util.ResUtil;

public class AgreementActivity extends BaseActivity {

    private WebView webView;
    private Button rejectButton;
    private Button agreeButton;

    /**
     * The empty body swallows the back key, so the screen cannot be dismissed without agreeing.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void initLayout() {
        setContentView("whale_agreement_layout");
        // The title string is resolved by resource name at runtime through ResUtil.
        titleText.setText(getString(ResUtil.getStringId(this, "protocaltitle")));
        rightButton.setVisibility(View.GONE);
        leftButton.setVisibility(View.GONE);
    }

    @Override
    protected void bindEvents() {
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejecting leaves the activity open; it only shows a long toast.
                Toast.makeText(AgreementActivity.this, ResUtil.getStringId(AgreementActivity.this, "agree_tip"), Toast.LENGTH_LONG).show();
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click opens its own helper, using the User activity as context, and the
                // database is closed after the update.
                SQLiteDatabase sqLiteDatabase = new AccountDbHelper(User.getInstance().getActivity()).getReadableDatabase();
                String excuteSql = "update account_table set agree = '1' where id = ?";
                try {
                    // Any exception is swallowed, so close and finish still run whether or not the
                    // update succeeds. If no row has this id, nothing changes.
                    sqLiteDatabase.execSQL(excuteSql, new Object[]{UserParam.getId()});
                    Log.e("Login", "excuteSql:success");
                } catch (Exception e) {
                }
                sqLiteDatabase.close();
                finish();
            }
        });
    }

    @Override
    protected void findViews() {
        webView = findViewById(ResUtil.getId(this, "agree_webview"));
        rejectButton = findViewById(ResUtil.getId(this, "agree_reject"));
        agreeButton = findViewById(ResUtil.getId(this, "agree_agree"));
    }

    @Override
    protected void loadData() {
        // The whole page comes from ApiConstants.AGREEMENT_URL; nothing local is rendered.
        webView.loadUrl(ApiConstants.AGREEMENT_URL);
    }
}
