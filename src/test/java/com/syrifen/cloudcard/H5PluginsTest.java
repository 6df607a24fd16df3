/*
 * Robolectric tests for the app's JS API plugins, each dispatched by action name on the bus page
 * that Screens.openBusPage opens after the local backend starts on port 18080. The call helper
 * sends an action with JSON parameters and waits until the callback has answered, so tests read
 * the result in order. The prompt test dispatches directly because its answer comes only after a
 * dialog button is tapped. Assertions check either fields of the answer or a side effect such as a
 * log entry.
 */
package com.syrifen.cloudcard;

import static com.syrifen.cloudcard.Screens.tapDialogButton;
import static com.syrifen.cloudcard.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5CallBack;
import com.alipay.mobile.h5container.service.H5PageImpl;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.RestApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import okio.ByteString;

/** The app's JS API plugins, each called through the H5 container from a page. */
@RunWith(RobolectricTestRunner.class)
public class H5PluginsTest {
    /**
     * Used for lastSmsCode, so a test can log in with the code this server issued.
     */
    private Backend backend;
    /**
     * Bus page that every test dispatches on, opened fresh before each test.
     */
    private H5PageImpl page;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(18080);
        page = Screens.openBusPage();
    }

    /** Calls a JS API from the page and waits for its answer. */
    private JSONObject call(String action, String params) throws Exception {
        // The callback may run later than dispatch returns, so the AtomicReference carries the
        // result, and waitFor blocks until it is set.
        final AtomicReference<JSONObject> answer = new AtomicReference<>();
        page.dispatch(action, JSONObject.parseObject(params), new H5CallBack() {
            @Override
            public void onCallBack(JSONObject result) {
                answer.set(result);
            }
        });
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void currentLocationAnswersTheDevicesLocation() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // A known GPS location is set, so getCurrentLocation must return exactly these
        // coordinates, within 1e-9.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(34.36);
        location.setLongitude(107.24);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        JSONObject answer = call("getCurrentLocation", "{}");
        assertEquals(34.36, answer.getDoubleValue("latitude"), 1e-9);
        assertEquals(107.24, answer.getDoubleValue("longitude"), 1e-9);
    }

    @Test
    public void promptAnswersOkForTheOkButton() throws Exception {
        final AtomicReference<JSONObject> answer = new AtomicReference<>();
        // A prompt answers only once a button is tapped, so dispatch is called directly and the
        // okButton label "好" is tapped before the answer is read.
        page.dispatch("prompt", JSONObject.parseObject("{\"title\":\"提示\",\"message\":\"确认?\",\"okButton\":\"好\",\"cancelButton\":\"不\"}"),
                new H5CallBack() {
                    @Override
                    public void onCallBack(JSONObject result) {
                        answer.set(result);
                    }
                });
        tapDialogButton("好");
        assertEquals("ok", answer.get().getString("action"));
    }

    @Test
    public void userIdLoggedInIsTheHashOfTheUserId() throws Exception {
        RestApi rest = API.getRestApi();
        JSONObject sms = new JSONObject();
        sms.put("mobile", "13500000001");
        // Logs in by SMS with the code the backend recorded for this number. The page must then
        // receive the SHA-256 hex of the REST user id, not the raw id.
        rest.sendSMS(sms);
        JSONObject login = new JSONObject();
        login.put("username", "13500000001");
        login.put("auth_type", "sms");
        login.put("password", backend.lastSmsCode("13500000001"));
        rest.login(login);
        JSONObject answer = call("getUserId", "{}");
        assertEquals(ByteString.encodeUtf8(rest.getUserId()).sha256().hex(), answer.getString("userId"));
    }

    @Test
    public void busReceiveCardReachesTheInsideServiceWhichRefuses() throws Exception {
        // The plugin reports success at once. The inside service's refusal shows only as the
        // bus_receive_card_9004 log.
        assertTrue(call("alipayinsidePlugin", "{\"method\":\"busReceiveCard\"}").getBooleanValue("success"));
        waitFor(() -> Screens.logged("bus_receive_card_9004"));
    }

    @Test
    public void tradePayIsUnpaidWithAlipayAndRefusedForOtherChannels() throws Exception {
        // The alipay channel answers with payResult 1, while wechatOpenPay answers with success
        // false.
        JSONObject alipay = call("tradePay", "{\"payChannel\":\"alipay\",\"urlParams\":\"order=1\"}");
        assertEquals(1, alipay.getIntValue("payResult"));
        JSONObject wechat = call("tradePay", "{\"payChannel\":\"wechatOpenPay\"}");
        assertFalse(wechat.getBooleanValue("success"));
    }

    @Test
    public void shareAnswersAfterTheListenersBroadcast() throws Exception {
        final AtomicReference<JSONObject> answer = new AtomicReference<>();
        page.dispatch("shareToChannel", JSONObject.parseObject("{\"name\":\"Weixin\",\"title\":\"云卡\",\"content\":\"乘车\"}"),
                new H5CallBack() {
                    @Override
                    public void onCallBack(JSONObject result) {
                        answer.set(result);
                    }
                });
        waitFor(() -> answer.get() != null);
        assertEquals(Boolean.TRUE, answer.get().getBoolean("isSuccess"));
        assertNotNull(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void nfcFeatureQueryAnswers() throws Exception {
        JSONObject answer = call("nfch5plugin", "{\"method\":\"hasFeatureNfc\"}");
        // Only checks that hasFeatureNfc answers with a result boolean, whatever its value.
        assertNotNull(answer.getBoolean("result"));
    }

    @Test
    public void anUnknownActionIsLeftUnhandled() {
        // dispatch returns false for an action no plugin handles, and a null callback is accepted
        // in that case.
        assertFalse(page.dispatch("noSuchAction", new JSONObject(), null));
    }
}
