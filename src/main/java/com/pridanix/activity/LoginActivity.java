/*
 * Login screen for saved or typed accounts and for guest play. loadData takes the saved accounts
 * from SdkUtil and pre-fills the first one. A dropdown popup, built lazily, lists the accounts;
 * each row's delete icon opens DeleteAccountDialog, whose confirm calls deleteLogic to remove the
 * database row and the list entry. The login button validates the fields and hands the MD5 of the
 * password, plus the plain text, to LoginApiImpl; the guest button does the same with a generated
 * password. When the activity held by User is finishing, both buttons instead open a class looked
 * up by name, and the back key does nothing.
 */
package com.pridanix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.pridanix.bean.AccountInfo;
import com.pridanix.bean.UserParam;
import com.pridanix.database.AccountDbHelper;
import com.pridanix.login.LoginApi;
import com.pridanix.login.LoginApiImpl;
import com.pridanix.sdk.User;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.ResUtil;
import com.pridanix.util.SdkUtil;
import com.pridanix.util.ToastUtil;
import com.pridanix.widget.MaxListView;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginActivity extends BaseActivity {

    private TextView registText;
    private Button loginButton;
    private Button playButton;

    private MaxListView accountListView;
    /**
     * Null until the first dropdown tap that finds saved accounts, then reused. deleteLogic is
     * reachable only from rows inside it.
     */
    private PopupWindow accountPopup;
    /**
     * Shared by the adapter, the item click handler and deleteLogic. The adapter reads it live, so
     * every change must be followed by notifyDataSetChanged.
     */
    private ArrayList<AccountInfo> accountList;
    private AccountAdapter accountAdapter;

    private ImageView pwdSeeView;
    private ImageView accountDropView;
    private ImageView accountClearView;
    private ImageView pwdClearView;
    private EditText accountEdit;
    private EditText pwdEdit;
    private LinearLayout accountRootLayout;

    /**
     * Records which icon and input type togglePasswordVisible last applied; false means the next
     * tap reveals the password.
     */
    private boolean passwordVisible = false;
    private String accountId;
    private String accountPassword;

    /**
     * Time in milliseconds of the last accepted login click; starting at 0 lets the first click
     * through.
     */
    private long lastClickTime;

    @Override
    protected void initLayout() {
        setContentView("whale_login_layout");
        titleText.setText(getString(ResUtil.getStringId(this, "whale_login")));
        // Both title buttons are hidden here, though bindEvents still wires them to onCancel.
        rightButton.setVisibility(View.GONE);
        leftButton.setVisibility(View.GONE);
    }

    @Override
    protected void bindEvents() {
        registText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent registIntent = new Intent();
                if (UserParam.getNeedIdentify() == 5) {//如果为强制实名认证，跳转到游客实名
                    registIntent.setClass(LoginActivity.this, GuestRegistActivity.class);
                    Bundle bun = new Bundle();
                    bun.putString("from", "regist");
                    // Passed as extras to GuestRegistActivity together with from="regist".
                    bun.putInt("forbid", 2);
                    registIntent.putExtras(bun);
                } else {
                    registIntent.setClass(LoginActivity.this, RegistActivity.class);
                }
                startActivity(registIntent);
                // This screen is finished once registration opens, so it is not on the back stack
                // behind it.
                finish();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //防止重复点击
                playButton.setEnabled(false);
                // Both buttons take this branch when the activity held by User is finishing. The
                // target class is resolved by name at run time; if it is absent, the exception is
                // reported through CrashReport and, for the guest button only, the button is
                // enabled again.
                if (User.getInstance().getActivity().isFinishing()) {
                    try {
                        Class demoActivity = Class.forName("com.pridanix.demo.MainActivity");
                        Intent entryMain = new Intent(LoginActivity.this, demoActivity);
                        startActivity(entryMain);
                        finish();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        CrashReport.postCatchedException(e);
                        playButton.setEnabled(true);
                    }
                } else {
                    // The generated value is sent hashed as password and in plain as passwordsee,
                    // with source GUEST and no open_id. The button stays disabled until
                    // enableGuestPlay runs.
                    String passwordRandom = SdkUtil.createRandom(false, 6);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("source", "GUEST");
                    params.put("password", SdkUtil.getMD5(passwordRandom));
                    params.put("passwordsee", passwordRandom);
                    // Kept in a field, unlike the local LoginApi created in doLogin.
                    loginCaller = new LoginApiImpl();
                    loginCaller.callLogin(LoginActivity.this, params);
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //防止快速重复点击
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    // Worked example: clicks at 5000 ms and 5600 ms differ by 600, so the second
                    // is ignored; a click at 6100 ms differs by 1100 from the accepted one and
                    // passes.
                    lastClickTime = System.currentTimeMillis();
                } else {
                    return;
                }
                if (User.getInstance().getActivity().isFinishing()) {
                    try {
                        Class demoActivity = Class.forName("com.pridanix.demo.MainActivity");
                        Intent entryMain = new Intent(LoginActivity.this, demoActivity);
                        startActivity(entryMain);
                        finish();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        CrashReport.postCatchedException(e);
                    }
                } else {
                    doLogin();
                }
            }
        });

        accountClearView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                accountEdit.setText("");
            }
        });

        pwdClearView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pwdEdit.setText("");
            }
        });

        accountDropView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("TAG", "-----------------------");

                // Opens or closes the saved-account popup; nothing happens when no accounts are
                // saved.
                toggleAccountDropdown();
            }
        });

        pwdSeeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                togglePasswordVisible();
            }
        });

        /**
         * 跳过
         */
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skip and cancel both report a cancel to the login notifier and leave the screen
                // open.
                PridaNix.getInstance().getLoginNotifier().onCancel();
            }
        });


        /**
         * 取消
         */
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PridaNix.getInstance().getLoginNotifier().onCancel();
            }
        });
    }

    private void togglePasswordVisible() {
        if (!passwordVisible) {
            passwordVisible = true;
            pwdSeeView.setImageResource(ResUtil.getDrawableId(LoginActivity.this, "qg_eye_open"));
            // TYPE_CLASS_TEXT alone shows the characters; adding TYPE_TEXT_VARIATION_PASSWORD
            // masks them again.
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            passwordVisible = false;
            pwdSeeView.setImageResource(ResUtil.getDrawableId(LoginActivity.this, "qg_eye_close"));
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        }
    }

    private void toggleAccountDropdown() {
        // Once built, the popup only toggles. Before that, it is built only if the list is
        // non-empty, so an empty list makes the first tap do nothing.
        if (accountPopup != null) {
            if (!accountPopup.isShowing()) {
                accountPopup.showAsDropDown(accountRootLayout);
            } else {
                accountPopup.dismiss();
            }
        } else {
            if (accountList != null && accountList.size() > 0) {
                createAccountPopup();
                // A just-built popup is never showing, so this branch always opens it.
                if (!accountPopup.isShowing()) {
                    accountPopup.showAsDropDown(accountRootLayout);
                } else {
                    accountPopup.dismiss();
                }
            }
        }
    }

    /**
     * Reads accountList directly on every call, so removals show only after notifyDataSetChanged.
     */
    private class AccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return accountList.size();
        }

        @Override
        public Object getItem(int position) {
            return accountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = null;
            ViewHolder viewHolder = null;
            final AccountInfo data = accountList.get(position);
            // Recycled rows reuse the ViewHolder kept in the view's tag instead of searching the
            // views again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                v = LayoutInflater.from(LoginActivity.this).inflate(ResUtil.getLayoutId(LoginActivity.this, "whale_account_item"), null);
                viewHolder.clearView = v.findViewById(ResUtil.getId(LoginActivity.this, "btn_clear"));
                viewHolder.nameView = v.findViewById(ResUtil.getId(LoginActivity.this, "user_name"));
                v.setTag(viewHolder);
            } else {
                v = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.nameView.setText(data.account);
            // The listener is rebound on every bind, so a recycled row captures the account and
            // position it currently shows.
            viewHolder.clearView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.e("LoginActivity", "clear click i=" + position);
                    // The dialog carries the account and its list position through to deleteLogic
                    // when confirmed.
                    DeleteAccountDialog deleteAccountDialog = new DeleteAccountDialog(LoginActivity.this, ResUtil.getStyleId(LoginActivity.this, "whale_dialog"), data, position);
                    deleteAccountDialog.show();
                }
            });
            return v;
        }
    }

    class ViewHolder {
        private TextView nameView;
        private ImageView clearView;
    }

    /**
     * Reads the account row's width and height, so it must run after layout; it is called only
     * from a tap in toggleAccountDropdown.
     */
    private void createAccountPopup() {
        accountAdapter = new AccountAdapter();
        accountListView = new MaxListView(this);
        accountListView.setFocusable(false);
        accountListView.setAdapter(accountAdapter);
        accountListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        accountListView.setSelector(new ColorDrawable(Color.TRANSPARENT));//要不然按下列表时会变色
        accountListView.setVerticalScrollBarEnabled(false);
        accountListView.setHorizontalScrollBarEnabled(false);
        // Worked example: a 120-pixel account row gives a 360-pixel list height.
        accountListView.setListViewHeight(accountRootLayout.getHeight() * 3);//列表高度为账号输入栏高度的3倍
        // The popup matches the account row's width. Being focusable and touchable outside, it
        // closes on a tap outside it.
        accountPopup = new PopupWindow(accountListView, accountRootLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        accountPopup.setFocusable(true);//可以获取焦点
        accountPopup.setOutsideTouchable(true);//可以在外部点击
        accountPopup.setAnimationStyle(0);
        accountPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        accountListView.setDivider(this.getResources().getDrawable(ResUtil.getDrawableId(this, "whale_divider_line")));//设置分割线
        accountListView.setDividerHeight(SdkUtil.dip2px(this, 1));
        accountListView.setBackgroundDrawable(this.getResources().getDrawable(ResUtil.getDrawableId(this, "whale_edit_popview_bg")));//设置背景
        accountAdapter.notifyDataSetChanged();
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                accountPopup.dismiss();
            }
        });
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the chosen account into both fields and closes the list.
                AccountInfo data = accountList.get(position);
                setTextByAccountData(data);
                accountPopup.dismiss();
            }
        });
    }

    @Override
    protected void findViews() {
        loginButton = this.findViewById(ResUtil.getId(this, "login_btn"));
        playButton = this.findViewById(ResUtil.getId(this, "play_btn"));
        pwdSeeView = findViewById(ResUtil.getId(this, "pwd_see"));
        accountDropView = findViewById(ResUtil.getId(this, "account_drop"));
        accountEdit = findViewById(ResUtil.getId(this, "login_account_edit"));
        pwdEdit = findViewById(ResUtil.getId(this, "login_pwd_edit"));
        registText = this.findViewById(ResUtil.getId(this, "regist_text"));
        accountClearView = findViewById(ResUtil.getId(this, "account_clear"));
        pwdClearView = findViewById(ResUtil.getId(this, "pwd_clear"));
        accountRootLayout = findViewById(ResUtil.getId(this, "rl_username"));
        //如果必须实名登记，隐藏游客登陆按钮
        if (UserParam.getNeedIdentify() == 4) {
            playButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadData() {
        // SdkUtil.getAccountList must return a non-null list, since size() is called on it
        // directly.
        accountList = SdkUtil.getAccountList(this);
        if (accountList.size() > 0) {
            AccountInfo data = accountList.get(0);
            setTextByAccountData(data);
        }
    }

    private LoginApi loginCaller;

    private void doLogin() {
        accountId = accountEdit.getText().toString();
        accountPassword = pwdEdit.getText().toString();

        // The account is checked before the password, so only one prompt shows at a time.
        if (accountId == null || accountId.equals("")) {
            ToastUtil.showToast(this, "请输入账号");
        } else if (accountPassword == null || accountPassword.equals("")) {
            ToastUtil.showToast(this, "请输入密码");
        } else {
            LoginApi loginApi = new LoginApiImpl();
            HashMap<String, Object> params = new HashMap<>();
            params.put("source", "DEFAULT");
            params.put("open_id", accountId);
            // The password is sent as its MD5 under password and in plain under passwordsee, with
            // source DEFAULT.
            params.put("password", SdkUtil.getMD5(accountPassword));
            params.put("passwordsee", accountPassword);
            loginApi.callLogin(this, params);
        }
    }

    /** A failed guest login lets the guest button be pressed again. */
    public void enableGuestPlay() {
        playButton.setEnabled(true);
    }

    public void setTextByAccountData(AccountInfo data) {
        // The stored password goes into the field exactly as it is held in AccountInfo.
        accountEdit.setText(data.account);
        pwdEdit.setText(data.password);
    }

    //账号删除逻辑
    public void deleteLogic(AccountInfo accountInfo, int position) {
        //删除数据库中的该账号
        AccountDbHelper dbHelper = new AccountDbHelper(this);
        // Deletes by the account's id with a bound argument. A failed statement is only logged,
        // and the list entry below is removed either way.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "delete from account_table where id=?";
        Log.e("Login", "excuteSql:" + sql);
        try {
            db.execSQL(sql, new Object[]{accountInfo.id});
            Log.e("Login", "excuteSql:success");
        } catch (Exception e) {
            Log.e("Login", "excuteSql:fail");
        }
        db.close();
        // The position was captured when the row was bound, so it must still index the same entry
        // in accountList.
        accountList.remove(position);//删除该账号
        // accountAdapter is set because this runs only from a row inside the created popup.
        accountAdapter.notifyDataSetChanged();
        if (accountList.size() > 0) {//将第一个账号放进输入框
            AccountInfo data = accountList.get(0);
            setTextByAccountData(data);
        } else {
            accountEdit.setText("");
            pwdEdit.setText("");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        //无过程，只是为了让返回键不起作用
    }

    //账号删除确认弹框
    public class DeleteAccountDialog extends Dialog {

        private Activity activity;
        private TextView cancelView;
        private TextView sureView;

        /**
         * This constructor sets no layout, listeners or activity field.
         */
        public DeleteAccountDialog(@NonNull Context context) {
            super(context);
        }

        public DeleteAccountDialog(@NonNull Context context, final int themeResId, final AccountInfo accountInfo, final int position) {
            super(context, themeResId);
            // The cast requires an Activity context; any other Context throws ClassCastException
            // here.
            this.activity = (Activity) context;
            setContentView(ResUtil.getLayoutId(context, "whale_delete_layout"));
            // Tapping outside does not close the dialog; the two buttons do.
            setCanceledOnTouchOutside(false);
            cancelView = this.findViewById(ResUtil.getId(activity, "delete_cancel"));
            sureView = this.findViewById(ResUtil.getId(activity, "delete_sure"));
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            sureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //执行删除逻辑
                    deleteLogic(accountInfo, position);
                    // Dismissed only after deleteLogic has updated the list and the fields.
                    dismiss();
                }
            });
            this.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        }
    }
}
