/*
 * Pairs an SDK order number with the caller's order number, an amount and a parameter map; all
 * four are set only in the constructor, and there are no setters.
 */
package com.pridanix.bean;

import java.util.Map;

public class PayOrder {
    private String sdkOrderNo;
    private String cpOrderNo;
    private Map<String,Object> paramsMap;
    private double amount;

    public PayOrder(String sdkOrderNo, String cpOrderNo, double amount,Map<String,Object> paramsMap) {
        this.sdkOrderNo = sdkOrderNo;
        this.cpOrderNo = cpOrderNo;
        this.paramsMap=paramsMap;
        this.amount = amount;
    }

    public String getSdkOrderNo() {
        return sdkOrderNo;
    }

    public String getCpOrderNo() {
        return cpOrderNo;
    }

    public double getAmount() {
        return amount;
    }

    /**
     * Returns the same map object the constructor received, so changes made through either
     * reference are seen by both.
     */
    public Map<String, Object> getParamsMap() {
        return paramsMap;
    }
}
