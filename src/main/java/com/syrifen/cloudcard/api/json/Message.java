/*
 * Mutable holder for one announcement or message shown to the user, filled through setters.
 */
package com.syrifen.cloudcard.api.json;

/**
 * An announcement or message: its title, text, page and time.
 */
public class Message {
    /**
     * Text id of the message itself, with no database row id beside it.
     */
    private String id;
    private String title;
    private String msg;
    private String url;
    /**
     * A long timestamp, 0 until set; no conversion happens here, so its unit is whatever the
     * caller stores.
     */
    private long time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
