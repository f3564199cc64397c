/*
 * Shows the account name, the real-name state and, for guests only, a bind button. The views are
 * refilled from UserParam in onResume. Tapping the real-name text opens IdentifiedActivity when
 * the account is already verified. Otherwise it opens IdentifyActivity with from=usercenter and
 * closes this screen. The bind button opens GuestRegistActivity with from=rename and forbid=1.
 */
package com.pridanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridanix.bean.UserParam;
import com.pridanix.util.ResUtil;

/**
 * 用户中心：账号、实名认证、游客绑定账号
 */

public class UserCenterActivity extends BaseActivity {

    private TextView accountText;
    private TextView identifyText;
    private Button bindButton;

    @Override
    protected void initLayout() {
        setContentView("whale_user_center_layout");
        titleText.setText("用户中心");
        rightButton.setVisibility(View.GONE);
    }

    @Override
    protected void findViews() {
        accountText = findViewById(ResUtil.getId(this, "user_center_account"));
        identifyText = findViewById(ResUtil.getId(this, "user_center_identify"));
        bindButton = findViewById(ResUtil.getId(this, "user_center_bind"));
    }

    @Override
    protected void bindEvents() {
        identifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When already verified, this screen stays in the stack, so returning shows it
                // again.
                if (UserParam.isHasRealIdentified()) {
                    startActivity(new Intent(UserCenterActivity.this, IdentifiedActivity.class));
                } else {
                    Intent intent = new Intent(UserCenterActivity.this, IdentifyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "usercenter");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // IdentifyActivity's skip opens the user centre again
                    finish();
                }
            }
        });
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserCenterActivity.this, GuestRegistActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", "rename");
                bundle.putInt("forbid", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Left empty because onResume fills the views, and onResume always follows onCreate.
     */
    @Override
    protected void loadData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown on every resume, so a binding or a real-name done meanwhile appears
        accountText.setText(UserParam.getUserName());
        identifyText.setText(UserParam.isHasRealIdentified() ? "已实名" : "实名认证");
        // Only getIsGuest() == 1 shows the button; any other value hides it.
        bindButton.setVisibility(UserParam.getIsGuest() == 1 ? View.VISIBLE : View.GONE);
    }
}
