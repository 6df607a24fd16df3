/*
 * ORMLite table class for cities offered by the service: each field marked DatabaseField is a
 * column of City, and the database assigns the id on insert.
 */
package com.syrifen.cloudcard.api.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Date;

/**
 * A city the service runs in, from getCity.
 */
@DatabaseTable(tableName = "City")
public class City {
    /**
     * Row id, distinct from both sId and cityCode.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String attach;
    /**
     * Saved with ORMLite's default Date handling; null until set.
     */
    @DatabaseField
    private Date updateDate;
    /**
     * Stored in a column named sId; its accessors are getsId and setsId.
     */
    @DatabaseField
    private String sId;
    /**
     * Advertisement and AllAppData carry a column of the same name and type.
     */
    @DatabaseField
    private String cityCode;
    @DatabaseField
    private String cityName;
    @DatabaseField
    private String image;
    /**
     * Boxed, so a stored row may read null here.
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

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getsId() {
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getUse() {
        return use;
    }

    public void setUse(Integer use) {
        this.use = use;
    }
}
