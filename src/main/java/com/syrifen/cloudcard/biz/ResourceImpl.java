/*
 * Keeps a local copy of server data in ORMLite tables and reads it back. update calls the REST
 * client once per requested code, and saveLaunchAds stores the launch ads from one of those calls.
 * The getters query the tables through dao and turn rows into App, Banner, HotItem, Message or
 * City objects. Most queries go through inCity, so their results depend on the city code the REST
 * client holds at the moment of the call. SQL errors are logged and turned into an empty list,
 * null or zero instead of being thrown, and the version getters reduce a row set to a short string
 * that callers can compare.
 */
package com.syrifen.cloudcard.biz;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.Constants;
import com.syrifen.cloudcard.api.ResourceApi;
import com.syrifen.cloudcard.api.RestApi;
import com.syrifen.cloudcard.api.json.App;
import com.syrifen.cloudcard.api.json.Banner;
import com.syrifen.cloudcard.api.json.HotItem;
import com.syrifen.cloudcard.api.json.Message;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.api.table.AdPicData;
import com.syrifen.cloudcard.api.table.Advertisement;
import com.syrifen.cloudcard.api.table.AllAppData;
import com.syrifen.cloudcard.api.table.AppConfigData;
import com.syrifen.cloudcard.api.table.City;
import com.syrifen.cloudcard.api.table.MessageData;
import com.syrifen.cloudcard.api.table.NoticeData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's resources: update runs the REST syncs that fill the tables, and the getters read
 * them for the current city and user.
 */
public class ResourceImpl implements ResourceApi {
    private static final String TAG = "ResourceImpl";

    /**
     * Gets the DAO for a table class from the helper that Install provides. Every query in this
     * class goes through it, so that helper must be ready before any getter runs.
     */
    private static <T> Dao<T, Integer> dao(Class<T> table) throws SQLException {
        return Install.getDatabaseHelper().getDao(table);
    }

    /** Rows of the current city; with no city chosen, the rows that have none. */
    private static <T> Where<T, Integer> inCity(Where<T, Integer> where) throws SQLException {
        // The city is read on every call, so the same query can return different rows after the
        // user switches city.
        String city = API.getRestApi().getCityCode();
        // SelectArg binds the code as a query parameter and does not paste it into the SQL. The
        // same Where comes back so callers can keep chaining. Callers must pass a Where that is
        // ready for a new clause: either fresh or right after and().
        return city == null ? where.isNull("cityCode") : where.eq("cityCode", new SelectArg(city));
    }

    @Override
    public void update(int[] codes) {
        RestApi rest = API.getRestApi();
        // Codes run in the order given, and a repeated code syncs again.
        for (int code : codes) {
            // Each code has its own try, so a failing sync is logged and the remaining codes still
            // run.
            try {
                switch (code) {
                    case USER_INFO:
                        rest.getuserinfo(null);
                        break;
                    case HOT_VIEW:
                        rest.getTabs();
                        break;
                    case HOME_LIST:
                        rest.getModules(null);
                        break;
                    case APP_LIST:
                        // APP_LIST runs two syncs in a row. If the first one throws, the second is
                        // skipped for this call.
                        rest.getAllModules(null);
                        rest.getAppSearch(null);
                        break;
                    case MESSAGE_LIST:
                        rest.messageList(null);
                        break;
                    case AD_LIST:
                        rest.getAdList(null);
                        // The launch ads arrive as a return value and are stored here, not inside
                        // the REST call. If getAdList throws, appLaunch is never called.
                        saveLaunchAds(rest.appLaunch(null));
                        break;
                    case APP_INFO:
                        rest.getAppInfo(null);
                        break;
                    case CITY_LIST:
                        rest.getCity(null);
                        break;
                    case ALIPAY_UID:
                        rest.getAlipayUuid(true);
                        break;
                    case NOTIC_LSIT:
                        rest.getAnnouncements(1, 100, null, true);
                        break;
                    default:
                        // An unknown code is only logged as a warning and does not stop the loop.
                        Log.w(TAG, "unknown update " + code);
                }
            } catch (Exception e) {
                // The catch takes any Exception, so runtime failures inside a sync are contained
                // the same way.
                Log.e(TAG, "update " + code, e);
            }
        }
    }

