/*
 * ORMLite table class for banner ads: each field marked DatabaseField is a column of
 * Advertisement, rows carry the user and city they belong to, and the id is generated on insert.
 */
package com.syrifen.cloudcard.api.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Date;

/**
 * A banner ad of a city, from getAdList.
 */
@DatabaseTable(tableName = "Advertisement")
public class Advertisement {
    /**
     * Database row id, separate from adId, which holds the ad's own id as text.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String cityCode;
    @DatabaseField
    private String tag;
    @DatabaseField
    private String adId;
    @DatabaseField
    private String image;
    @DatabaseField
    private String url;
    @DatabaseField
    private String type;
    /**
     * Boxed, so a stored row may read null here as well as a number.
     */
    @DatabaseField
    private Integer use;
    /**
     * Stored through ORMLite's default Date handling; null until set.
     */
    @DatabaseField
    private Date updateDate;

    public int getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getUse() {
        return use;
    }

    public void setUse(Integer use) {
        this.use = use;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Writes adId exactly as setAdId does.
     */
    public void seAdId(String adId) {
        this.adId = adId;
    }

    /**
     * A second setter for updateDate, the same as setUpdateDate; there is no separate updateTime
     * column.
     */
    public void setUpdateTime(Date updateTime) {
        this.updateDate = updateTime;
    }
}
