/*
 * Decides which screen the app opens at launch, waits for the rest of startup to finish, then
 * hands off to that screen and closes the launcher activity. preInit turns off a platform warning
 * through reflection before the framework runs. postInit records launch tracking, then checks once
 * a second until Install.isInit() is true. It then picks the welcome screen, the city list, the
 * home screen or an ad screen, using preferences keyed by this class's name. Those preferences
 * hold the first-launch flag, a rotating ad index and the set of active ad groups, which
 * getAdString keeps up to date. monitorLauncherTime reports the startup time on a background
 * thread.
 */
package com.syrifen.cloudcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.monitor.Performance;
import com.alipay.mobile.common.logging.api.monitor.PerformanceID;
import com.alipay.mobile.framework.LauncherActivityAgent;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.json.AppConfig;
import com.syrifen.cloudcard.api.table.AdPicData;
import com.syrifen.cloudcard.api.table.City;
import com.syrifen.cloudcard.biz.Install;
import com.syrifen.cloudcard.biz.rest.MyRestApplication;
import com.syrifen.cloudcard.ui.CityListActivity;
import com.syrifen.cloudcard.ui.HomeActivity;
import com.syrifen.cloudcard.ui.WelcomeActivity;
import com.syrifen.cloudcard.ui.activity.AdActivity;
import com.syrifen.trackerlib.Tracker;
import com.mpaas.mas.adapter.api.MPLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 欢迎页面
 */

public class MockLauncherActivityAgent extends LauncherActivityAgent {
    public static final String TAG = "ActivityAgent";
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that builds this
     * agent; the launch Runnable and its one-second retries all run there.
     */
    Handler handler = new Handler();

    /**
     * Disables the hidden-API warning before the framework's own preInit runs, so the flag is
     * already set when later startup code would show the dialog.
     */
    @Override
    public void preInit(Activity activity) {
        Log.d(TAG, "preInit");
        closeAndroidPDialog();
        super.preInit(activity);
    }

