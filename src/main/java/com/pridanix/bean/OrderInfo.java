/*
 * Describes one purchase request and moves it between components as a Parcelable: the caller's
 * order info, goods name and id, count, amount, extra parameters, two currency strings and a user
 * money value. writeToParcel and the Parcel constructor must visit the fields in the same order
 * and with the same types. Strings use writeString and readString, count uses int, and amount and
 * userMoney use double. Callers build it with the empty constructor and the setters.
 */
package com.pridanix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderInfo implements Parcelable {

    String cpOrderInfo;
    String goodsName;
    int count;
    double amount;
    String goodsID;
    String extrasParams;
    String userCurrency;
    String currency;
    double userMoney;

    /**
     * Mirrors writeToParcel exactly; for example, reading amount with readInt instead of
     * readDouble would misalign every field after count.
     */
    protected OrderInfo(Parcel in) {
        cpOrderInfo = in.readString();
        goodsName = in.readString();
        count = in.readInt();
        amount = in.readDouble();
        goodsID = in.readString();
        extrasParams = in.readString();
        userCurrency = in.readString();
        currency = in.readString();
        userMoney = in.readDouble();
    }

    /**
     * Numeric fields start at 0 and 0.0, and strings start at null.
     */
    public OrderInfo() {
    }

    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };

    public String getCpOrderInfo() {
        return cpOrderInfo;
    }

    public void setCpOrderInfo(String cpOrderInfo) {
        this.cpOrderInfo = cpOrderInfo;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getGoodsID() {
        return goodsID;
    }

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    public double getUserMoney() {
        return userMoney;
    }

    public void setUserMoney(double userMoney) {
        this.userMoney = userMoney;
    }

    public String getUserCurrency() {
        return userCurrency;
    }

    public void setUserCurrency(String userCurrency) {
        this.userCurrency = userCurrency;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not used; each value is written unconditionally, so a null string field is written
     * as null and restored as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cpOrderInfo);
        dest.writeString(goodsName);
        dest.writeInt(count);
        dest.writeDouble(amount);
        dest.writeString(goodsID);
        dest.writeString(extrasParams);
        dest.writeString(userCurrency);
        dest.writeString(currency);
        dest.writeDouble(userMoney);
    }
}
