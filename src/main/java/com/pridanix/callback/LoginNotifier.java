/*
 * LoginApiImpl calls onSuccess with uid, user name and token, and calls onFailed with an empty
 * trace.
 */
package com.pridanix.callback;

/** Result of User.login. */
public interface LoginNotifier {
    void onSuccess(String uid, String userName, String token);

    void onFailed(String msg, String trace);

    void onCancel();
}
