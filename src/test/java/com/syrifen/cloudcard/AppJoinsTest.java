/*
 * Robolectric tests of how separate parts of the app reach each other: an H5 page asking for the
 * user id while signed out, the notice list opening detail pages, and the micro-app framework
 * mapping an app id to the QR code application. Each test starts the local backend on port 18080,
 * logs out and selects city 610300 first. It then polls with waitFor for results that arrive after
 * background work.
 */
package com.syrifen.cloudcard;

import static com.syrifen.cloudcard.Screens.logged;
import static com.syrifen.cloudcard.Screens.nextScreen;
import static com.syrifen.cloudcard.Screens.open;
import static com.syrifen.cloudcard.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.h5container.service.H5PageActivity;
import com.alipay.mobile.h5container.service.H5PageImpl;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.json.Message;
import com.syrifen.cloudcard.ui.HomeActivity;
import com.syrifen.cloudcard.ui.LoginActivity;
import com.syrifen.cloudcard.ui.NoticeCenterActivity;
import com.syrifen.cloudcard.ui.R;
import com.syrifen.qrcode.QrCodeApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import okio.ByteString;

/** How the app's parts meet: the login broadcast, notice details and the QR code bundle. */
@RunWith(RobolectricTestRunner.class)
public class AppJoinsTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(18080);
        API.getRestApi().setLogout();
        Screens.chooseCity("610300");
    }

    @Test
    public void smsLoginThatAPageOpenedRefreshesHomeAndAnswersThePage() throws Exception {
        open(HomeActivity.class);
        H5PageImpl page = Screens.openBusPage();
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        // The getUserId request is sent while signed out and its callback only stores the answer;
        // the login screen started next is then used to sign in, after which the page must answer.
        page.dispatch("getUserId", new JSONObject(), answer::set);
        LoginActivity login = open(nextScreen(LoginActivity.class), LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_input_phone)).setText("13900000011");
        login.findViewById(R.id.tv_get_code).performClick();
        waitFor(() -> backend.lastSmsCode("13900000011") != null);
        ((EditText) login.findViewById(R.id.et_input_auth_code)).setText(backend.lastSmsCode("13900000011"));
        ((CheckBox) login.findViewById(R.id.cb_tip3)).setChecked(true);
        login.findViewById(R.id.go_next).performClick();
        waitFor(() -> answer.get() != null);
        // The page receives the SHA-256 hex digest of the user id's UTF-8 bytes, not the raw id.
        assertEquals(ByteString.encodeUtf8(API.getRestApi().getUserId()).sha256().hex(), answer.get().getString("userId"));
        waitFor(() -> logged("mpaas.ms.login"));
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void tappedNoticesOpenTheirOwnDetailPages() throws Exception {
        NoticeCenterActivity notices = open(NoticeCenterActivity.class);
        // The list is the refreshable view inside the pull-to-refresh widget found in the content
        // tree; at least two notices must load before any click.
        final ListView rows = Screens.find(notices.findViewById(android.R.id.content), PullToRefreshListView.class).getRefreshableView();
        waitFor(() -> rows.getAdapter().getCount() >= 2);
        String[] urls = new String[2];
        for (int i = 0; i < 2; i++) {
            // getView builds a fresh row for each click. The intent the click starts carries the
            // detail url, and the page fetched from it must hold the notice title inside an h1.
            rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            urls[i] = nextScreen(H5PageActivity.class).getStringExtra("url");
            assertTrue(fetch(urls[i]).contains("<h1>" + ((Message) rows.getItemAtPosition(i)).getTitle() + "</h1>"));
        }
        // Different urls show that each notice opens its own page rather than a shared one.
        assertNotEquals(urls[0], urls[1]);
    }

    @Test
    public void theQrCodeAppIdStartsTheQrCodeBundle() {
        MicroApplicationContext context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        context.startApp(null, "10000001", new Bundle());
        // The app made for id 10000001, started with a null source and an empty Bundle, must be
        // the QR code application.
        assertTrue(context.findAppById("10000001") instanceof QrCodeApplication);
    }
}
