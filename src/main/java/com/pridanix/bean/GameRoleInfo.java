/*
 * Holds a game character's server, name, level, VIP level, balance, party and user ids as strings,
 * and carries them between Android components as a Parcelable. writeToParcel writes the nine
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order. Adding, removing or reordering a field therefore means changing both methods
 * together. Callers fill an instance through the no-argument constructor and the setters.
 */
package com.pridanix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GameRoleInfo implements Parcelable {

    /**
     * 服务器id
     */
    String serverId;
    /**
     * 服务器名
     */
    String serverName;
    /**
     * 玩家role名字
     */
    String gameRoleName;
    /**
     * 玩家所在等级
     */
    String gameUserLevel;
    /**
     * 玩家vip等级
     */
    String vipLevel;
    /**
     * 玩家金币/元宝等虚拟币余额
     */
    String gameBalance;
    /**
     * 公会/宗门/宗族等信息
     */
    String partyName;
    /**
     * 用户ID
     */
    String uid;

    /**
     * Role id, the last field written and read, so it sits at the end of both the write and the
     * read sequence.
     */
    String gameRoleId;

    /**
     * Reads fields strictly in the order writeToParcel wrote them, because a Parcel carries no
     * field names and a mismatch would shift every later value into the wrong field; a null
     * written with writeString comes back as null.
     */
    protected GameRoleInfo(Parcel in) {
        serverId = in.readString();
        serverName = in.readString();
        gameRoleName = in.readString();
        gameUserLevel = in.readString();
        vipLevel = in.readString();
        gameBalance = in.readString();
        partyName = in.readString();
        uid = in.readString();
        gameRoleId = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild single instances and
     * arrays of this class from a Parcel.
     */
    public static final Creator<GameRoleInfo> CREATOR = new Creator<GameRoleInfo>() {
        @Override
        public GameRoleInfo createFromParcel(Parcel in) {
            return new GameRoleInfo(in);
        }

        @Override
        public GameRoleInfo[] newArray(int size) {
            return new GameRoleInfo[size];
        }
    };

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getGameRoleName() {
        return gameRoleName;
    }

    public void setGameRoleName(String gameRoleName) {
        this.gameRoleName = gameRoleName;
    }

    public String getGameUserLevel() {
        return gameUserLevel;
    }

    public void setGameUserLevel(String gameUserLevel) {
        this.gameUserLevel = gameUserLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getGameBalance() {
        return gameBalance;
    }

    public void setGameBalance(String gameBalance) {
        this.gameBalance = gameBalance;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGameRoleId() {
        return gameRoleId;
    }

    /**
     * Leaves every field null until its setter is called.
     */
    public GameRoleInfo(){

    }

    public void setGameRoleId(String gameRoleId) {
        this.gameRoleId = gameRoleId;
    }

    @Override
    public int describeContents() {
        // Zero because none of the fields is a file descriptor.
        return 0;
    }

        @Override
    public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(serverId);
            dest.writeString(serverName);
            dest.writeString(gameRoleName);
            dest.writeString(gameUserLevel);
            dest.writeString(vipLevel);
            dest.writeString(gameBalance);
            dest.writeString(partyName);
            dest.writeString(uid);
            dest.writeString(gameRoleId);

    }
}
