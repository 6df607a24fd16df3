/*
 * Holds a theme as a mutable bean of 30 String fields, each with one getter and one setter that
 * store and return the value unchanged. Nothing converts a value to a colour or any other type, so
 * whatever format a value has is left to the code that reads it. Unset fields stay null and their
 * getters return null. Several fields differ only by a selected suffix (my/myselected,
 * finance/financeselected, homepage/homepageselected, shangquan/shangquanselected). Each is stored
 * independently and no link between them is enforced.
 */
package com.syrifen.cloudcard.api.json;

public class AppTheme {
    private String appColor;
    /**
     * appText1Color to appText3Color are three independent fields, not a list. A fourth would need
     * its own field plus a getter and setter pair.
     */
    private String appText1Color;
    private String appText2Color;
    private String appText3Color;

    private String appTitleColor;
    private String appButtonColor;
    /**
     * Names such as this one are kept exactly as written. A mapper that binds by property name
     * needs input keys spelled chengchemabeijing, homegengduo and so on, so renaming a field's
     * accessors changes the key it binds.
     */
    private String chengchemabeijing;
    private String homegengduo;

    private String homehujin;
    private String myselected;
    private String chongzhi;

    /**
     * The only field starting with two capitals. Its accessors are getNFCchongzhi and
     * setNFCchongzhi, and its naming differs from the lower-case start of every other field.
     */
    private String NFCchongzhi;
    private String finance;
    private String homepage;

    private String notice;
    private String financeselected;

    private String homepageselected;
    private String homedianzika;
    private String my;

    private String onecardsolution;
    private String gonggao;
    private String homepay;

    private String shangquan;
    private String homebackground;
    private String homeyikatong;

    /**
     * Independent of AppConfig's defaultCityName: the two classes share the field name, but
     * nothing in either class copies one value into the other.
     */
    private String defaultCityName;
    private String shangquanselected;
    private String homebranch;

    private String homeyouhui;
    private String appSearchBarColor;

    public String getAppColor() {
        return appColor;
    }

    public void setAppColor(String appColor) {
        this.appColor = appColor;
    }

    public String getAppText1Color() {
        return appText1Color;
    }

    public void setAppText1Color(String appText1Color) {
        this.appText1Color = appText1Color;
    }

    public String getAppText2Color() {
        return appText2Color;
    }

    public void setAppText2Color(String appText2Color) {
        this.appText2Color = appText2Color;
    }

    public String getAppText3Color() {
        return appText3Color;
    }

    public void setAppText3Color(String appText3Color) {
        this.appText3Color = appText3Color;
    }

    public String getAppTitleColor() {
        return appTitleColor;
    }

    public void setAppTitleColor(String appTitleColor) {
        this.appTitleColor = appTitleColor;
    }

    public String getAppButtonColor() {
        return appButtonColor;
    }

    public void setAppButtonColor(String appButtonColor) {
        this.appButtonColor = appButtonColor;
    }

    public String getChengchemabeijing() {
        return chengchemabeijing;
    }

    public void setChengchemabeijing(String chengchemabeijing) {
        this.chengchemabeijing = chengchemabeijing;
    }

    public String getHomedianzika() {
        return homedianzika;
    }

    public void setHomedianzika(String homedianzika) {
        this.homedianzika = homedianzika;
    }

    public String getMy() {
        return my;
    }

    public void setMy(String my) {
        this.my = my;
    }

    public String getChongzhi() {
        return chongzhi;
    }

    public void setChongzhi(String chongzhi) {
        this.chongzhi = chongzhi;
    }

    public String getHomegengduo() {
        return homegengduo;
    }

    public void setHomegengduo(String homegengduo) {
        this.homegengduo = homegengduo;
    }

    public String getMyselected() {
        return myselected;
    }

    public void setMyselected(String myselected) {
        this.myselected = myselected;
    }

    public String getHomehujin() {
        return homehujin;
    }

    public void setHomehujin(String homehujin) {
        this.homehujin = homehujin;
    }

    /**
     * Under java.beans.Introspector rules, the property name derived from this getter stays
     * NFCchongzhi, because the first two letters after get are both upper case and so are not
     * lower-cased.
     */
    public String getNFCchongzhi() {
        return NFCchongzhi;
    }

    public void setNFCchongzhi(String NFCchongzhi) {
        this.NFCchongzhi = NFCchongzhi;
    }

    public String getFinance() {
        return finance;
    }

    public void setFinance(String finance) {
        this.finance = finance;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getFinanceselected() {
        return financeselected;
    }

    public void setFinanceselected(String financeselected) {
        this.financeselected = financeselected;
    }

    public String getHomepageselected() {
        return homepageselected;
    }

    public void setHomepageselected(String homepageselected) {
        this.homepageselected = homepageselected;
    }

    public String getOnecardsolution() {
        return onecardsolution;
    }

    public void setOnecardsolution(String onecardsolution) {
        this.onecardsolution = onecardsolution;
    }

    public String getGonggao() {
        return gonggao;
    }

    public void setGonggao(String gonggao) {
        this.gonggao = gonggao;
    }

    public String getHomepay() {
        return homepay;
    }

    public void setHomepay(String homepay) {
        this.homepay = homepay;
    }

    public String getShangquan() {
        return shangquan;
    }

    public void setShangquan(String shangquan) {
        this.shangquan = shangquan;
    }

    public String getHomebackground() {
        return homebackground;
    }

    public void setHomebackground(String homebackground) {
        this.homebackground = homebackground;
    }

    public String getHomeyikatong() {
        return homeyikatong;
    }

    public void setHomeyikatong(String homeyikatong) {
        this.homeyikatong = homeyikatong;
    }

    public String getShangquanselected() {
        return shangquanselected;
    }

    public void setShangquanselected(String shangquanselected) {
        this.shangquanselected = shangquanselected;
    }

    public String getHomebranch() {
        return homebranch;
    }

    public void setHomebranch(String homebranch) {
        this.homebranch = homebranch;
    }

    public String getHomeyouhui() {
        return homeyouhui;
    }

    public void setHomeyouhui(String homeyouhui) {
        this.homeyouhui = homeyouhui;
    }

    public String getAppSearchBarColor() {
        return appSearchBarColor;
    }

    public void setAppSearchBarColor(String appSearchBarColor) {
        this.appSearchBarColor = appSearchBarColor;
    }

    /**
     * Declared last among the accessors, though its field sits in the middle of the list. A
     * reflection-based mapper matches accessors to properties by name, so declaration order does
     * not affect which value is bound.
     */
    public String getDefaultCityName() {
        return defaultCityName;
    }

    public void setDefaultCityName(String defaultCityName) {
        this.defaultCityName = defaultCityName;
    }
}
