/*
 * Building an instance logs the map's text form through Logger under the tag "PayLogger"; nothing
 * is kept.
 */
package com.pridanix.alipay;

import com.pridanix.util.Logger;

import java.util.Map;

/**
 * Logs the raw Alipay result map.
 */
public class PayLogger {

    public PayLogger(Map<String, String> rawResult) {
        Logger.d("PayLogger", String.valueOf(rawResult));
    }
}
