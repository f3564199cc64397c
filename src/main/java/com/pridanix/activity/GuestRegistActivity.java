/*
 * Collects account, password, confirmation, real name and ID number, checks them, then either
 * binds the current guest account to these details or registers a new account. The "from" extra
 * read in onCreate picks the path. "rename" makes submitRegist build and sign its own GET request,
 * then update UserParam and the local account_table on success. Any other value hands the fields
 * to LoginApiImpl.callLogin. The "forbid" extra decides what the back key does, and loadData
 * changes the button and title to match the mode.
 */
package com.pridanix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridanix.bean.UserParam;
import com.pridanix.constant.ApiConstants;
import com.pridanix.database.AccountDbHelper;
import com.pridanix.dialog.ConfirmDialog;
import com.pridanix.dialog.ValidTimeDialog;
import com.pridanix.login.LoginApi;
import com.pridanix.login.LoginApiImpl;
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

/**
 * 游客注册
 */

public class GuestRegistActivity extends BaseActivity {

    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText surePasswordEdit;
    private EditText realNameEdit;
    private EditText idEdit;
    private Button registButton;
    private TextView protocolText;
    private LinearLayout llContainer;
    /**
     * Launch mode from the "from" extra. It is "" when the extra is absent or null, so the equals
     * calls below never see null.
     */
    String fromSource;
    /**
     * 1 gives normal back behaviour, 2 returns to the login screen, and any other value, including
     * the default 0, ignores back.
     */
    int forbidMode;
    private TextView guestTipText;
    /**
     * These five values are re-read from the fields on every submit. saveAccount also stores
     * password.
     */
    private String account;
    private String password;
    private String name;
    private String identity;
    private String surePassword;
    private ImageView sureSeeIcon;
    /**
     * Tracks whether each password box shows plain text; both start masked.
     */
    private boolean passwordVisible = false;
    private boolean surePasswordVisible = false;
    private ImageView seeIcon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so fromSource and forbidMode are set before any
        // base-class setup runs. The launching intent must carry extras, because getExtras returns
        // null otherwise.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        fromSource = extras.getString("from", "");
        forbidMode = extras.getInt("forbid", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        setContentView("whale_guest_regist_layout");
        // Both header buttons are hidden, though bindEvents still attaches back-to-login listeners
        // to them.
        rightButton.setVisibility(View.GONE);
        leftButton.setVisibility(View.GONE);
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
                Intent intent = new Intent(GuestRegistActivity.this, ProtocalActivity.class);
                startActivity(intent);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuestRegistActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuestRegistActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        seeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap shows plain text with the open-eye icon; the next tap restores
                // password masking and the closed icon.
                if (!passwordVisible) {
                    //控制ImageView 下的小眼睛图标
                    passwordVisible = true;
                    seeIcon.setImageResource(ResUtil.getDrawableId(GuestRegistActivity.this, "qg_eye_open"));
                    //控制输入框下面editText的输入框
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    //控制ImageView 下的小眼睛图标
                    passwordVisible = false;
                    seeIcon.setImageResource(ResUtil.getDrawableId(GuestRegistActivity.this, "qg_eye_close"));
                    //控制输入框下面的输入框
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });

        sureSeeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as above, kept separately for the confirmation box.
                if (!surePasswordVisible) {
                    //控制ImageView 下的小眼睛图标
                    surePasswordVisible = true;
                    sureSeeIcon.setImageResource(ResUtil.getDrawableId(GuestRegistActivity.this, "qg_eye_open"));
                    //控制输入框下面editText的输入框
                    surePasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    //控制ImageView 下的小眼睛图标
                    surePasswordVisible = false;
                    sureSeeIcon.setImageResource(ResUtil.getDrawableId(GuestRegistActivity.this, "qg_eye_close"));
                    //控制输入框下面的输入框
                    surePasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });
    }

    @Override
    protected void findViews() {
        accountEdit = findViewById(ResUtil.getId(this, "regist_account_edit"));
        passwordEdit = findViewById(ResUtil.getId(this, "regist_pwd_edit"));
        registButton = findViewById(ResUtil.getId(this, "regist_btn"));
        surePasswordEdit = findViewById(ResUtil.getId(this, "regist_sure_pwd_edit"));
        realNameEdit = findViewById(ResUtil.getId(this, "regist_realname_edit"));
        idEdit = findViewById(ResUtil.getId(this, "regist_id_edit"));
        protocolText = findViewById(ResUtil.getId(this, "protocal"));
        llContainer = findViewById(ResUtil.getId(this, "ll"));
        guestTipText = findViewById(ResUtil.getId(this, "guestTip"));
        sureSeeIcon = findViewById(ResUtil.getId(this, "guest_see_sure"));
        seeIcon = findViewById(ResUtil.getId(this, "guest_see"));
    }

    /**
     * Stops at the first failed check with a toast, in this order: each field non-empty, account
     * format, password format, then password equal to confirmation. Only when all pass does it
     * choose bind or register.
     */
    private void submitRegist() {

        account = accountEdit.getText().toString();

        password = passwordEdit.getText().toString();
        surePassword = surePasswordEdit.getText().toString();
        name = realNameEdit.getText().toString();
        identity = idEdit.getText().toString();


        // Empty checks come before format checks, so an empty account shows the empty message, not
        // the format one.
        if (account == null || account.equals("")) {
            ToastUtil.showToast(this, "账号不能为空");
            return;
        }
        if (password == null || password.equals("")) {
            ToastUtil.showToast(this, "密码不能为空");
            return;
        }
        if (surePassword == null || surePassword.equals("")) {
            ToastUtil.showToast(this, "确认密码不能为空");
            return;
        }
        if (name == null || name.equals("")) {
            ToastUtil.showToast(this, "真实姓名不能为空");
            return;
        }
        if (identity == null || identity.equals("")) {
            ToastUtil.showToast(this, "身份证不能为空");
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
        // Exact string comparison, so "abc123" and "abc123 " count as different.
        if (!password.equals(surePassword)) {
            ToastUtil.showToast(this, "密码与确认密码不一致");
            return;
        }

        // fromSource is "" in normal use, so the register branch below is the default.
        if (fromSource.equals("rename")) {

            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            String productCode = UserParam.getProductCode();
            // Device model and OS version are Base64-encoded before sending.
            String equipmentname = SdkUtil.getDeviceModel();
            equipmentname = SdkUtil.getBase64(equipmentname);
            String equipmentos = SdkUtil.getDeviceVersion();
            equipmentos = SdkUtil.getBase64(equipmentos);
            // Sent as epoch milliseconds.
            long currentTime = System.currentTimeMillis();
            paramsMap.put("product_code", productCode);
            paramsMap.put("time", currentTime);
            paramsMap.put("uniqueid", SdkUtil.getImei(this));
            paramsMap.put("mac", SdkUtil.getMac());
            // idfa is always sent as an empty string.
            paramsMap.put("idfa", "");
            paramsMap.put("oaid", SdkUtil.getOaid(getApplicationContext()));
            paramsMap.put("identity", identity);
            paramsMap.put("realname", name);
            paramsMap.put("open_id", account);
            // Both passwords are sent as MD5 hashes, never as typed text, on this path.
            paramsMap.put("password", SdkUtil.getMD5(password));
            paramsMap.put("re_password", SdkUtil.getMD5(surePassword));
            paramsMap.put("source", "DEFAULT");
            paramsMap.put("token", UserParam.getToken());
            paramsMap.put("os", "android");
            paramsMap.put("equipmentname", equipmentname);
            paramsMap.put("equipmentos", equipmentos);
            paramsMap.put("version", "1.8.7");
            paramsMap.put("package_code", SdkUtil.getChannel(this));
            paramsMap.put("uuid", SdkUtil.getUuid(this));
            paramsMap.put("imei", SdkUtil.getImei(this));
            paramsMap.put("androidid", SdkUtil.getAndroidid(this));
            // The sign is computed over every entry put so far and then added itself. A new
            // parameter must be put before this line to be covered by it.
            String sign = SdkUtil.getSign(paramsMap);
            paramsMap.put("sign", sign);

            // callbackSuccess gets the response JSON. Code 0 binds, 5003 shows a message dialog
            // and still binds, and any other code shows msg as a toast.
            HttpUtil.sendGetRequest(ApiConstants.GUEST_BIND_URL, paramsMap, new HttpCallback(this) {
                @Override
                public void callbackSuccess(JSONObject paramObject) {
                    Log.e("TAG", "loginsuccess-----------");
                    try {

                        // getInt and getString throw JSONException when a key is missing. That is
                        // caught at the end and only printed, which leaves the screen open.
                        int ret = paramObject.getInt("code");
                        String message = paramObject.getString("msg");

                        if (ret == 0) {
                            JSONObject responseObject = paramObject.getJSONObject("data");
                            String uid = responseObject.getString("uid");
                            String token = responseObject.getString("token");
                            String nickname = responseObject.getString("nickname");
                            String openId = responseObject.getString("open_id");
                            // Row key made of open_id plus source; for example "alice" and
                            // "DEFAULT" give "aliceDEFAULT". It is used as the account_table id
                            // and as UserParam's id.
                            String allId = openId + responseObject.getString("source");
                            String realNameId = responseObject.getString("identity");
                            String realName = responseObject.getString("realname");
                            int is_guest = responseObject.getInt("is_guest");

                            // Guests are shown by nickname, other accounts by open_id.
                            String account;
                            if (is_guest == 1) {
                                account = nickname;
                            } else {
                                account = openId;
                            }
                            String loginTime = System.currentTimeMillis() + "";

                            //账号与密码的保存
                            UserParam.setIsGuest(is_guest);
                            UserParam.setOpenid(openId);
                            UserParam.setUserName(account);
                            UserParam.setToken(token);
                            // identity here is the ID number typed into the form, not a value from
                            // the response.
                            UserParam.setIdentity(identity);
                            UserParam.setHasRealIdentified(true);
                            // An enable-charge value of 2 becomes 1 after binding; other values
                            // are left as they are.
                            if (UserParam.getEnableCharge() == 2) {
                                UserParam.setEnableCharge(1);
                            }
                            // Order matters: the new row is saved first, then removeAccount
                            // deletes by UserParam.getId(), which still holds the old guest id.
                            // setId switches to allId only afterwards. Doing setId first would
                            // make the delete remove the new row.
                            saveAccount(allId, uid, account, token, nickname, openId, is_guest + "", loginTime);
                            //删除当前游客账号记录
                            removeAccount();
                            UserParam.setId(allId);
                            ToastUtil.showToast(GuestRegistActivity.this, "绑定成功");
                            String from = getIntent().getStringExtra("from");
                            //从实名认证跳转到游客注册页面，如果成功后返回
                            if (from != null && from.equals("identify")) {
                                setResult(Activity.RESULT_OK);
                            }

                            //注册成功后，直接去填写实名认证
                            if (from != null && from.equals("login")) {
                                Intent intent = new Intent(GuestRegistActivity.this, IdentifyActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("from", "login");
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }

                            //是否进行实名认证
                            if (UserParam.getNeedIdentify() == 5) {
                                JSONObject youngster = responseObject.getJSONObject("youngster");
                                int isYoungster = youngster.getInt("is_youngster");
                                if (isYoungster == 1) {
                                    if (!realNameId.equals("") && !realName.equals("")) {
                                        // This key is read only for a minor with a non-empty real
                                        // name and ID in the response.
                                        int is_realname_registration = responseObject.getInt("is_realname_registration");
                                        //是否弹窗,用接口判断
                                        if (is_realname_registration == 1) {
                                            //获取总游戏时长
                                            long gameTime = youngster.getLong("gametime");
                                            //单位是秒
                                            long device_gametime = youngster.getLong("device_gametime");
                                            if (gameTime > 0) {
                                                // Both values are in seconds, so gametime 7200 and
                                                // device_gametime 1800 give (7200-1800)/60 = 90
                                                // minutes left. A negative result is clamped to 0.
                                                long validTime = (gameTime - device_gametime) / 60;
                                                if (validTime < 0) {
                                                    validTime = 0;
                                                }
                                                // The dialog is hosted by the User activity rather
                                                // than this one, which finishes at the end of this
                                                // branch.
                                                ValidTimeDialog validTimeDialog = new ValidTimeDialog(User.getInstance().getActivity(), ResUtil.getStyleId(GuestRegistActivity.this, "whale_dialog"));
                                                validTimeDialog.setTime(validTime + "");
                                                // After the clamp above validTime is never negative,
                                                // so the dialog always shows once gameTime is
                                                // positive.
                                                if (validTime >= 0) {
                                                    validTimeDialog.show();
                                                }
                                            }
                                        }
                                        // Stores today's date as yyyy-MM-dd in the default time
                                        // zone under WCNLoginTime. This runs for any minor with a
                                        // real name and ID, whether or not a dialog was shown.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        String date = sdf.format(new Date());
                                        SharedPreferences sharedPreferences = getSharedPreferences("WCNLastLoginTime", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("WCNLoginTime", date);
                                        editor.apply();
                                    }
                                }
                            }
                            // Reached only if every step above completed; a JSONException earlier
                            // skips it.
                            finish();

                        } else if (ret == 5003) {
                            // Pressing the dialog's confirm finishes the User activity, not this
                            // one.
                            ConfirmDialog confirmDialog = new ConfirmDialog(User.getInstance().getActivity(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    User.getInstance().getActivity().finish();
                                }
                            }, null, message);
                            confirmDialog.show();
                            confirmDialog.setHidden(true);
                            // finish does not stop this method. The account storage below still
                            // runs, the same as for code 0 but without the toast, result or minor
                            // checks.
                            finish();
                            JSONObject responseObject = paramObject.getJSONObject("data");
                            String uid = responseObject.getString("uid");
                            String token = responseObject.getString("token");
                            String nickname = responseObject.getString("nickname");
                            String openId = responseObject.getString("open_id");
                            String allId = openId + responseObject.getString("source");
                            int is_guest = responseObject.getInt("is_guest");

                            String account;

                            if (is_guest == 1) {
                                account = nickname;
                            } else {
                                account = openId;
                            }
                            String loginTime = System.currentTimeMillis() + "";

                            //账号与密码的保存
                            UserParam.setIsGuest(is_guest);
                            UserParam.setOpenid(openId);
                            UserParam.setUserName(account);
                            UserParam.setToken(token);
                            UserParam.setIdentity(identity);
                            UserParam.setHasRealIdentified(true);
                            if (UserParam.getEnableCharge() == 2) {
                                UserParam.setEnableCharge(1);
                            }
                            saveAccount(allId, uid, account, token, nickname, openId, is_guest + "", loginTime);
                            //删除当前游客账号记录
                            removeAccount();
                            UserParam.setId(allId);

                        } else {
                            ToastUtil.showToast(GuestRegistActivity.this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Errors are ignored here, so the screen stays open with no message.
                @Override
                public void callbackError(String error) {

                }
            });
        } else {
            // Register path: the map carries the MD5 password, the password as typed under
            // passwordsee, and regist set to 1. Everything after this is left to callLogin.
            LoginApi loginApi = new LoginApiImpl();
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("open_id", account);
            paramsMap.put("password", SdkUtil.getMD5(password));
            paramsMap.put("passwordsee", password);
            paramsMap.put("source", "DEFAULT");
            paramsMap.put("identity", identity);
            paramsMap.put("realname", name);
            paramsMap.put("regist", 1);
            loginApi.callLogin(this, paramsMap);
        }

    }


    @Override
    protected void loadData() {
        // In rename mode llContainer becomes INVISIBLE, which keeps its space. Otherwise the guest
        // tip is GONE, which removes its space.
        if (fromSource.equals("rename")) {
            registButton.setText("提交");
            llContainer.setVisibility(View.INVISIBLE);
            titleText.setText(getString(ResUtil.getStringId(this, "setusername")));
        } else {
            guestTipText.setVisibility(View.GONE);
            titleText.setText(getString(ResUtil.getStringId(this, "whale_regist")));
        }
    }


    /**
     * Inserts a new row using the password field from submitRegist, not a parameter. If the insert
     * throws, it falls back to updating time, token and password on the row with this id. An
     * exception from that update is not caught.
     */
    private void saveAccount(String id, String uid, String username, String token,
                             String nickname, String openId, String is_guest, String loginTime) {
        // Each call opens its own helper and closes the database when done.
        SQLiteDatabase sqLiteDatabase = new AccountDbHelper(User.getInstance().getActivity()).getReadableDatabase();
        String excuteSql = "insert into account_table(id,uid,username,token,nickname,isguest,time,password," +
                "openid) values(?,?,?,?,?,?,?,?,?)";
        Log.e("Login", "excuteSql:" + excuteSql);
        try {
            sqLiteDatabase.execSQL(excuteSql, new Object[]{id, uid, username, token, nickname, is_guest, loginTime,
                    password, openId});
            Log.e("Login", "excuteSql:success");
        } catch (Exception e) {
            Log.e("Login", "excuteSql:fail");
            sqLiteDatabase.execSQL("update account_table set time = ?,token=?,password=? where id = ?",
                    new Object[]{loginTime, token, password, id});
        }
        sqLiteDatabase.close();
    }

    /**
     * Deletes the row whose id is the current UserParam.getId(), so it must run before
     * UserParam.setId changes it.
     */
    private void removeAccount() {
        SQLiteDatabase sqLiteDatabase = new AccountDbHelper(User.getInstance().getActivity()).getReadableDatabase();
        String deleteSql = "delete from account_table where id=?";
        sqLiteDatabase.execSQL(deleteSql, new Object[]{UserParam.getId()});
        sqLiteDatabase.close();
    }

    @Override
    public void onBackPressed() {
        // With forbidMode 1 back behaves normally, with 2 it opens the login screen and closes
        // this one, and otherwise it does nothing.
        if (forbidMode == 1) {
            super.onBackPressed();
        } else if (forbidMode == 2) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
