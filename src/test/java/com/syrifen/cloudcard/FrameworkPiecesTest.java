/*
 * Robolectric tests for framework and SDK code that runs from the app's start: city selection, the
 * launcher and crash handler, the scan tool, dex optimisation, config loading, dynamic release,
 * LBS location, geocoding and behaviour logging. The tests work on shared singletons such as
 * LauncherApplicationAgent, LoggerFactory, ShadowLog and the application's started-service queue.
 * Where a leftover from another test could satisfy a check, the test clears that state first.
 * Asynchronous effects are checked with Screens.waitFor against logs, preferences or views, and
 * nextScreen with open follows an activity the code started. BaojiGeocoder shadows Geocoder only
 * in the city list test.
 */
package com.syrifen.cloudcard;

import static com.syrifen.cloudcard.Screens.nextScreen;
import static com.syrifen.cloudcard.Screens.open;
import static com.syrifen.cloudcard.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.phone.mobilecommon.dynamicrelease.nebula.NebulaCenterOperator;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.common.lbs.LBSLocationRequest;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.quinox.ActivityLifecycleCallback;
import com.alipay.mobile.quinox.ExceptionHandler;
import com.alipay.mobile.quinox.LauncherActivity;
import com.alipay.mobile.quinox.classloader.DexOptServiceInToolsProcess;
import com.alipay.mobile.scan.as.tool.ToolsCaptureActivity;
import com.alipay.mobile.scan.ui.BaseScanFragment;
import com.alipay.mobilelbs.biz.core.LBSLocationRequestVerify;
import com.alipay.mobilelbs.biz.core.log.LBSBaseLocationLog;
import com.alipay.mobilelbs.biz.core.log.LBSLogManager;
import com.alipay.mobilelbs.biz.core.log.LBSOnceLocationWithGpsLog;
import com.alipay.mobilelbs.biz.core.model.LBSOnceLocationWithGpsParam;
import com.mpaas.commonbiz.R;
import com.mpaas.tinyapi.RequestEntity;
import com.mpaas.tinyapi.ResponseModel;
import com.mpaas.tinyapi.city.ChooseCityProcessor;
import com.mpaas.tinyapi.city.ChooseCityRequestModel;
import com.mpaas.tinyapi.city.ChooseCityResponseModel;
import com.mpaas.tinyapi.city.view.CitySelectActivity;
import com.syrifen.cloudcard.ui.AboutActivity;
import com.syrifen.cloudcard.ui.CityListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/** The framework and SDK pieces of the first commit, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkPiecesTest {
    @Test
    public void citySelectAnswersThePickedCity() throws Exception {
        ChooseCityRequestModel request = new ChooseCityRequestModel();
        // With the hot and located sections off, the list is built from just the cities JSON: 宝鸡
        // (610300) and 西安 (610100).
        request.showHotCities = false;
        request.showLocatedCity = false;
        request.cities = "[{\"adcode\":\"610300\",\"name\":\"宝鸡\",\"pinyin\":\"baoji\"},{\"adcode\":\"610100\",\"name\":\"西安\",\"pinyin\":\"xian\"}]";
        // The listener runs when a city is picked, and the AtomicReference carries its result back
        // to the test.
        final AtomicReference<ResponseModel> answer = new AtomicReference<>();
        // A plain set-up activity serves as the caller from which the processor starts
        // CitySelectActivity.
        android.app.Activity page = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ChooseCityProcessor.getInstance().process(page, new RequestEntity(request,
                new RequestEntity.ResponseListener() {
                    @Override
                    public void onResponse(ResponseModel response) {
                        answer.set(response);
                    }
                }));
        CitySelectActivity select = open(nextScreen(CitySelectActivity.class), CitySelectActivity.class);
        final ListView list = (ListView) select.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        // Clicks rows of item view type 2 in order, stopping at the first click that makes the
        // listener answer. The assertions expect that answer to be 宝鸡, the first city in the JSON,
        // marked as selected.
        for (int i = 0; i < adapter.getCount() && answer.get() == null; i++) {
            if (adapter.getItemViewType(i) == 2) {
                adapter.getView(i, null, list).performClick();
            }
        }
        ChooseCityResponseModel chosen = (ChooseCityResponseModel) answer.get();
        assertTrue(chosen.selected);
        assertEquals("宝鸡", chosen.city.name);
    }

    @Test
    public void startJoinsTheLifecycleCounterAndTheCrashHandler() {
        // The crash handler is expected to be installed already at application start, before any
        // activity is built.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        // Taking LauncherActivity through create, start and resume must make the lifecycle
        // callback report the app in the foreground.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertTrue(ActivityLifecycleCallback.isApplicationInForeground());
    }

    @Test
    public void toolsCaptureOpensTheScanUiAndGoesBack() {
        ToolsCaptureActivity tools = open(ToolsCaptureActivity.class);
        // The scan fragment must sit in its container with UI type ui_tool_qr, and the back view
        // must then finish the activity.
        Fragment scan = tools.getSupportFragmentManager().findFragmentById(com.alipay.mobile.scan.R.id.scan_frag_container);
        assertTrue(scan instanceof BaseScanFragment);
        assertEquals("ui_tool_qr", scan.getArguments().getString("key_ma_ui_type"));
        tools.findViewById(com.alipay.mobile.scan.R.id.rl_back).performClick();
        assertTrue(tools.isFinishing());
    }

    @Test
    public void dexOptServiceAsksForTheFullCompile() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Clearing the started-service queue makes getNextStartedService return the intent started
        // here, carrying fullCompile. The service is then built from that recorded intent and run.
        // Success is any log under the NougatPolicy tag.
        shadowOf(app).clearStartedServices();
        app.startService(new Intent(app, DexOptServiceInToolsProcess.class).putExtra("fullCompile", true));
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DexOptServiceInToolsProcess.class, started).create().startCommand(0, 1);
        waitFor(() -> ShadowLog.getLogsForTag("NougatPolicy").size() > 0);
    }

    @Test
    public void aConfigLoadCopiesTheHotpatchSettings() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Clearing the DynamicRelease preferences first makes the wait depend on this load writing
        // hotpatch_isforce. Reading it with default true means only a stored false passes.
        app.getSharedPreferences("DynamicRelease", Context.MODE_PRIVATE).edit().clear().commit();
        ((ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(ConfigService.class.getName())).loadConfig();
        waitFor(() -> app.getSharedPreferences("DynamicRelease", Context.MODE_PRIVATE).contains("hotpatch_isforce"));
        assertEquals(false, app.getSharedPreferences("DynamicRelease", Context.MODE_PRIVATE).getBoolean("hotpatch_isforce", true));
    }

    @Test
    public void dynamicReleaseAppHandsItsRequestToTheServiceAndEnds() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        MicroApplicationContext context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        Bundle params = new Bundle();
        params.putString("resId", "barcode");
        // Starting app 21000001 with resId barcode must start a service with action
        // action.dynamic.release.barcode and the same extra. Afterwards no app may be found under
        // that id.
        context.startApp(null, "21000001", params);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("action.dynamic.release.barcode", started.getAction());
        assertEquals("barcode", started.getStringExtra("resId"));
        assertEquals(null, context.findAppById("21000001"));
    }

    @Test
    public void goingToTheBackgroundAndBackReachesTheLbsReceiver() throws Exception {
        // ShadowLog is cleared so counting starts at zero. Pausing and stopping AboutActivity must
        // log once under LBSLocalReceiver with isLogin=false, since no one is logged in, and
        // restarting it must log a second time.
        ShadowLog.clear();
        ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class).setup();
        screen.pause().stop();
        waitFor(() -> ShadowLog.getLogsForTag("LBSLocalReceiver").size() == 1);
        assertEquals("isLogin=false", ShadowLog.getLogsForTag("LBSLocalReceiver").get(0).msg);
        screen.restart().resume();
        waitFor(() -> ShadowLog.getLogsForTag("LBSLocalReceiver").size() == 2);
    }

    /** A geocoder that places every point in 宝鸡市. */
    @Implements(Geocoder.class)
    public static class BaojiGeocoder {
        /**
         * Reports a geocoder as present, so code that checks isPresent goes on to call
         * getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores all three arguments and returns a single Address with only its locality set.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("宝鸡市");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = BaojiGeocoder.class)
    public void cityListShowsTheLocatedCityWhenALocationIsKnown() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Grants location permissions, enables GPS and sets a last known position, so the city
        // list can resolve a locality through BaojiGeocoder. The test passes once tv_gps_city
        // shows 宝鸡市.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(34.36);
        location.setLongitude(107.24);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
        waitFor(() -> "宝鸡市".equals(((TextView) cities.findViewById(com.syrifen.cloudcard.ui.R.id.tv_gps_city)).getText().toString()));
    }

    @Test
    public void locationRequestVerifyResetsAReGeoLevelOutOfRange() {
        LBSLocationRequest request = new LBSLocationRequest();
        // A reGeoLevel of 12 is reset to 4 while 11 is kept, which pins the boundary that
        // verifyRequestParam enforces.
        request.setReGeoLevel(12);
        LBSLocationRequestVerify.verifyRequestParam(request);
        assertEquals(4, request.getReGeoLevel());
        request.setReGeoLevel(11);
        LBSLocationRequestVerify.verifyRequestParam(request);
        assertEquals(11, request.getReGeoLevel());
    }

    @Test
    public void gpsParamLogsItsCacheTimeAsABehaviourEvent() throws Exception {
        LBSOnceLocationWithGpsParam param = new LBSOnceLocationWithGpsParam();
        param.mBizType = "bus";
        param.mCacheTime = 1500;
        param.isDiff = true;
        // initLocationLog on a GPS param yields an LBSOnceLocationWithGpsLog whose cache time is
        // the string "1500".
        LBSBaseLocationLog log = param.initLocationLog();
        assertEquals("1500", ((LBSOnceLocationWithGpsLog) log).mCacheTime);
        // printLog works asynchronously, so the test waits until the behaviour logger holds this
        // log's Behavor. Then isDiff=true must appear as is_diff "T", with seed id LBS_ACCURACY.
        LBSLogManager.printLog(log);
        waitFor(() -> LoggerFactory.getBehavorLogger().recentEvents().contains(log.mBehavor));
        assertEquals("T", log.mBehavor.getExtParams().get("is_diff"));
        assertEquals("LBS_ACCURACY", log.mBehavor.getSeedID());
    }

    @Test
    public void nebulaReleaseRequestLogsTheFailedGatewayCall() {
        NebulaCenterOperator operator = new NebulaCenterOperator(RuntimeEnvironment.getApplication());
        // The gateway call fails and rpcRequest returns null. The newest behaviour event must be
        // the DynamicRelease_RPC one, recording the Start|Fail step.
        assertEquals(null, operator.rpcRequest(java.util.Collections.singletonMap("20000001", "1.0.0")));
        java.util.List<Behavor> events = LoggerFactory.getBehavorLogger().recentEvents();
        Behavor last = events.get(events.size() - 1);
        assertEquals("DynamicRelease_RPC", last.getSeedID());
        assertTrue(last.toString().contains("Start|Fail"));
    }
}
