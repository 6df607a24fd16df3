/*
 * ORMLite table class for launch ads: each field marked DatabaseField is a column of AdPicData,
 * and the row id is assigned by the database on insert.
 */
package com.syrifen.cloudcard.api.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A launch ad: shown between beginTime and endTime (ms), ordered by group and sort.
 */
@DatabaseTable(tableName = "AdPicData")
public class AdPicData {
    /**
     * Generated on create, so it has no setter and reads 0 until the row has been stored.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Plain numbers; no ordering or time window is applied in this class, so code reading the
     * table must filter by the times and sort by group and sort itself.
     */
    @DatabaseField
    private int groupId;
    @DatabaseField
    private long beginTime;
    @DatabaseField
    private long endTime;
    @DatabaseField
    private String picUrl;
    @DatabaseField
    private String pointToUrl;
    @DatabaseField
    private int sort;

    public int getId() {
        return id;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPointToUrl() {
        return pointToUrl;
    }

    public void setPointToUrl(String pointToUrl) {
        this.pointToUrl = pointToUrl;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
