/*
 * Collects a real name and identity number, sends them with device identifiers and a signature to
 * the identify endpoint, and on success records the result in UserParam and finishes. The "from"
 * extra, read in onCreate, decides in initLayout which title buttons stay visible. While
 * UserParam.getNeedIdentify() is 4 or 5, a login arrival hides both title buttons and onKeyDown
 * swallows the back key, so only a successful submit leaves the screen. When the server's reply
 * marks the user with is_youngster 1, a dialog may show the remaining play time and today's date
 * is written to shared preferences.
 */
package com.pridanix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pridanix.bean.UserParam;
import com.pridanix.constant.ApiConstants;
import com.pridanix.dialog.ValidTimeDialog;
import com.pridanix.sdk.User;
import com.pridanix.util.HttpCallback;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.ResUtil;
import com.pridanix.util.SdkUtil;
import com.pridanix.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyActivity extends BaseActivity {

    private EditText realNameEdit;
    private EditText identityNoEdit;
    private Button commitButton;
    /**
     * Set once in onCreate; an absent extra gives the empty string, which matches no branch in
     * initLayout and leaves both title buttons untouched.
     */
    String from;
    private TextView tipView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate so the field is already set for anything that call runs.
        // getExtras() returns null when the intent has no extras, so every caller must put at
        // least one extra.
        from = getIntent().getExtras().getString("from", "");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        setContentView("whale_identify_layout");
        titleText.setText(getString(ResUtil.getStringId(this, "identifytitle")));
        // Arrivals from login or pay never get the skip button, whose handler jumps straight to
        // UserCenterActivity.
        if (from.equals("login") || from.equals("pay")) {
            rightButton.setVisibility(View.GONE);
        }
        if (from.equals("login")) {//如果从登陆过来，做状态处理
            // For the values 4 and 5 the back button is hidden as well, and onKeyDown blocks the
            // hardware back key for the same two values.
            if (UserParam.getNeedIdentify() == 4 || UserParam.getNeedIdentify() == 5) {//没有认证
                rightButton.setVisibility(View.GONE);
                leftButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void bindEvents() {

        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitIdentity();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {//跳过，直接进入用户中心，而不是登陆界面

            @Override
            public void onClick(View v) {
                Intent entry = new Intent(IdentifyActivity.this, UserCenterActivity.class);
                startActivity(entry);
                finish();
            }
        });
    }

    @Override
    protected void findViews() {
        realNameEdit = findViewById(ResUtil.getId(this, "identify_realname_edit"));
        identityNoEdit = findViewById(ResUtil.getId(this, "identify_no_edit"));
        commitButton = findViewById(ResUtil.getId(this, "commit_btn"));
        tipView = findViewById(ResUtil.getId(this, "tv_id"));
    }

    @Override
    protected void loadData() {
        tipView.setText(Html.fromHtml("您好，根据国家新闻出版署<font color='#ff0000'>《关于防止未成年人沉迷网络游戏的通知》</font>" +
                "规定，游戏用户需要登记如下个人信息："));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the event; other keys, and back in any other state, fall through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (UserParam.getNeedIdentify() == 4 || UserParam.getNeedIdentify() == 5) {//不允许点击返回
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    private void submitIdentity() {
        final String realName = realNameEdit.getText().toString();
        final String identityNo = identityNoEdit.getText().toString();
        // The name is checked before the number, so with both fields empty only the name prompt
        // shows. getText().toString() never yields null, so only the empty test decides.
        if (realName != null && !realName.equals("")) {
            if (identityNo != null && !identityNo.equals("")) {
                HashMap<String, Object> params = new HashMap<>();
                String productCode = UserParam.getProductCode();
                // Device model and OS version are Base64-encoded through SdkUtil before they are
                // sent.
                String equipmentname = SdkUtil.getBase64(SdkUtil.getDeviceModel());
                String equipmentos = SdkUtil.getBase64(SdkUtil.getDeviceVersion());
                params.put("product_code", productCode);
                params.put("time", System.currentTimeMillis());
                params.put("uniqueid", SdkUtil.getImei(IdentifyActivity.this));
                params.put("mac", SdkUtil.getMac());
                params.put("idfa", "");
                params.put("identity", identityNo);
                params.put("oaid", SdkUtil.getOaid(this.getApplicationContext()));
                params.put("realname", realName);
                params.put("token", UserParam.getToken());
                params.put("os", "android");
                params.put("equipmentname", equipmentname);
                params.put("equipmentos", equipmentos);
                params.put("version", "1.8.7");
                params.put("uuid", SdkUtil.getUuid(IdentifyActivity.this));
                params.put("imei", SdkUtil.getImei(IdentifyActivity.this));
                params.put("androidid", SdkUtil.getAndroidid(IdentifyActivity.this));
                // The signature is put last so SdkUtil.getSign receives the map with every other
                // entry already present; a parameter added after this line would not be covered by
                // it.
                params.put("sign", SdkUtil.getSign(params));

                HttpUtil.sendGetRequest(ApiConstants.IDENTIFY_URL, params, new HttpCallback(this) {

                    @Override
                    public void callbackSuccess(JSONObject jsonObject) {
                        try {
                            // Only code 0 counts as success; any other code shows the server's msg
                            // and keeps the screen open for another try.
                            int code = jsonObject.getInt("code");
                            String msg = jsonObject.getString("msg");
                            if (code == 0) {
                                // UserParam is updated and the result set before "data" is read.
                                // If "data" or "youngster" is missing, the identification still
                                // stays recorded, but finish() is skipped through the catch below.
                                UserParam.setIdentity(identityNo);
                                UserParam.setNeedIdentify(0);
                                UserParam.setHasRealIdentified(true);
                                ToastUtil.showToast(IdentifyActivity.this, "认证成功");
                                Intent intent = new Intent();
                                // Result code 2 with an empty intent goes to whichever activity
                                // started this one for a result.
                                IdentifyActivity.this.setResult(2, intent);
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                JSONObject youngster = dataObject.getJSONObject("youngster");
                                // 是否防沉迷
                                int is_youngster = youngster.getInt("is_youngster");
                                // The time dialog and the stored date both apply only when
                                // is_youngster is 1.
                                if (is_youngster == 1) {
                                    int is_realname_registration = dataObject.getInt("is_realname_registration");
                                    //判断是否为实名，显示剩余时间
                                    if (is_realname_registration == 1) {
                                        long gametime = youngster.getLong("gametime");
                                        long device_gametime = youngster.getLong("device_gametime");
                                        // Worked example: gametime 3600 and device_gametime 600
                                        // give (3000)/60 = 50 by integer division. When
                                        // device_gametime exceeds gametime, the negative result is
                                        // clamped to 0.
                                        if (gametime > 0) {
                                            gametime = (gametime - device_gametime) / 60;
                                            if (gametime < 0) {
                                                gametime = 0;
                                            }
                                            // The dialog is built on the activity held by User,
                                            // not on this one, which finishes a few lines later.
                                            ValidTimeDialog validTimeDialog = new ValidTimeDialog(User.getInstance().getActivity(), ResUtil.getStyleId(IdentifyActivity.this, "whale_dialog"));
                                            validTimeDialog.setTime(gametime + "");
                                            if (gametime >= 0) {
                                                validTimeDialog.show();
                                            }
                                        }
                                    }
                                    //记录当前日期到sp里
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                    // Formatted as year-month-day in the device's default time
                                    // zone, then saved asynchronously with apply().
                                    String str_time = format.format(new Date());
                                    SharedPreferences sp = IdentifyActivity.this.getSharedPreferences("WCNLastLoginTime", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("WCNLoginTime", str_time);
                                    editor.apply();
                                }

                                // Reached only when every JSON read above succeeded.
                                IdentifyActivity.this.finish();
                            } else {
                                ToastUtil.showToast(IdentifyActivity.this, msg);
                            }

                        } catch (JSONException e) {
                            // A parse failure is only printed; no toast appears and the screen
                            // stays open.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void callbackError(String msg) {

                    }
                });
            } else {
                ToastUtil.showToast(this, "请输入身份证号码");
            }
        } else {
            ToastUtil.showToast(this, "请输入姓名");
        }
    }

}
