/*
 * Cancelling PayActivity calls onFailed with the order's cpOrderInfo and an empty trace.
 */
package com.pridanix.callback;

/** Result of a payment. */
public interface PayNotifier {
    void onSuccess(String sdkOrderNo, String cpOrderNo, String extra);

    void onFailed(String cpOrderNo, String message, String trace);
}
