/*
 * Keeps the current user's session and game settings in one process-wide copy, using only static
 * fields with static getters and setters, so no instance is ever created. Every part of the app
 * that calls these accessors reads and writes the same values. Until a setter runs, strings are
 * null, ints are 0 and booleans are false, so readers should expect those defaults before login or
 * configuration. The one collection, the pay-way list, is handed out by reference rather than
 * copied.
 */
package com.pridanix.bean;

import java.util.ArrayList;

public class UserParam {
    /**
     * uid and id are separate fields with separate accessors, and setting one leaves the other
     * unchanged.
     */
    private static String uid;
    private static String id;
    private static String userName;
    private static String token;
    private static String productKey;
    private static String productCode;
    private static String channel;
    private static String roleName;
    /**
     * serverId, vipLevel and roleLevel are ints here, while GameRoleInfo keeps the same kinds of
     * values as strings, so moving data between the two needs a conversion.
     */
    private static int serverId;
    private static int vipLevel;
    private static int roleLevel;
    private static String game;
    private static int toutiao;
    private static String source;
    private static String position;
    private static int floatOffset;
    private static boolean hasRealIdentified;
    private static String pushId;
    private static int gdt;
    private static int hw;
    private static int cash;
    private static String oaid;

    private static int guestTime;
    private static String guestTips;

    public static int getHw() {
        return hw;
    }

    public static void setHw(int hw) {
        UserParam.hw = hw;
    }

    public static int getCash() {
        return cash;
    }

    public static void setCash(int cash) {
        UserParam.cash = cash;
    }

    public static int getGuestTime() {
        return guestTime;
    }

    public static void setGuestTime(int guestTime) {
        UserParam.guestTime = guestTime;
    }

    public static String getGuestTips() {
        return guestTips;
    }

    public static void setGuestTips(String guestTips) {
        UserParam.guestTips = guestTips;
    }

    public static String getOaid() {
        return oaid;
    }

    public static void setOaid(String oaid) {
        UserParam.oaid = oaid;
    }

    public static int getGdt() {
        return gdt;
    }

    public static void setGdt(int gdt) {
        UserParam.gdt = gdt;
    }

    public static String getPushId() {
        return pushId;
    }

    public static void setPushId(String pushId) {
        UserParam.pushId = pushId;
    }

    public static boolean isHasRealIdentified() {
        return hasRealIdentified;
    }

    public static void setHasRealIdentified(boolean hasRealIdentified) {
        UserParam.hasRealIdentified = hasRealIdentified;
    }

    public static int getFloatOffset() {
        return floatOffset;
    }

    public static void setFloatOffset(int floatOffset) {
        UserParam.floatOffset = floatOffset;
    }

    public static String getPosition() {
        return position;
    }

    public static void setPosition(String position) {
        UserParam.position = position;
    }

    public static int getToutiao() {
        return toutiao;
    }

    public static void setToutiao(int toutiao) {
        UserParam.toutiao = toutiao;
    }

    public static String getSource() {
        return source;
    }

    public static void setSource(String source) {
        UserParam.source = source;
    }

    public static String getId() {
        return id;
    }

    public static void setId(String id) {
        UserParam.id = id;
    }

    /**
     * Reads a field declared further down, which works because Java static fields are visible
     * throughout the class regardless of declaration order.
     */
    public static int getShowCustomer() {
        return showCustomer;
    }

    public static void setShowCustomer(int showCustomer) {
        UserParam.showCustomer = showCustomer;
    }

    public static int getEnableCustom() {
        return enableCustom;
    }

    public static void setEnableCustom(int enableCustom) {
        UserParam.enableCustom = enableCustom;
    }

    private static int showCustomer;
    /**
     * enableCustom is public, so it can be assigned directly or through setEnableCustom, and both
     * paths write the same static field.
     */
    public static int enableCustom;

    /**
     * Created once when the class loads and never replaced; getPayWays hands out this same list,
     * so callers fill or clear it in place and every later caller sees those changes.
     */
    private static ArrayList<PayWay> payWaysArrayList = new ArrayList<>();

