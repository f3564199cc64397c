/*
 * Checks the account and both password fields, then sends a register request through
 * LoginApiImpl.callLogin. There the "regist" key selects REGISTER_URL and the plain password is
 * kept locally. Success handling, including closing this screen, is done by LoginApiImpl. The
 * protocol text opens ProtocalActivity, and the left button and back both return to LoginActivity.
 */
package com.pridanix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pridanix.login.LoginApi;
import com.pridanix.login.LoginApiImpl;
import com.pridanix.util.ResUtil;
import com.pridanix.util.SdkUtil;
import com.pridanix.util.ToastUtil;

import java.util.HashMap;

/**
 * 注册（不需实名）
 */

public class RegistActivity extends BaseActivity {

    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText surePasswordEdit;
    private Button registButton;
    private TextView protocolText;

    @Override
    protected void initLayout() {
        setContentView("whale_regist_layout");
        titleText.setText("注册");
        rightButton.setVisibility(View.GONE);
    }

    @Override
    protected void findViews() {
        accountEdit = findViewById(ResUtil.getId(this, "regist_account_edit"));
        passwordEdit = findViewById(ResUtil.getId(this, "regist_pwd_edit"));
        surePasswordEdit = findViewById(ResUtil.getId(this, "regist_sure_pwd_edit"));
        registButton = findViewById(ResUtil.getId(this, "regist_btn"));
        protocolText = findViewById(ResUtil.getId(this, "protocal"));
    }

    @Override
    protected void bindEvents() {
        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegist();
            }
        });
        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegistActivity.this, ProtocalActivity.class));
            }
        });
        // Overrides BaseActivity's close listener so that leaving reopens the login screen.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLogin();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    private void submitRegist() {
        String account = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String surePassword = surePasswordEdit.getText().toString();

        // Checks run in this order and stop at the first failure with one toast. For example, an
        // empty account and an empty password show only 账号不能为空. The format checks run only after
        // all three fields are filled, and the match check runs last.
        if (account.equals("")) {
            ToastUtil.showToast(this, "账号不能为空");
            return;
        }
        if (password.equals("")) {
            ToastUtil.showToast(this, "密码不能为空");
            return;
        }
        if (surePassword.equals("")) {
            ToastUtil.showToast(this, "确认密码不能为空");
            return;
        }
        if (!SdkUtil.isUserNameCorrect(account)) {
            ToastUtil.showToast(this, "账号格式不对");
            return;
        }
        if (!SdkUtil.isPwdCorrect(password)) {
            ToastUtil.showToast(this, "密码格式不对");
            return;
        }
        if (!password.equals(surePassword)) {
            ToastUtil.showToast(this, "密码与确认密码不一致");
            return;
        }

        LoginApi loginApi = new LoginApiImpl();
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("open_id", account);
        // Only the MD5 of the password is a request field. callLogin removes passwordsee before
        // sending and uses it when saving the account row.
        paramsMap.put("password", SdkUtil.getMD5(password));
        paramsMap.put("passwordsee", password);
        paramsMap.put("source", "DEFAULT");
        // callLogin checks only whether "regist" is present, so any non-null value selects the
        // register URL.
        paramsMap.put("regist", 1);
        // This activity is passed so that, on success, LoginApiImpl finishes it. It is not the
        // game's activity.
        loginApi.callLogin(this, paramsMap);
    }

    // LoginActivity closed itself when it opened this screen
    private void backToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the left button.
        backToLogin();
    }
}
