/*
 * Robolectric tests that push events through the H5 container's plugin manager or through a page's
 * own sendEvent and call. They then check sessions, finishing activities, action marks, trace
 * flags and sign-in log lines. openPage starts a page from a Bundle of string params and builds an
 * H5PageActivity from the intent the container started, so each call leaves the newest page on
 * top. Each test uses its own app ids, so sessions left by other tests are not taken for its own.
 * Sign-in results are read from log lines of the sign-in service's tag.
 */
package com.syrifen.cloudcard;

import static com.syrifen.cloudcard.Screens.nextScreen;
import static com.syrifen.cloudcard.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.service.ext.security.AuthService;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.h5container.service.H5PageActivity;
import com.alipay.mobile.h5container.service.H5PageImpl;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.liteprocess.LiteProcessApi;
import com.alipay.mobile.nebula.process.H5IpcServer;
import com.alipay.mobile.nebula.tiny.menu.TinyAppActionStateManager;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulaappproxy.api.rpc.H5AppUpdateProvider;
import com.alipay.mobile.nebulaappproxy.api.rpc.H5MergeRpcUpdateProviderImpl;
import com.alipay.mobile.nebulaappproxy.edge.TinyAppEdgeRiskServiceImpl;
import com.alipay.mobile.nebulaappproxy.edge.TinyAppEdgeRiskTask;
import com.alipay.mobile.nebulaappproxy.ipc.H5IpcServerImpl;
import com.alipay.mobile.nebulaappproxy.ipc.H5LiteClient;
import com.alipay.mobile.nebulaappproxy.plugin.auth.H5AuthPlugin;
import com.alipay.mobile.nebulaappproxy.plugin.tinyapp.TinyAppJSApiInterceptPlugin;
import com.alipay.mobile.nebulaappproxy.tracedebug.TraceDataManager;
import com.alipay.mobile.tinyappcommon.api.TinyAppEdgeRiskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

/** The H5 container's own plugins and services, each sent an event through the container to a page. */
@RunWith(RobolectricTestRunner.class)
public class ContainerPluginsTest {
    private final H5Service service = H5Utils.findServiceByInterface(H5Service.class.getName());
    /**
     * Holds only the activity from the latest openPage call, so in a test that opens several pages
     * only the last one's lifecycle can be driven through it.
     */
    private ActivityController<H5PageActivity> screen;