    /** A new launch ad list replaces the stored one; null means it did not change. */
    private void saveLaunchAds(JSONArray ads) throws SQLException {
        // Null keeps the stored ads. An empty array goes on and empties the table.
        if (ads == null) {
            return;
        }
        Dao<AdPicData, Integer> dao = dao(AdPicData.class);
        // Deleting every row first makes the table hold exactly the new list and nothing from
        // earlier syncs.
        dao.deleteBuilder().delete();
        for (int i = 0; i < ads.size(); i++) {
            JSONObject jo = ads.getJSONObject(i);
            AdPicData item = new AdPicData();
            // fastjson's getIntValue and getLongValue return 0 for a missing key, so an ad with no
            // times or sort is stored with 0.
            item.setGroupId(jo.getIntValue("groupId"));
            item.setBeginTime(jo.getLongValue("beginTime"));
            item.setEndTime(jo.getLongValue("endTime"));
            item.setPicUrl(jo.getString("picUrl"));
            item.setPointToUrl(jo.getString("pointToUrl"));
            item.setSort(jo.getIntValue("sort"));
            dao.create(item);
        }
    }

    @Override
    public City getCityByName(String name) {
        return firstCity("cityName", name);
    }

    @Override
    public City getCityByCode(String code) {
        return firstCity("cityCode", code);
    }

