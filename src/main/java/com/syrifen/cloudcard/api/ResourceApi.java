/*
 * Declares lookups over locally held resource data: cities by name or code, app lists filtered by
 * an int type, a type string or a text, banners, hot items, messages, paged announcements and a
 * version string per section. The ten int constants are distinct values from 1 to 10 with no gaps,
 * and update takes an int array of codes.
 */
package com.syrifen.cloudcard.api;

import com.syrifen.cloudcard.api.json.App;
import com.syrifen.cloudcard.api.json.Banner;
import com.syrifen.cloudcard.api.json.HotItem;
import com.syrifen.cloudcard.api.json.Message;
import com.syrifen.cloudcard.api.table.City;

import java.util.List;

public interface ResourceApi {
    int  USER_INFO=1;
    int HOT_VIEW=2;
    int HOME_LIST=3;
    int APP_LIST=4;
    int MESSAGE_LIST=5;
    int AD_LIST=6;
    int APP_INFO=7;
    int CITY_LIST=8;
    int ALIPAY_UID=9;
    int NOTIC_LSIT=10;

    City getCityByName(String name);
    City getCityByCode(String code);

    List<App> getAppList(int type);
    List<App> getAppListByType(String appType);
    List<App> getAppListByText(String text);
    List<App> getTable();
    List<String> getAppTypeList();
    List<Banner> getBannerList();
    List<HotItem> getHotListView();
    List<Message> getMessage();
    /**
     * page and pageSize carry no bounds in the signature. The count below comes back as a boxed
     * Long, so unboxing a null result would throw NullPointerException.
     */
    List<Message> getGongGaoMsg(int page,int pageSize);
    Long getGongGaoMsgCount();


    void update(int[] codes);


    List<City> getCityList();

    String getBannerVersion();

    String getHotViewVersion();

    String getGonggaoVersion();

    String getAppViewVersion();
}
