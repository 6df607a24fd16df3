/*
 * Robolectric tests for the routes the app takes from LauncherActivity: first start through
 * welcome and city list to home, later starts to home with or without a launch ad, a default city
 * from the app config, and the QR button when logged out. setUp starts the local backend, deletes
 * stored ad pictures and clears API's mAppConfig by reflection, so each test starts with no stored
 * ad and no config unless it adds them. usedBefore marks the app as already used. nextScreen and
 * open then follow each started intent in turn.
 */
package com.syrifen.cloudcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.syrifen.cloudcard.Screens.nextScreen;
import static com.syrifen.cloudcard.Screens.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.mobile.quinox.LauncherActivity;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.ResourceApi;
import com.syrifen.cloudcard.api.json.AppConfig;
import com.syrifen.cloudcard.api.table.AdPicData;
import com.syrifen.cloudcard.api.table.City;
import com.syrifen.cloudcard.biz.Install;
import com.syrifen.cloudcard.ui.CityListActivity;
import com.syrifen.cloudcard.ui.HomeActivity;
import com.syrifen.cloudcard.ui.LoginActivity;
import com.syrifen.cloudcard.ui.R;
import com.syrifen.cloudcard.ui.WelcomeActivity;
import com.syrifen.cloudcard.ui.activity.AdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** The launch routes, from the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRoutesTest {
    @Before
    public void setUp() throws Exception {
        Backend.start(18080);
        Install.getDatabaseHelper().getDao(AdPicData.class).deleteBuilder().delete();
        field(API.getInstance(), "mAppConfig", null);
    }

    /**
     * Sets a field declared on target's own runtime class. getDeclaredField does not search
     * superclasses, so a field declared on a parent class would throw NoSuchFieldException.
     */
    private static void field(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    private static void launch() {
        // Takes LauncherActivity through create, start and resume, which is what starts the app's
        // routing.
        Robolectric.buildActivity(LauncherActivity.class).setup();
    }

    private static void usedBefore(Context context) {
        // Stores first_v1=false in the preferences named after MockLauncherActivityAgent. commit
        // writes synchronously, so the launcher reads the value on its next start.
        context.getSharedPreferences(MockLauncherActivityAgent.class.getName(), Context.MODE_PRIVATE)
                .edit().putBoolean("first_v1", false).commit();
    }

    @Test
    public void firstStartGoesThroughWelcomeAndCityListToHome() throws Exception {
        API.getRestApi().setLogout();
        launch();
        WelcomeActivity welcome = open(nextScreen(), WelcomeActivity.class);
        welcome.findViewById(R.id.bt_skip).performClick();
        Intent toCities = nextScreen();
        CityListActivity cities = open(toCities, CityListActivity.class);
        ViewGroup list = (ViewGroup) cities.findViewById(R.id.layout_city);
        View baoji = null;
        Screens.waitFor(() -> list.getChildCount() > 0);
        // Rows are matched by the City object in their tag rather than by text, and one of them
        // must have code 610300.
        for (int c = 0; c < list.getChildCount(); c++) {
            if ("610300".equals(((City) list.getChildAt(c).getTag()).getCityCode())) {
                baoji = list.getChildAt(c);
            }
        }
        assertNotNull(baoji);
        baoji.performClick();
        HomeActivity home = open(nextScreen(), HomeActivity.class);
        assertEquals("宝鸡", ((TextView) home.findViewById(R.id.tv_city)).getText().toString());
    }

    @Test
    public void homeRecreatedKeepsOneFragmentEachTab() {
        Screens.chooseCity("610300");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().recreate().get();
        // Recreating must not duplicate fragments: exactly two in fl_container means one per tab.
        assertEquals(2, home.getFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.fl_container).count());
    }

    @Test
    public void laterStartWithCityOpensHome() throws Exception {
        usedBefore(RuntimeEnvironment.getApplication());
        Screens.chooseCity("610300");
        launch();
        homeAfterAnyAd();
    }

    /** Home opens, after the launch ad when one is active (other tests' syncs may store one). */
    private static void homeAfterAnyAd() throws Exception {
        // Other tests' syncs may leave an active ad. If the next screen is AdActivity, idling the
        // main looper 5 s lets its countdown end before Home is expected.
        Intent next = nextScreen();
        if (AdActivity.class.getName().equals(next.getComponent().getClassName())) {
            open(next, AdActivity.class);
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            next = nextScreen();
        }
        open(next, HomeActivity.class);
    }

    @Test
    public void activeLaunchAdCountsDownToHome() throws Exception {
        usedBefore(RuntimeEnvironment.getApplication());
        // Syncs cities and ads first so an active launch ad exists, then sets city 610300 so the
        // launch skips the city list.
        API.getResourceApi().update(new int[]{ResourceApi.CITY_LIST, ResourceApi.AD_LIST});
        API.getRestApi().setCity(API.getResourceApi().getCityByCode("610300"));
        launch();
        open(nextScreen(), AdActivity.class);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        open(nextScreen(), HomeActivity.class);
    }

    @Test
    public void defaultCityConfigSetsTheCityAndOpensHome() throws Exception {
        usedBefore(RuntimeEnvironment.getApplication());
        // With no city set and location turned off, the config's default code 610100 must become
        // the current city.
        API.getRestApi().setCity((City) null);
        AppConfig config = new AppConfig();
        config.setLocationCity(false);
        config.setDefaultCityCode("610100");
        config.setDefaultCityName("西安");
        field(API.getInstance(), "mAppConfig", config);
        launch();
        homeAfterAnyAd();
        assertEquals("610100", API.getRestApi().getCityCode());
    }

    @Test
    public void qrButtonLoggedOutOpensLogin() throws Exception {
        API.getRestApi().setLogout();
        // An empty City counts as a chosen city, so HomeActivity opens. Logged out, the QR button
        // must lead to LoginActivity.
        API.getRestApi().setCity(new City());
        HomeActivity home = Screens.open(HomeActivity.class);
        home.findViewById(R.id.qr_button).performClick();
        open(nextScreen(), LoginActivity.class);
    }
}
