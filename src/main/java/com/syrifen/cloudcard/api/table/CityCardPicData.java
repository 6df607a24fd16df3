/*
 * ORMLite table class for per-city card artwork: each field marked DatabaseField is a column of
 * CityCardPicData, and the id is generated on insert.
 */
package com.syrifen.cloudcard.api.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The card picture, logo and name of a city, from cityCardInfo.
 */
@DatabaseTable(tableName = "CityCardPicData")
public class CityCardPicData {
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * ORMLite takes the field name as the column name, so the table holds these snake_case names,
     * unlike cityCode in the other tables; the accessors keep them too, as in getCity_code.
     */
    @DatabaseField
    private String city_code;
    @DatabaseField
    private String card_pic;
    @DatabaseField
    private String city_logo;
    @DatabaseField
    private String card_name;

    public int getId() {
        return id;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getCard_pic() {
        return card_pic;
    }

    public void setCard_pic(String card_pic) {
        this.card_pic = card_pic;
    }

    public String getCity_logo() {
        return city_logo;
    }

    public void setCity_logo(String city_logo) {
        this.city_logo = city_logo;
    }

    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }
}
