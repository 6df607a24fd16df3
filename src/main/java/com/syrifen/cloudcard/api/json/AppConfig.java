/*
 * Holds app settings as a mutable bean: a mode string, a boolean flag for the location city, a
 * default city code and name, and three further strings. Each is exposed by a plain getter and
 * setter that store and return the value with no checks.
 */
package com.syrifen.cloudcard.api.json;

public class AppConfig {
    private String appMode;
    /**
     * A primitive boolean, so it reads false until set, while every String field reads null until
     * set. Its getter uses the is-prefix bean form, isLocationCity.
     */
    private boolean locationCity;
    /**
     * Code and name are separate fields with no link enforced, so setting one leaves the other
     * unchanged.
     */
    private String defaultCityCode;
    private String defaultCityName;
    private String cardPic;
    private String cardLogo;
    private String gongGaoLogo;


    public String getGongGaoLogo() {
        return gongGaoLogo;
    }

    public void setGongGaoLogo(String gongGaoLogo) {
        this.gongGaoLogo = gongGaoLogo;
    }

    public String getAppMode() {
        return appMode;
    }

    public void setAppMode(String appMode) {
        this.appMode = appMode;
    }


    public boolean isLocationCity() {
        return locationCity;
    }

    public void setLocationCity(boolean locationCity) {
        this.locationCity = locationCity;
    }

    public String getDefaultCityCode() {
        return defaultCityCode;
    }

    public void setDefaultCityCode(String defaultCityCode) {
        this.defaultCityCode = defaultCityCode;
    }

    public String getDefaultCityName() {
        return defaultCityName;
    }

    public void setDefaultCityName(String defaultCityName) {
        this.defaultCityName = defaultCityName;
    }

    public String getCardPic() {
        return cardPic;
    }

    public void setCardPic(String cardPic) {
        this.cardPic = cardPic;
    }

    public String getCardLogo() {
        return cardLogo;
    }

    public void setCardLogo(String cardLogo) {
        this.cardLogo = cardLogo;
    }
}
