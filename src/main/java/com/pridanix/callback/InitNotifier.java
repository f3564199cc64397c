/*
 * The demo starts login from onSuccess and only logs the message from onFailed.
 */
package com.pridanix.callback;

/** Result of Sdk.init. */
public interface InitNotifier {
    void onSuccess(String info);

    void onFailed(String msg, String trace);
}