    @Override
    public void postInit(final Activity activity) {

        Log.d(TAG, "postInit");
        super.postInit(activity);
        MPLogger.reportClientLaunch();

        // Launch tracking is wrapped on its own, so a failure here is only logged and the delayed
        // routing below still gets scheduled.
        try {
            Log.i("启动", "=============");
            SharedPreferences mStorage = MyRestApplication.getInstance().getSharedPreferences();
            Tracker.getInstance().click("startUpTime", null);
            String uuid = mStorage.getString("userId", "");
            Tracker.getInstance().setUserId(uuid);
            // Wall-clock time of this launch, stored in the shared app preferences.
            mStorage.edit().putLong("startLong", System.currentTimeMillis()).apply();
        } catch (Exception e) {
            e.printStackTrace();
            com.syrifen.cloudcard.api.mpaas.Log.e("启动埋点错误", e);
        }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Install.initOK() is called near the end of
                    // MockLauncherApplicationAgent.postInit, so this waits for that setup before
                    // leaving the launcher.
                    if (Install.isInit()) {
                        Intent intent = null;
                        SharedPreferences sp = null;
                        String KEY = null;
                        try {
                            // Any value other than "test", "dev" or "production" gets the generic
                            // non-production toast; production shows nothing.
                            if (TextUtils.equals(API.getEvn(), "test")) {
                                Toast.makeText(activity, "测试环境", Toast.LENGTH_SHORT).show();
                            } else if (TextUtils.equals(API.getEvn(), "dev")) {
                                Toast.makeText(activity, "开发环境", Toast.LENGTH_SHORT).show();
                            } else if (!TextUtils.equals(API.getEvn(), "production")) {
                                Toast.makeText(activity, "非生产环境", Toast.LENGTH_SHORT).show();
                            }
                            // Private preferences named after this class hold first_v1, adIndex
                            // and groupIdSum, separate from the app-wide store read above.
                            sp = activity.getSharedPreferences(MockLauncherActivityAgent.class.getName(), Context.MODE_PRIVATE);
                            KEY = "first_v1";
                            // A missing key counts as a first launch, so a fresh install always
                            // goes to WelcomeActivity first; the flag is cleared only after a
                            // screen has been started.
                            boolean first = sp.getBoolean(KEY, true);
                            if (first) {
                                intent = new Intent(activity, WelcomeActivity.class);
                            } else {
                                // Location-city mode is the default and stays on when no AppConfig
                                // is available; only a config that turns it off switches to the
                                // config's default city.
                                boolean cl = true;
                                AppConfig appConfig = API.getInstance().getAppConfig(API.getApplicationContext());
                                if (appConfig != null) {
                                    cl = appConfig.isLocationCity();
                                    if (cl == false) {
                                        City city = new City();
                                        city.setCityCode(appConfig.getDefaultCityCode());
                                        city.setCityName(appConfig.getDefaultCityName());
                                        API.getRestApi().setCity(city);
                                    }
                                }
                                if (cl) { //使用定位城市
                                    // getAdString may reset adIndex to 0 when the active ad groups
                                    // change, so it must run before adIndex is read on the next
                                    // line.
                                    List<AdPicData> adString = getAdString(sp);
                                    int adIndex = sp.getInt("adIndex", 0);
                                    if (adString == null || adString.isEmpty()) { //没有广告页
                                        String cityCode = API.getRestApi().getCityCode();
                                        if (TextUtils.isEmpty(cityCode)) { //去定位城市
                                            intent = new Intent(activity, CityListActivity.class);
                                            intent.putExtra("FINISH_GO_HOME", true);
                                        } else {
                                            intent = new Intent(activity, HomeActivity.class);
                                        }
                                    } else {
                                        // If the ad list shrank below the stored index, the ad
                                        // screen still opens but gets empty URLs, and the index
                                        // wraps below.
                                        String pointUrl = "";
                                        String picUrl = "";
                                        //当广告页隐藏或者被删除时
                                        if (adIndex < adString.size()) {
                                            pointUrl = adString.get(adIndex).getPointToUrl();
                                            picUrl = adString.get(adIndex).getPicUrl();
                                        }
                                        intent = new Intent(activity, AdActivity.class);
                                        intent.putExtra("point_to_url", pointUrl);
                                        intent.putExtra("picUrl", picUrl);
                                        // Rotates through the ads one per launch: with 3 ads, an
                                        // index of 2 shows the third ad and stores 0 for the next
                                        // launch.
                                        adIndex++;
                                        if (adIndex >= adString.size()) {
                                            adIndex = 0;
                                        }
                                        sp.edit().putInt("adIndex", adIndex).apply();
                                    }
                                } else { //使用默认城市

                                    // Same ad rotation as the location branch, but with no ads it
                                    // goes straight home because a city has already been set from
                                    // the config.
                                    List<AdPicData> adString = getAdString(sp);
                                    int adIndex = sp.getInt("adIndex", 0);
                                    if (adString == null || adString.isEmpty()) { //没有广告页
                                        intent = new Intent(activity, HomeActivity.class);
                                    } else {
                                        //当广告页隐藏或者被删除时,防止越界
                                        String pointUrl = "";
                                        String picUrl = "";
                                        if (adIndex < adString.size()) {
                                            pointUrl = adString.get(adIndex).getPointToUrl();
                                            picUrl = adString.get(adIndex).getPicUrl();
                                        }
                                        intent = new Intent(activity, AdActivity.class);
                                        intent.putExtra("point_to_url", pointUrl);
                                        intent.putExtra("picUrl", picUrl);
                                        adIndex++;
                                        if (adIndex >= adString.size()) {
                                            adIndex = 0;
                                        }
                                        Log.d("adIndex====", "" + adIndex);
                                        sp.edit().putInt("adIndex", adIndex).apply();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception while choosing the screen falls back to the home
                            // screen.
                            intent = new Intent(activity, HomeActivity.class);
                        }
                        // The next screen is started before this activity finishes, so the app
                        // keeps a visible activity during the switch.
                        activity.startActivity(intent);
                        monitorLauncherTime(true, false, true, false);
                        activity.finish();
                        // Marks the welcome flow as done, so later launches use the ad/city logic.
                        sp.edit().putBoolean(KEY, false).apply();
                    } else {
                        // Not ready yet: check again in one second, with no upper limit on the
                        // number of retries.
                        handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
                    }

                }
            }, TimeUnit.SECONDS.toMillis(1));

    }


    /**
     * Suppresses the hidden API warning dialog via reflection.
     *
     * <p>Any reflection failure is caught and logged.
     */

