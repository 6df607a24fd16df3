/*
 * ORMLite table class for a user's messages: each field marked DatabaseField is a column of
 * MessageData, the id is generated on insert, and Install's helper hands out its DAO through
 * getMessageDataDao.
 */
package com.syrifen.cloudcard.api.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Date;

/**
 * A message of a user, from messageList.
 */
@DatabaseTable(tableName = "MessageData")
public class MessageData {
    /**
     * Row id; messageId is the message's own id as text, and no unique constraint is declared on
     * it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String messageId;
    @DatabaseField
    private String title;
    @DatabaseField
    private String content;
    @DatabaseField
    private String messageType;
    /**
     * Named updateTime here, while the other tables call their Date column updateDate.
     */
    @DatabaseField
    private Date updateTime;
    /**
     * Boxed, so a stored row may read null.
     */
    @DatabaseField
    private Integer use;

    public int getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getUse() {
        return use;
    }

    public void setUse(Integer use) {
        this.use = use;
    }
}
