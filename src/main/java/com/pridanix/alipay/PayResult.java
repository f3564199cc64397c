package com.pridanix.alipay;

import java.util.Map;

/**
 * The map returned by PayTask.payV2: resultStatus, result and memo, plus the result_code and
 * auth_code pairs of the result string.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;

    public PayResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        if (result == null) {
            return;
        }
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

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
