/*
 * All parsing happens in the constructor, and the getters only return the results. Each field
 * stays null when the map, its key or the matching pair is absent.
 */
package com.pridanix.alipay;

import java.util.Map;

/**
 * The map returned by PayTask.payV2: resultStatus and result, plus the result_code and
 * auth_code pairs of the result string.
 */
public class PayResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public PayResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        // The result string is split on "&". Pairs with other prefixes are ignored, and a repeated
        // key keeps its last value.
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = value(pair, "result_code=", removeBrackets);
            } else if (pair.startsWith("auth_code=")) {
                authCode = value(pair, "auth_code=", removeBrackets);
            }
        }
    }

    private static String value(String pair, String prefix, boolean removeBrackets) {
        String value = pair.substring(prefix.length());
        if (removeBrackets) {
            // Strips a leading run of quotes or braces and a trailing run of quotes or braces. For
            // example, {"abc"} becomes abc.
            value = value.replaceAll("^[\"{]+|[\"}]+$", "");
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
