/*
 * Every URL is built once, when the class loads, from HOST. Setting "pridanix.host" after the
 * class is first used has no effect, and the default host applies when the property is unset.
 */
package com.pridanix.constant;

/**
 * Account server endpoints; the host comes from the system property "pridanix.host".
 */
public class ApiConstants {
    /**
     * Each path is appended directly, so a host value ending in "/" gives URLs containing
     * "//sdk/…".
     */
    public static final String HOST = System.getProperty("pridanix.host", "https://api.sdk-host.example");

    public static final String INIT_URL = HOST + "/sdk/init";
    public static final String UPDATE_URL = HOST + "/sdk/update";
    public static final String LOGIN_URL = HOST + "/sdk/login";
    public static final String REGISTER_URL = HOST + "/sdk/register";
    public static final String LOGOUT_URL = HOST + "/sdk/logout";
    public static final String IDENTIFY_URL = HOST + "/sdk/identify";
    public static final String GUEST_BIND_URL = HOST + "/sdk/guest_bind";
    public static final String RECHARGE_URL = HOST + "/sdk/recharge";
    public static final String VERIFY_URL = HOST + "/sdk/verify";
    public static final String AGREEMENT_URL = HOST + "/sdk/agreement";
}
