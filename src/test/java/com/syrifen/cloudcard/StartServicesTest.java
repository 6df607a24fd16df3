package com.syrifen.cloudcard;

import static com.syrifen.cloudcard.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alipay.mobile.quinox.LauncherActivity;
import com.alipay.mobile.rome.longlinkservice.LongLinkSyncService;
import com.alipay.mobile.rome.longlinkservice.syncmodel.SyncMessage;
import com.alipay.pushsdk.AliPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import backend.Backend;

/** What the start's postInit sets going, with the app's settings. */
@RunWith(RobolectricTestRunner.class)
public class StartServicesTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(18080);
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the application agent's start again with the given evn, as a start with it would. */
    private void startWith(String evn) throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.syrifen.api.evn", evn);
        app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        shadowOf(app).clearStartedServices();
        ShadowLog.clear();
        MockLauncherApplicationAgent agent = new MockLauncherApplicationAgent(app, null);
        agent.preInit();
        agent.postInit();
    }

    @Test
    public void trackerEventsReachTheGatewayWithTheAppId() throws Exception {
        int before = backend.trackerPosts().size();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        waitFor(() -> backend.trackerPosts().size() > before);
        String post = String.join("\n", backend.trackerPosts());
        assertTrue(post.contains("cloudcard_ANDROID"));
        assertTrue(post.contains("startUpTime"));
    }

    @Test
    public void pushIsInitialised() {
        assertEquals("cloudcard", AliPushInterface.getAppId());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel(AliPushInterface.DEFAULT_CHANNEL));
    }

    @Test
    public void aSyncMessageReachesTheAppAndIsReportedReceived() throws Exception {
        final SyncMessage message = new SyncMessage();
        message.biz = "H5APP_TEST1";
        message.id = "sync-1";
        message.msgData = "[{\"pl\":\"aGVsbG8=\",\"isB\":\"1\"}]";
        waitFor(() -> LongLinkSyncService.getInstance().deliver(message));
        waitFor(() -> LongLinkSyncService.getInstance().isReceived("sync-1"));
    }

    @Test
    public void testStartRunsLogServiceWithoutErrors() throws Exception {
        startWith("test");
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LogService.class.getName(), service.getComponent().getClassName());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MockLauncherApplicationAgent.TAG)) {
            assertTrue(item.msg, item.type < Log.ERROR);
        }
    }

    @Test
    public void productionStartRunsNoLogService() throws Exception {
        startWith("production");
        assertNull(shadowOf(app).getNextStartedService());
    }
}
