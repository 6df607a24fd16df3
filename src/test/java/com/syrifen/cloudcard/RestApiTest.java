/*
 * Drives the shared REST and resource clients against the test backend on port 18080. It covers
 * SMS login, rejected logins, loading cities, apps and notices, and the launch ad. Results are
 * read back from the clients and from the app's database through its DAOs.
 */
package com.syrifen.cloudcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.ResourceApi;
import com.syrifen.cloudcard.api.RestApi;
import com.syrifen.cloudcard.api.table.AdPicData;
import com.syrifen.cloudcard.api.table.City;
import com.syrifen.cloudcard.api.table.User;
import com.syrifen.cloudcard.biz.Install;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The REST client against the backend stand-in, from the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class RestApiTest {
    private Backend backend;
    private RestApi rest;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(18080);
        // The tests share the app's one REST client, so login state set in one call is visible to
        // the next.
        rest = API.getRestApi();
    }

    /**
     * Builds a JSON object from alternating keys and values; an odd count throws at the last key.
     */
    private static JSONObject json(String... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put(keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private static long users(String mobile) throws Exception {
        // Counts stored user rows with this mobile, to show whether login persisted the user.
        return Install.getDatabaseHelper().getUserDao().queryBuilder().where().eq("mobile", mobile).countOf();
    }

    @Test
    public void smsLoginStoresTokenAndUser() throws Exception {
        assertEquals(RestApi.SUCCESS, rest.sendSMS(json("mobile", "13800000001")));
        // The code is read from what the backend sent, so no fixed code is assumed.
        String code = backend.lastSmsCode("13800000001");
        assertEquals(RestApi.SUCCESS, rest.login(json("username", "13800000001", "auth_type", "sms", "password", code)));
        assertTrue(rest.isLogin());
        assertEquals("13800000001", rest.getMobile());
        // Exactly one row, so a login stores the user once.
        assertEquals(1, users("13800000001"));
    }

    @Test
    public void wrongCodeOrPasswordStoresNothing() throws Exception {
        // Logging out first makes the later isLogin check depend only on this test's attempts.
        rest.setLogout();
        rest.sendSMS(json("mobile", "13800000002"));
        // Picks a code that always differs from the one sent: 111111 when the sent code is 000000,
        // and 000000 otherwise.
        String wrong = "000000".equals(backend.lastSmsCode("13800000002")) ? "111111" : "000000";
        assertEquals("验证码错误", rest.login(json("username", "13800000002", "auth_type", "sms", "password", wrong)));
        // Without auth_type the call is a password login, which fails with the wrong-credentials
        // message.
        assertEquals("用户名或密码错误", rest.login(json("username", "13800000002", "password", "secret")));
        assertFalse(rest.isLogin());
        // Neither failed login stores a user row.
        assertEquals(0, users("13800000002"));
    }

    @Test
    public void updatesFillCitiesAppsAndNotices() throws Exception {
        ResourceApi resources = API.getResourceApi();
        // The city list must be loaded before a city can be looked up by code.
        resources.update(new int[]{ResourceApi.CITY_LIST});
        City city = resources.getCityByCode("610300");
        assertEquals("宝鸡", city.getCityName());
        rest.setCity(city);
        resources.update(new int[]{ResourceApi.HOME_LIST, ResourceApi.NOTIC_LSIT});
        assertEquals("乘车码", resources.getAppList(1).get(0).getName());
        // Page 1 with size 10 comes back full, with 公告12 as its first notice.
        assertEquals(10, resources.getGongGaoMsg(1, 10).size());
        assertEquals("公告12", resources.getGongGaoMsg(1, 10).get(0).getTitle());
    }

    @Test
    public void launchAdReachesAdPicData() throws Exception {
        API.getResourceApi().update(new int[]{ResourceApi.AD_LIST});
        AdPicData ad = Install.getDatabaseHelper().getDao(AdPicData.class).queryForAll().get(0);
        // The ad's target URL points at the test backend, showing the served record reached the
        // database.
        assertEquals("http://127.0.0.1:18080/h5/launch1", ad.getPointToUrl());
        // A non-zero end time shows the ad's time field was filled.
        assertNotEquals(0, ad.getEndTime());
    }
}
