/*
 * Checks that a first launch through the launcher activity ends on the welcome screen.
 * Robolectric's application must be the launcher's application class, and the launcher activity is
 * fully set up. The main looper then runs for two seconds of simulated time so delayed work can
 * start the next activity, whose class is compared.
 */
package com.syrifen.cloudcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alipay.mobile.quinox.LauncherApplication;
import com.alipay.mobile.quinox.LauncherActivity;
import com.syrifen.cloudcard.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void freshInstallOpensTheWelcomeGuide() {
        assertEquals(LauncherApplication.class, RuntimeEnvironment.getApplication().getClass());
        Robolectric.buildActivity(LauncherActivity.class).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
