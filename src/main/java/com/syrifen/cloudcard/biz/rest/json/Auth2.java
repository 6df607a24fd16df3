/*
 * Holds the reply of the login and refresh endpoints: a code, a message and the tokens. The
 * snake_case names match the JSON keys.
 */
package com.syrifen.cloudcard.biz.rest.json;

/**
 * The login and refresh reply: a code, a message and the tokens.
 */
public class Auth2 {
    private String code;
    private String message;
    private String access_token;
    private String refresh_token;
    /**
     * This is a primitive long, so a missing expires_in reads as 0, not null.
     */
    private long expires_in;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }
}
