// Stand-in for the tracking SDK's CustomCallback, written for this project; only what its callers need.
package com.tracking.Util;

public interface CustomCallback {
    void onSuccess(int code, String msg);

    void onError(int code, String msg);
}
