package com.syrifen.cloudcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.service.H5PageImpl;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.util.H5Utils;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.ResourceApi;
import com.syrifen.cloudcard.api.RestApi;
import com.syrifen.cloudcard.ui.R;
import com.syrifen.cloudcard.ui.activity.H5WebviewActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** Test helpers: waiting while background work runs, and following the screens that open. */
final class Screens {
    private Screens() {
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** The next screen that is started (not a permission request). */
    static Intent nextScreen() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (i != null && i.getComponent() != null) {
                    next[0] = i;
                }
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The next start of the given screen, passing over others. */
    static Intent nextScreen(Class<? extends Activity> screen) throws Exception {
        Intent next = nextScreen();
        while (!screen.getName().equals(next.getComponent().getClassName())) {
            next = nextScreen();
        }
        return next;
    }

    static <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Loads the served city list and chooses the city with the given code. */
    static void chooseCity(String code) {
        API.getResourceApi().update(new int[]{ResourceApi.CITY_LIST});
        API.getRestApi().setCity(API.getResourceApi().getCityByCode(code));
    }

    /** Opens the backend's bus page in the app's H5 screen and gives its container page. */
    static H5PageImpl openBusPage() {
        open(new Intent(RuntimeEnvironment.getApplication(), H5WebviewActivity.class).putExtra("url", "http://127.0.0.1:18080/h5/bus"), H5WebviewActivity.class);
        return (H5PageImpl) ((H5Service) H5Utils.findServiceByInterface(H5Service.class.getName())).getTopH5Page();
    }

    /** Taps the button of the dialog showing now that has the given text. */
    static void tapDialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.post_button, R.id.cancel_button}) {
            TextView button = (TextView) dialog.findViewById(id);
            if (text.contentEquals(button.getText())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Taps the view with the given id in the dialog showing now. */
    static void tapDialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Forgets the screens started so far. */
    static void clearStarted() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The first view of the type in the tree. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a log line, or the error it logged, holds the text. */
    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text) || item.throwable != null && String.valueOf(item.throwable).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Logs the mobile in by SMS against the backend stand-in. */
    static void smsLogin(Backend backend, String mobile) {
        RestApi rest = API.getRestApi();
        JSONObject sms = new JSONObject();
        sms.put("mobile", mobile);
        rest.sendSMS(sms);
        JSONObject login = new JSONObject();
        login.put("username", mobile);
        login.put("auth_type", "sms");
        login.put("password", backend.lastSmsCode(mobile));
        assertEquals(RestApi.SUCCESS, rest.login(login));
    }
}