    /**
     * Both city lookups share this method. The column name comes only from the two literals above,
     * and the value is bound with SelectArg.
     */
    private City firstCity(String column, String value) {
        try {
            // queryForFirst returns null when no row matches. No order is set, so if several rows
            // match, whichever row the database yields first is returned.
            return dao(City.class).queryBuilder().where().eq(column, new SelectArg(value)).queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    @Override
    public List<City> getCityList() {
        try {
            // Cities come in ascending id order. On error the caller gets an empty, immutable
            // list.
            return dao(City.class).queryBuilder().orderBy("id", true).query();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return Collections.emptyList();
        }
    }

    /**
     * Both app tables go through this method, so their desc column always becomes the App's name.
     */
    private static App toApp(String appId, String name, String type, String url, String image) {
        App app = new App(appId, type);
        app.setName(name);
        app.setUrl(url);
        app.setImageUrl(image);
        return app;
    }

    /**
     * Reads AllAppData for the current city, sorted by sort, in one of three modes. A null
     * moduleType takes every module. With exclude true, moduleType and the search module are
     * dropped. With exclude false, only moduleType is kept. A non-null text also filters desc. For
     * example, getAppList for a non-home type calls (APP_TABLE, true, null).
     */
    private List<App> allApps(String moduleType, boolean exclude, String text) {
        List<App> apps = new ArrayList<>();
        try {
            QueryBuilder<AllAppData, Integer> builder = dao(AllAppData.class).queryBuilder().orderBy("sort", true);
            Where<AllAppData, Integer> where = inCity(builder.where());
            if (moduleType != null) {
                if (exclude) {
                    where.and().ne("moduleType", moduleType).and().ne("moduleType", Constants.APP_SEARCH);
                } else {
                    where.and().eq("moduleType", new SelectArg(moduleType));
                }
            }
            // The % on both sides makes LIKE match text anywhere in desc. For example, "bus"
            // matches "city bus card".
            if (text != null) {
                where.and().like("desc", new SelectArg("%" + text + "%"));
            }
            // Rows are deduplicated by appId plus url only in text searches. For example, two rows
            // with appId A and url U give one App when text is set and two otherwise.
            List<String> seen = new ArrayList<>();
            for (AllAppData item : builder.query()) {
                String key = item.getAppId() + "|" + item.getUrl();
                if (text != null && seen.contains(key)) {
                    continue;
                }
                seen.add(key);
                apps.add(toApp(item.getAppId(), item.getDesc(), item.getType(), item.getUrl(), item.getImage()));
            }
        } catch (SQLException e) {
            // The query runs before any App is built, so an error here returns an empty list.
            Log.e(TAG, e);
        }
        return apps;
    }

    @Override
    public List<App> getAppList(int type) {
        // Only ACTIVITY_HOME reads the config table. Every other type gets all modules except the
        // table and search ones.
        if (type != Constants.ACTIVITY_HOME) {
            return allApps(Constants.APP_TABLE, true, null);
        }
        List<App> apps = new ArrayList<>();
        try {
            // The chain sets moduleType = APP_PUBLIC and ends with and(). inCity then completes
            // that AND with the city clause.
            for (AppConfigData item : inCity(dao(AppConfigData.class).queryBuilder().orderBy("sort", true).where()
                    .eq("moduleType", Constants.APP_PUBLIC).and()).query()) {
                apps.add(toApp(item.getAppId(), item.getDesc(), item.getType(), item.getUrl(), item.getImage()));
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return apps;
    }

    @Override
    public List<App> getAppListByType(String appType) {
        return allApps(appType, false, null);
    }

    @Override
    public List<App> getAppListByText(String text) {
        return allApps(null, false, text);
    }

    @Override
    public List<App> getTable() {
        // These are the table module's rows by themselves. getHotListView and getHotViewVersion
        // read the same rows.
        return allApps(Constants.APP_TABLE, false, null);
    }

    @Override
    public List<String> getAppTypeList() {
        // Types keep the order in which they first appear by sort. Repeats, the table module and
        // the search module are skipped. A null module type can be added once, because
        // equals(null) is false.
        List<String> types = new ArrayList<>();
        for (AllAppData item : allAppData()) {
            String type = item.getModuleType();
            if (!types.contains(type) && !Constants.APP_TABLE.equals(type) && !Constants.APP_SEARCH.equals(type)) {
                types.add(type);
            }
        }
        return types;
    }

    private List<AllAppData> allAppData() {
        try {
            // Returns every module of the current city, sorted by sort, or an empty list on error.
            return inCity(dao(AllAppData.class).queryBuilder().orderBy("sort", true).where()).query();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return Collections.emptyList();
        }
    }

    @Override
    public List<Banner> getBannerList() {
        List<Banner> banners = new ArrayList<>();
        // Only the image and link of each ad reach the Banner.
        for (Advertisement ad : advertisements()) {
            Banner banner = new Banner();
            banner.setImageUrl(ad.getImage());
            banner.setUrl(ad.getUrl());
            banners.add(banner);
        }
        return banners;
    }

    private List<Advertisement> advertisements() {
        try {
            // Returns ads of the current city whose use column equals Constants.USE, lowest id
            // first.
            return inCity(dao(Advertisement.class).queryBuilder().orderBy("id", true).where()
                    .eq("use", Constants.USE).and()).query();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return Collections.emptyList();
        }
    }

    @Override
    public List<HotItem> getHotListView() {
        List<HotItem> items = new ArrayList<>();
        // Copies each App of the table module into a HotItem, field by field.
        for (App app : getTable()) {
            HotItem item = new HotItem();
            item.setAppId(app.getAppId());
            item.setName(app.getName());
            item.setType(app.getType());
            item.setUrl(app.getUrl());
            item.setImageUrl(app.getImageUrl());
            items.add(item);
        }
        return items;
    }

    @Override
    public List<Message> getMessage() {
        List<Message> messages = new ArrayList<>();
        try {
            // Messages are filtered by user, not city. Rows must match the REST client's user id
            // and the USE flag, and come newest updateTime first.
            for (MessageData item : dao(MessageData.class).queryBuilder().orderBy("updateTime", false).where()
                    .eq("userId", new SelectArg(API.getRestApi().getUserId())).and().eq("use", Constants.USE).query()) {
                Message message = new Message();
                message.setId(item.getMessageId());
                message.setTitle(item.getTitle());
                message.setMsg(item.getContent());
                // A null time becomes 0, so such messages carry epoch zero.
                message.setTime(item.getUpdateTime() == null ? 0 : item.getUpdateTime().getTime());
                messages.add(message);
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return messages;
    }

    /**
     * Builds a fresh builder on every call, so the ordering and paging added by one caller don't
     * carry over to another. The list, the count and the version all see the same notice rows.
     */
    private QueryBuilder<NoticeData, Integer> notices() throws SQLException {
        QueryBuilder<NoticeData, Integer> builder = dao(NoticeData.class).queryBuilder();
        inCity(builder.where().eq("moduleType", Constants.APP_NOTICE).and());
        return builder;
    }

    @Override
    public List<Message> getGongGaoMsg(int page, int pageSize) {
        List<Message> messages = new ArrayList<>();
        try {
            // Pages start at 1, and anything below 1 counts as 1. The cast to long before
            // multiplying keeps page times pageSize from overflowing int. For example, page 3 with
            // pageSize 20 gives offset 40 and limit 20, which is rows 41–60 ordered by createDate,
            // then id, both descending.
            QueryBuilder<NoticeData, Integer> builder = notices().orderBy("createDate", false).orderBy("id", false)
                    .offset((long) (Math.max(page, 1) - 1) * pageSize).limit((long) pageSize);
            for (NoticeData item : builder.query()) {
                Message message = new Message();
                // The notice's appId serves as its id, and desc fills both the title and the body.
                message.setId(item.getAppId());
                message.setTitle(item.getDesc());
                message.setMsg(item.getDesc());
                message.setUrl(item.getUrl());
                message.setTime(item.getCreateDate() == null ? 0 : item.getCreateDate().getTime());
                messages.add(message);
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return messages;
    }

    @Override
    public Long getGongGaoMsgCount() {
        try {
            // Counts the same rows the list pages through, and returns 0 on error.
            return notices().countOf();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0L;
        }
    }

    /** A version that changes whenever the rows change: their count and newest update. */
    private static String version(List<?> rows, long newest) {
        // For example, 3 rows whose newest update is 5000 ms give "3:5000", and no rows give
        // "0:0".
        return rows.size() + ":" + newest;
    }

    @Override
    public String getBannerVersion() {
        // advertisements() swallows its own errors, so this version is never null; a failed read
        // gives "0:0".
        List<Advertisement> ads = advertisements();
        long newest = 0;
        for (Advertisement ad : ads) {
            newest = Math.max(newest, ad.getUpdateDate() == null ? 0 : ad.getUpdateDate().getTime());
        }
        return version(ads, newest);
    }

    @Override
    public String getHotViewVersion() {
        return appVersion(Constants.APP_TABLE);
    }

    /**
     * A null moduleType counts every module; the only caller here passes APP_TABLE. Rows with a
     * null updateDate count as 0 toward the newest time.
     */
    private String appVersion(String moduleType) {
        List<AllAppData> rows = new ArrayList<>();
        long newest = 0;
        for (AllAppData item : allAppData()) {
            if (moduleType == null || moduleType.equals(item.getModuleType())) {
                rows.add(item);
                newest = Math.max(newest, item.getUpdateDate() == null ? 0 : item.getUpdateDate().getTime());
            }
        }
        return version(rows, newest);
    }

    @Override
    public String getGonggaoVersion() {
        try {
            // Unlike the banner and hot view versions, this one returns null on error.
            List<NoticeData> rows = notices().query();
            long newest = 0;
            for (NoticeData item : rows) {
                newest = Math.max(newest, item.getUpdateDate() == null ? 0 : item.getUpdateDate().getTime());
            }
            return version(rows, newest);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    @Override
    public String getAppViewVersion() {
        try {
            // Counts every AppConfigData row of the city, not only the APP_PUBLIC rows that
            // getAppList shows.
            List<AppConfigData> rows = inCity(dao(AppConfigData.class).queryBuilder().where()).query();
            long newest = 0;
            for (AppConfigData item : rows) {
                newest = Math.max(newest, item.getUpdateDate() == null ? 0 : item.getUpdateDate().getTime());
            }
            return version(rows, newest);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }
}
