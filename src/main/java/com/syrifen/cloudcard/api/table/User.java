/*
 * ORMLite table class for users that have logged in: each field marked DatabaseField is a column
 * of User, the id is generated on insert, and Install's helper hands out its DAO through
 * getUserDao.
 */
package com.syrifen.cloudcard.api.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A user that has logged in on this device.
 */
@DatabaseTable(tableName = "User")
public class User {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String token;
    @DatabaseField
    private String avatar;
    @DatabaseField
    private String mobile;
    @DatabaseField
    private String userName;
    /**
     * Milliseconds since the epoch when set by updateTimestamp; setTimestamp stores whatever it is
     * given.
     */
    @DatabaseField
    private long timestamp;

    /**
     * ORMLite builds rows through a no-argument constructor and fills the fields afterwards.
     */
    public User() {
    }

    /**
     * Fills only userId and token; avatar, mobile and userName stay null and timestamp 0.
     */
    public User(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public int getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void updateTimestamp() {
        this.timestamp = System.currentTimeMillis();
    }
}