    public static ArrayList<PayWay> getPayWays() {
        return payWaysArrayList;
    }

    private static String openid;

    public static String getOpenid() {
        return openid;
    }

    public static void setOpenid(String openid) {
        UserParam.openid = openid;
    }

    /**
     * isGuest is an int rather than a boolean, and the setter stores whatever number it is given
     * with no range check.
     */
    private static int isGuest;

    public static int getIsGuest() {
        return isGuest;
    }

    public static void setIsGuest(int isGuest) {
        UserParam.isGuest = isGuest;
    }

    private static String identity;

    public static String getIdentity() {
        return identity;
    }

    public static void setIdentity(String identity) {
        UserParam.identity = identity;
    }

    /**
     * The getter name isIsH5Game is the field name isH5Game with the usual is prefix added.
     */
    private static boolean isH5Game;

    public static boolean isIsH5Game() {
        return isH5Game;
    }

    public static void setIsH5Game(boolean isH5Game) {
        UserParam.isH5Game = isH5Game;
    }

    private static int needIdentify;

    public static int getNeedIdentify() {
        return needIdentify;
    }

    public static void setNeedIdentify(int needIdentify) {
        UserParam.needIdentify = needIdentify;
    }

    /**
     * agreement is public like enableCustom, so a direct assignment has the same effect as calling
     * setAgreement.
     */
    public static int agreement;

    public static int getAgreement() {
        return agreement;
    }

    public static void setAgreement(int agreement) {
        UserParam.agreement = agreement;
    }

    private static int enableRegist;
    private static int enableCharge;

    public static int getEnableRegist() {
        return enableRegist;
    }

    public static void setEnableRegist(int enableRegist) {
        UserParam.enableRegist = enableRegist;
    }

    public static int getEnableCharge() {
        return enableCharge;
    }

    public static void setEnableCharge(int enableCharge) {
        UserParam.enableCharge = enableCharge;
    }



    public static String getUid() {
        return uid;
    }

    public static void setUid(String uid) {
        UserParam.uid = uid;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        UserParam.userName = userName;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        UserParam.token = token;
    }

    public static String getProductKey() {
        return productKey;
    }

    public static void setProductKey(String productKey) {
        UserParam.productKey = productKey;
    }

    public static String getProductCode() {
        return productCode;
    }

    public static void setProductCode(String productCode) {
        UserParam.productCode = productCode;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        UserParam.channel = channel;
    }

    public static String getRoleName() {
        return roleName;
    }

    public static void setRoleName(String roleName) {
        UserParam.roleName = roleName;
    }

    public static int getServerId() {
        return serverId;
    }

    public static void setServerId(int serverId) {
        UserParam.serverId = serverId;
    }

    public static int getVipLevel() {
        return vipLevel;
    }

    public static void setVipLevel(int vipLevel) {
        UserParam.vipLevel = vipLevel;
    }

    public static int getRoleLevel() {
        return roleLevel;
    }

    public static void setRoleLevel(int roleLevel) {
        UserParam.roleLevel = roleLevel;
    }

    public static String getGame() {
        return game;
    }

    public static void setGame(String game) {
        UserParam.game = game;
    }

    /**
     * The tt and gdt values below are independent static slots, and each getter returns null or 0
     * until its setter has run.
     */
    private static String ttAppname;
    public static String getTtAppname() {
        return ttAppname;
    }

    public static void setTtAppname(String ttAppname) {
        UserParam.ttAppname = ttAppname;
    }

    private static int ttAppid;
    public static int getTtAppid() {
        return ttAppid;
    }

    public static void setTtAppid(int ttAppid) {
        UserParam.ttAppid = ttAppid;
    }


    private static String gdtSourceId;
    public static String getGdtSourceId() {
        return gdtSourceId;
    }

    public static void setGdtSourceId(String gdtSourceId) {
        UserParam.gdtSourceId = gdtSourceId;
    }

    private static String gdtKey;
    public static String getGdtKey() {
        return gdtKey;
    }

    public static void setGdtKey(String gdtKey) {
        UserParam.gdtKey = gdtKey;
    }
}
