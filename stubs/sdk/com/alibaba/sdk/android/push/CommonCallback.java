// Stand-in for the Alibaba cloud push SDK's CommonCallback, written for this project; only what its callers need.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