    private void closeAndroidPDialog() {
        // Each reflection step has its own try, so a failure in this first step does not stop the
        // warning flag from being set below.
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Gets the current ActivityThread instance through its static accessor and sets its
        // mHiddenApiWarningShown field to true, so the warning counts as already shown.
        try {
            Class cl = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = cl.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = cl.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the ads whose time window contains now, sorted newest beginTime first, then by groupId
     * and sort ascending. As a side effect it records which groups are active and resets the
     * rotation when that set changes.
     */
    private List<AdPicData> getAdString(SharedPreferences sp) {
        long nowTime = System.currentTimeMillis();
        List<AdPicData> adString = null;
        try {
            // Both bounds are strict: an ad whose beginTime or endTime equals the current
            // millisecond is left out.
            adString = Install.getDatabaseHelper().getDao(AdPicData.class).queryBuilder()
                    .orderBy("beginTime", false).orderBy("groupId", true).orderBy("sort", true)
                    .where().gt("endTime", nowTime).and().lt("beginTime", nowTime).query();
            if (adString != null && !adString.isEmpty()) {
                if (com.mpaas.mpaasadapter.api.BuildConfig.DEBUG) {
                    for (int i = 0; i < adString.size(); i++) {
                        AdPicData data = adString.get(i);
                        com.syrifen.cloudcard.api.mpaas.Log.d("adPic====", data.getGroupId() + "," + data.getBeginTime()
                                + "," + data.getEndTime() + "," + data.getPicUrl() + "," + data.getPointToUrl()
                                + "," + data.getSort());
                    }
                }
                // Builds a string of distinct group ids in list order, for example groups 5, 5, 7
                // give "&5&7".
                String adGroupIds = "";
                for (int i = 0; i < adString.size(); i++) {
                    // Checking with a trailing "&" matches whole ids only, so "&12" plus "&" does
                    // not count as already containing group 1.
                    if (!(adGroupIds + "&").contains("&" + adString.get(i).getGroupId() + "&"))
                        adGroupIds += ("&" + adString.get(i).getGroupId());
                }
                String lastGroupIds = sp.getString("groupIdSum", "");
                // A different group set (new, removed or reordered groups) starts the rotation
                // again from the first ad.
                if (!adGroupIds.equals(lastGroupIds)) {
                    sp.edit().putInt("adIndex", 0).apply();
                }
                sp.edit().putString("groupIdSum", adGroupIds).apply();
            } else {
                // With no active ads the stored set becomes empty, so any later non-empty set
                // counts as a change and resets the index.
                sp.edit().putString("groupIdSum", "").apply();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Null when the query throws SQLException, which both callers treat the same as no ads.
        return adString;
    }

    /**
     * 启动耗时监控
     */
    public static void monitorLauncherTime(final boolean isFirstStartup,
                                           final boolean isUpgrade, final boolean coldStart, final boolean hasLaunchAD) {
        // Runs the metric on a new thread so the startup path is not delayed; the outer catch only
        // covers failures to create or start that thread.
        try {
            new Thread(new Runnable() {
                public void run() {
                    long currentTime = SystemClock.elapsedRealtime() ;
                    // If "performance_startup" was never stored, the default is the current time,
                    // so the reported duration is 0.
                    long startTime = PreferenceManager.getDefaultSharedPreferences(LauncherApplicationAgent.getInstance().getApplicationContext()).getLong("performance_startup", currentTime);
                    long useTime = currentTime - startTime;
                    Performance.Builder performanceBuilder = new Performance.Builder();
                    performanceBuilder.setSubType("time_startup");
                    performanceBuilder.setParam1(String.valueOf(useTime));
                    // Each flag is encoded inverted: true becomes "0" and false becomes "1"; the
                    // launcher's call (true, false, true, false) sends param2 0, isUpgrade "1",
                    // coldStart "0" and hasLaunchAD "1".
                    performanceBuilder.setParam2(String.valueOf(isFirstStartup ? 0 : 1));
                    performanceBuilder.setParam3("mpaas_monitor_launch_time");
                    //附加扩展参数
                    performanceBuilder.addExtParam("isUpgrade", isUpgrade ? "0" : "1");
                    performanceBuilder.addExtParam("coldStart",coldStart?"0":"1");
                    performanceBuilder.addExtParam("hasLaunchAD",hasLaunchAD?"0":"1");
                    performanceBuilder.addExtParam("gcSum", "0");

                    LoggerFactory.getMonitorLogger().performance(
                            PerformanceID.MONITORPOINT_PERFORMANCE, performanceBuilder.build());
                }
            }).start();
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().error(TAG, t);
        }
    }

}