    /** Opens a page of the container with the given start params (pairs of key and value). */
    private H5Page openPage(String... params) throws Exception {
        Bundle bundle = new Bundle();
        // Params are read as key and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            bundle.putString(params[i], params[i + 1]);
        }
        service.startPage(null, new H5Bundle(bundle));
        // The activity is built from the intent the container just started, so it carries this
        // page's params; the top page is read after setup, once that activity exists.
        screen = Robolectric.buildActivity(H5PageActivity.class, nextScreen(H5PageActivity.class)).setup();
        return service.getTopH5Page();
    }

    private boolean dispatch(String action, String param, H5Page page) {
        // Sends the event straight to the plugin manager with a null bridge context; the returned
        // boolean tells whether a plugin took it.
        return service.getPluginManager().dispatch(new H5Event(action, JSONObject.parseObject(param), null, page), null);
    }

    @Test
    public void servicesAreFoundByInterface() {
        assertTrue(H5Utils.findServiceByInterface(H5IpcServer.class.getName()) instanceof H5IpcServerImpl);
        assertTrue(H5Utils.findServiceByInterface(TinyAppEdgeRiskService.class.getName()) instanceof TinyAppEdgeRiskServiceImpl);
        assertTrue(H5Utils.findServiceByInterface(LiteProcessApi.LiteClient.class.getName()) instanceof H5LiteClient);
        assertTrue(H5Utils.getProvider(H5AppUpdateProvider.class.getName()) instanceof H5MergeRpcUpdateProviderImpl);
    }

    @Test
    public void exitingADebugAppClosesItsParentsSession() throws Exception {
        H5Page parent = openPage("appId", "20001001", "url", "http://127.0.0.1:18080/h5/bus");
        // The child is a debug app whose parentAppId names the parent. Its exitSession must end
        // the parent's session, finish the parent's activity and set exitAppPair to "yes" in the
        // child's params.
        H5Page child = openPage("appId", "20001002", "url", "http://127.0.0.1:18080/h5/bus", "nbsource", "debug", "parentAppId", "20001001");
        child.sendEvent("exitSession", null);
        assertNull(service.getSessionByAppId("20001001"));
        assertTrue(((Activity) parent.getContext().getContext()).isFinishing());
        assertEquals("yes", child.getParams().getString("exitAppPair"));
    }

    @Test
    public void locationCallOnATinyAppPageIsMarkedUntilThePageCloses() throws Exception {
        // Location permissions are granted first so the getLocation call counts. The location mark
        // must hold while the page is open and clear, together with the session, once its activity
        // is destroyed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        H5Page page = openPage("appId", "20001003", "url", "http://127.0.0.1:18080/h5/bus", "isTinyApp", "true");
        page.sendEvent("jsapiOnInvoke", JSONObject.parseObject("{\"func\":\"getLocation\",\"param\":{}}"));
        assertTrue(TinyAppActionStateManager.getInstance().isActionOn(page, "location"));
        // screen holds the tiny-app page's activity here, since that page was opened last.
        screen.pause().stop().destroy();
        assertFalse(TinyAppActionStateManager.getInstance().isActionOn(page, "location"));
        assertNull(service.getSessionByAppId("20001003"));
    }

    /**
     * Signs user 2088001 in with the auth service, so later page loads count as signed in.
     */
    private static void signIn() {
        Bundle account = new Bundle();
        account.putString("userId", "2088001");
        ((AuthService) H5Utils.findServiceByInterface(AuthService.class.getName())).auth(account);
    }

    /**
     * Scans every logged line of the sign-in tag for the exact message written when no sign-in
     * server exists for the URL; returns false if there is none.
     */
    private static boolean refusedSignInOf(String url) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AliAuthService")) {
            if (item.msg.equals("no sign-in server for " + url)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void signedInFirstLoadWithPsTriesThePreSignInAndLoadsOn() throws Exception {
        signIn();
        String url = "http://127.0.0.1:18080/h5/bus?from=start";
        H5Page page = openPage("appId", "20001004", "url", url, "ps", "YES");
        // With ps set to YES on a signed-in first load, the wait needs both the refused sign-in
        // for this url and the web view still loading that same url.
        waitFor(() -> refusedSignInOf(url) && url.equals(shadowOf(page.getWebView().getView()).getLastLoadedUrl()));
    }

    @Test
    public void resourceLoadOfASignedInPageReachesTheSignInPlugin() throws Exception {
        signIn();
        H5Page page = openPage("appId", "20001006", "url", "http://127.0.0.1:18080/h5/bus");
        WebView view = page.getWebView().getView();
        // onLoadResource is called directly for a script on another host; the refusal logged for
        // that URL shows the load reached the sign-in plugin.
        shadowOf(view).getWebViewClient().onLoadResource(view, "https://m.zmxy.com.cn/a.js");
        waitFor(() -> refusedSignInOf("https://m.zmxy.com.cn/a.js"));
    }

    @Test
    public void recordStartThenItsCompletionSwitchesTheRecordState() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        H5PageImpl page = (H5PageImpl) openPage("appId", "20001007", "url", "http://127.0.0.1:18080/h5/bus", "isTinyApp", "true");
        // A plugin registered for recordStop answers with an empty result so the call completes;
        // startAudioRecord must set the record mark and the finished recordStop must clear it.
        service.getPluginManager().register(new H5SimplePlugin() {
            @Override
            public void onPrepare(H5EventFilter filter) {
                filter.addAction("recordStop");
            }

            @Override
            public boolean handleEvent(H5Event event, H5BridgeContext context) {
                return context.sendBridgeResult(new JSONObject());
            }
        });
        page.call("startAudioRecord", "{}", "1");
        assertTrue(TinyAppActionStateManager.getInstance().isActionOn(page, "record"));
        page.call("recordStop", "{}", "2");
        assertFalse(TinyAppActionStateManager.getInstance().isActionOn(page, "record"));
    }

    @Test
    public void scriptExitSessionOfAChildClosesItAndItsParentOnly() throws Exception {
        H5Page other = openPage("appId", "20001008", "url", "http://127.0.0.1:18080/h5/bus");
        H5Page parent = openPage("appId", "20001009", "url", "http://127.0.0.1:18080/h5/bus");
        // other has no link to the child, so only the child and the parent it names may finish,
        // and other's session must remain.
        H5PageImpl child = (H5PageImpl) openPage("appId", "20001010", "url", "http://127.0.0.1:18080/h5/bus", "nbsource", "debug", "parentAppId", "20001009");
        child.call("exitSession", "{}", "1");
        assertTrue(((Activity) parent.getContext().getContext()).isFinishing());
        assertTrue(((Activity) child.getContext().getContext()).isFinishing());
        assertFalse(((Activity) other.getContext().getContext()).isFinishing());
        assertTrue(service.getSessionByAppId("20001008") != null);
    }

    @Test
    public void initialTraceDebugStartsTheTraceDataManager() throws Exception {
        String main = RuntimeEnvironment.getApplication().getPackageName();
        // The process name is set to the main package plus ":lite1" so the page runs as in a lite
        // process, and it is restored in finally so later tests run as the main process.
        ShadowApplication.setProcessName(main + ":lite1");
        try {
            H5Page page = openPage("appId", "20001005", "url", "http://127.0.0.1:18080/h5/bus", "channelId", "c1");
            assertFalse(TraceDataManager.tracing);
            page.sendEvent("initialTraceDebug", JSONObject.parseObject("{\"isTraceDebug\":\"true\"}"));
            assertTrue(TraceDataManager.tracing);
            // Released here so the manager started by this test is not left for later tests.
            TraceDataManager.getInstance().release();
        } finally {
            ShadowApplication.setProcessName(main);
        }
    }

    @Test
    public void exitWithoutParentOrPairLeavesOtherSessions() throws Exception {
        openPage("appId", "20001011", "url", "http://127.0.0.1:18080/h5/bus");
        // Without parentAppId, exitSession of a debug app ends only its own session.
        H5Page child = openPage("appId", "20001012", "url", "http://127.0.0.1:18080/h5/bus", "nbsource", "debug");
        child.sendEvent("exitSession", null);
        assertTrue(service.getSessionByAppId("20001011") != null);
        assertNull(service.getSessionByAppId("20001012"));
    }

    @Test
    public void jsApiCallsOfOtherPagesOrApisMarkNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        H5Page plain = openPage("appId", "20001013", "url", "http://127.0.0.1:18080/h5/bus");
        H5Page tiny = openPage("appId", "20001014", "url", "http://127.0.0.1:18080/h5/bus", "isTinyApp", "true");
        // The plugin is called directly, not through the manager. getLocation on a page without
        // isTinyApp marks nothing; on the tiny-app page getUserInfo leaves location unmarked,
        // while startBluetoothDevicesDiscovery marks bluetooth.
        TinyAppJSApiInterceptPlugin plugin = new TinyAppJSApiInterceptPlugin();
        plugin.interceptEvent(new H5Event("jsapiOnInvoke", JSONObject.parseObject("{\"func\":\"getLocation\",\"param\":{}}"), null, plain), null);
        assertFalse(TinyAppActionStateManager.getInstance().isActionOn(plain, "location"));
        plugin.interceptEvent(new H5Event("jsapiOnInvoke", JSONObject.parseObject("{\"func\":\"getUserInfo\",\"param\":{}}"), null, tiny), null);
        plugin.interceptEvent(new H5Event("jsapiOnInvoke", JSONObject.parseObject("{\"func\":\"startBluetoothDevicesDiscovery\",\"param\":{}}"), null, tiny), null);
        assertFalse(TinyAppActionStateManager.getInstance().isActionOn(tiny, "location"));
        assertTrue(TinyAppActionStateManager.getInstance().isActionOn(tiny, "bluetooth"));
    }

    @Test
    public void signInPluginLeavesLoadsAloneWithoutAUserOrForOauthElsewhere() throws Exception {
        H5Page page = openPage("appId", "20001015", "url", "http://127.0.0.1:18080/h5/bus");
        // No user is signed in, so the sign-in plugin must not take a should-load event even with
        // ps YES and start_up_url true. isOauthUrl needs both an openauth host and the
        // publicAppAuthorize.htm path: the same path on a www host is refused.
        assertFalse(dispatch("h5PageShouldLoadUrl", "{\"url\":\"http://127.0.0.1:18080/h5/bus?x=1\",\"start_up_url\":true,\"ps\":\"YES\"}", page));
        assertTrue(H5AuthPlugin.isOauthUrl("https://openauth.example.com/oauth2/publicAppAuthorize.htm?app_id=1"));
        assertFalse(H5AuthPlugin.isOauthUrl("https://openauth.example.com/oauth2/other.htm"));
        assertFalse(H5AuthPlugin.isOauthUrl("https://www.example.com/oauth2/publicAppAuthorize.htm"));
    }

    @Test
    public void traceDebugOutsideALiteProcessIsTakenButDoesNotStart() throws Exception {
        H5Page page = openPage("appId", "20001016", "url", "http://127.0.0.1:18080/h5/bus", "channelId", "c2");
        // Outside a lite process the event is still taken by a plugin, yet tracing stays off.
        assertTrue(dispatch("initialTraceDebug", "{\"isTraceDebug\":\"true\"}", page));
        assertFalse(TraceDataManager.tracing);
    }

    @Test
    public void edgeRiskTaskAnswersErrorForUnknownKindsOrNoRiskService() {
        // Error 3 is expected both for an unknown ua kind and for text_detect when no risk service
        // answers it.
        assertEquals(3, new TinyAppEdgeRiskTask().run(JSONObject.parseObject("{\"ua\":\"other\"}")).getIntValue("error"));
        assertEquals(3, new TinyAppEdgeRiskTask().run(JSONObject.parseObject("{\"ua\":\"text_detect\"}")).getIntValue("error"));
    }
}
