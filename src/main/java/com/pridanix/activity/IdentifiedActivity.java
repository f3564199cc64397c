/*
 * Shows a fixed identity-verification screen. Its only action, the commit button, closes it, and
 * it reads no input and loads no data. findViews must run before bindEvents, which attaches the
 * listener to the button found there.
 */
package com.pridanix.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.pridanix.util.ResUtil;

/**
 * 实名认证
 */

public class IdentifiedActivity extends BaseActivity {
    private Button commitButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initLayout() {
        // Layout and title are found by resource name, and both header buttons are hidden.
        setContentView("whale_identified_layout");
        titleText.setText(getString(ResUtil.getStringId(this, "identifiedtitle")));
        rightButton.setVisibility(View.GONE);
        leftButton.setVisibility(View.GONE);
    }

    @Override
    protected void bindEvents() {
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commit only finishes the activity and sets no result.
                finish();
            }
        });
    }

    @Override
    protected void findViews() {
        commitButton = findViewById(ResUtil.getId(this, "commit_btn"));
    }

    @Override
    protected void loadData() {

    }
}
