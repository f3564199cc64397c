/*
 * LoginApiImpl copies params before changing it, so the caller's map stays unchanged.
 */
package com.pridanix.login;

import android.app.Activity;

import java.util.HashMap;

/**
 * The one login path: login screen, guest play, auto-login and both register screens.
 */
public interface LoginApi {
    void callLogin(Activity activity, HashMap<String, Object> params);
}
