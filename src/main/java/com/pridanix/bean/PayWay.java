/*
 * Describes one payment option: a pay-way code, a display name, a type, and an icon resource name
 * chosen from the type.
 */
package com.pridanix.bean;

public class PayWay {
    private String payWay;
    private String name;
    private String type;

    public PayWay(String payWay,String name,String type) {
        this.payWay=payWay;
        this.name=name;
        this.type=type;
        // type must not be null because equals is called on it; "weixin" and "alipay" each pick an
        // icon name, and any other type leaves icon null.
        if(type.equals("weixin"))
            icon="qg_pay_way_wechat";
        if(type.equals("alipay"))
            icon="qg_pay_way_ali";
    }

    public String getPayWay() {
        return payWay;
    }

    public String getIcon() {
        return icon;
    }

    private String icon;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
