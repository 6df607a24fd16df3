/*
 * Robolectric tests that drive the account screens against a local backend on port 18080, which
 * records SMS codes and serves versions and downloads. Each test opens screens through the Screens
 * helpers, types into fields by view id and clicks. It then polls with waitFor until the REST
 * login state, a toast, a dialog or a log entry shows the result. setUp logs out first, and each
 * test uses its own phone number, keeping the backend's per-number codes and passwords apart.
 */
package com.syrifen.cloudcard;

import static com.syrifen.cloudcard.Screens.tapDialogButton;
import static com.syrifen.cloudcard.Screens.nextScreen;
import static com.syrifen.cloudcard.Screens.open;
import static com.syrifen.cloudcard.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.security.upgrade.service.UpdatePackageManager;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.RestApi;
import com.syrifen.cloudcard.biz.rest.MyRestApplication;
import com.syrifen.cloudcard.ui.AboutActivity;
import com.syrifen.cloudcard.ui.ChangePasswordActivity;
import com.syrifen.cloudcard.ui.HomeActivity;
import com.syrifen.cloudcard.ui.LoginActivity;
import com.syrifen.cloudcard.ui.R;
import com.syrifen.cloudcard.ui.SetPasswordActivity;
import com.syrifen.cloudcard.ui.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import backend.Backend;

/** The account screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(18080);
        // The login state lives in the static RestApi that every test shares, so a login left by
        // an earlier test is cleared here.
        API.getRestApi().setLogout();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void toast(final String text) throws Exception {
        // Polls because the toast may appear only after the screen's request returns. Only the
        // latest toast is compared, so a matching toast that was later replaced does not count.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in by SMS on the login screen; returns the screen. */
    private LoginActivity smsLogin(final String mobile, String code) throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_input_phone, mobile);
        login.findViewById(R.id.tv_get_code).performClick();
        // Waits until the backend has recorded a code for this number, so the real code exists
        // before it is typed.
        waitFor(() -> backend.lastSmsCode(mobile) != null);
        // A null code means the code the backend sent is typed; any other value is typed as given,
        // which lets a test send a wrong one.
        type(login, R.id.et_input_auth_code, code == null ? backend.lastSmsCode(mobile) : code);
        ((CheckBox) login.findViewById(R.id.cb_tip3)).setChecked(true);
        // The agreement box cb_tip3 is ticked before go_next is pressed. The method returns
        // without waiting for the login result, so callers poll isLogin or a toast.
        login.findViewById(R.id.go_next).performClick();
        return login;
    }

    @Test
    public void smsLoginShowsTheMaskedPhoneOnHome() throws Exception {
        smsLogin("13900000001", null);
        waitFor(() -> API.getRestApi().isLogin());
        // Home is opened only after the REST login, so the phone it shows comes from the signed-in
        // user; 13900000001 keeps its first three and last four digits, giving 139****0001.
        HomeActivity home = open(HomeActivity.class);
        assertEquals("139****0001", ((TextView) home.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void wrongCodeAndEmptyPhoneAreRefused() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.tv_get_code).performClick();
        // With the phone field empty, the code request is refused with a toast at once, so this
        // check needs no wait.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // The typed code is chosen before smsLogin asks for a new one: 111111 if the backend's
        // last code for this number is 000000, otherwise 000000.
        smsLogin("13900000002", "000000".equals(backend.lastSmsCode("13900000002")) ? "111111" : "000000");
        toast("验证码错误");
        assertFalse(API.getRestApi().isLogin());
    }

    @Test
    public void passwordLoginWorksAfterSettingAPassword() throws Exception {
        LoginActivity login = smsLogin("13900000003", null);
        // The screen started after the SMS login is opened as the set-password screen.
        SetPasswordActivity set = open(nextScreen(), SetPasswordActivity.class);
        type(set, R.id.et_input_password1, "pass1234");
        type(set, R.id.et_input_password2, "pass1234");
        set.findViewById(R.id.go_next).performClick();
        toast("设置密码成功");
        // Logging out before the password login makes the following isLogin wait depend on the
        // password, not on the earlier SMS session.
        API.getRestApi().setLogout();
        passwordLogin("13900000003", "pass1234");
        waitFor(() -> API.getRestApi().isLogin());
    }

    private void passwordLogin(String mobile, String password) throws Exception {
        final LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.ll_alipay_login).performClick();
        // Clicking ll_alipay_login switches the login screen to the password form; the wait covers
        // that switch, since et_input_password may not exist until then.
        waitFor(() -> login.findViewById(R.id.et_input_password) != null);
        type(login, R.id.et_input_phone, mobile);
        type(login, R.id.et_input_password, password);
        ((CheckBox) login.findViewById(R.id.cb_tip3)).setChecked(true);
        login.findViewById(R.id.go_next).performClick();
    }

    @Test
    public void changedPasswordWorksAndTheOldOneIsRefused() throws Exception {
        RestApi rest = API.getRestApi();
        // The account and its old password are made through RestApi directly: a code is requested
        // for the number, then password is called with that code.
        rest.sendSMS(json("mobile", "13900000004"));
        rest.password(json("username", "13900000004", "password", "old12345", "sms_code", backend.lastSmsCode("13900000004")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class).putExtra("phone", "13900000004");
        final ChangePasswordActivity change = open(intent, ChangePasswordActivity.class);
        change.findViewById(R.id.tv_get_code).performClick();
        waitFor(() -> backend.lastSmsCode("13900000004") != null);
        type(change, R.id.et_input_auth_code, backend.lastSmsCode("13900000004"));
        change.findViewById(R.id.go_next).performClick();
        // The first go_next checks the code; the password fields are waited for because they
        // appear only after that step.
        waitFor(() -> change.findViewById(R.id.et_input_password1) != null);
        type(change, R.id.et_input_password1, "new12345");
        type(change, R.id.et_input_password2, "new12345");
        change.findViewById(R.id.go_next).performClick();
        // The screen finishing marks that the new password was accepted.
        waitFor(change::isFinishing);
        assertEquals(RestApi.SUCCESS, rest.login(json("username", "13900000004", "password", "new12345")));
        rest.setLogout();
        // Logging out before trying the old password keeps this check from passing on the session
        // the new password just opened.
        assertNotEquals(RestApi.SUCCESS, rest.login(json("username", "13900000004", "password", "old12345")));
    }

    /**
     * Builds a JSONObject from alternating keys and values; an odd count throws
     * ArrayIndexOutOfBoundsException, e.g. json("a", "1", "b") reaches i = 2 and reads index 3.
     */
    private static JSONObject json(String... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put(keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    @Test
    public void logoutReturnsToLoginWithTheUserCleared() throws Exception {
        smsLogin("13900000005", null);
        // Waits for both the REST login and the "mpaas.ms.login" log entry, so the logout later
        // starts from a fully finished login.
        waitFor(() -> API.getRestApi().isLogin() && Screens.logged("mpaas.ms.login"));
        Screens.clearStarted();
        SettingActivity settings = open(SettingActivity.class);
        settings.findViewById(R.id.btn_logout).performClick();
        tapDialogButton("确定");
        open(nextScreen(), LoginActivity.class);
        waitFor(() -> !API.getRestApi().isLogin());
        // After logout the stored userId is reset to "0" rather than removed, so the check
        // compares with "0", not null.
        assertEquals("0", MyRestApplication.getInstance().getSharedPreferences().getString("userId", null));
        waitFor(() -> Screens.logged("mpaas.ms.logout"));
    }

    /** Asks About for an upgrade, takes the one offered and waits until the download ends. */
    private static AlertDialog takeUpgrade() throws Exception {
        Thread.sleep(1100);
        AboutActivity about = open(AboutActivity.class);
        about.findViewById(R.id.tv_version).performClick();
        String upgrade = about.getString(R.string.upgrade);
        // Waits for a showing dialog whose positive button reads the upgrade string, so a dialog
        // left from an earlier check is not clicked.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && upgrade.contentEquals(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String downloading = about.getString(R.string.downloading);
        // && binds tighter than ||, so the wait ends either when the message contains "upgrade-"
        // or when it still reads the downloading text on a dialog no longer showing.
        waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("upgrade-")
                || downloading.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aboutDownloadsOnlyANewerVersionThatTheBackendServes() throws Exception {
        AboutActivity about = open(AboutActivity.class);
        about.findViewById(R.id.tv_version).performClick();
        // Before any version is published, the version check only gives the up-to-date toast.
        toast("已是最新版本");
        try {
            // Every publish here is undone in finally, putting 1.0.0 back for later tests.
            backend.publishVersion("1.1.0", "新版本", false);
            AlertDialog install = takeUpgrade();
            File apk = new File(UpdatePackageManager.getInstance().getUpgradeApkFilePath("1.1.0"));
            // The install dialog's message must end with the path the update manager assigns to
            // 1.1.0, and that file must equal, byte for byte, what the backend serves for
            // download.
            assertTrue(shadowOf(install).getMessage().toString().endsWith(apk.getPath()));
            try (InputStream served = new URL("http://127.0.0.1:18080/download/cloudcard.apk").openStream()) {
                assertArrayEquals(okio.Okio.buffer(okio.Okio.source(served)).readByteArray(), java.nio.file.Files.readAllBytes(apk.toPath()));
            }
            // Version 1.2.0 points at none.apk; the dialog must stay on the downloading text and
            // no file for 1.2.0 may be saved.
            backend.publishVersion("1.2.0", "新版本", false, "http://127.0.0.1:18080/download/none.apk");
            assertEquals(about.getString(R.string.downloading), shadowOf(takeUpgrade()).getMessage().toString());
            assertFalse(new File(UpdatePackageManager.getInstance().getUpgradeApkFilePath("1.2.0")).exists());
        } finally {
            backend.publishVersion("1.0.0", "", false, "http://127.0.0.1:18080/download/cloudcard.apk");
        }
    }

    @Test
    public void clearingTheCacheDropsItsFigureToZero() throws Exception {
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pictures.bin");
        try (FileOutputStream out = new FileOutputStream(cache)) {
            // A 200 KiB file in the cache directory makes the shown figure non-zero before the
            // clear.
            out.write(new byte[200 * 1024]);
        }
        SettingActivity settings = open(SettingActivity.class);
        TextView figure = (TextView) settings.findViewById(R.id.tv_cache_count);
        assertNotEquals("0K", figure.getText().toString());
        settings.findViewById(R.id.layout_item_feedback).performClick();
        tapDialogButton("确定");
        // Both the "0K" figure and the missing file are checked right after the dialog click
        // without waiting, so the clear has to finish within that click.
        assertEquals("0K", figure.getText().toString());
        assertTrue(!cache.exists());
    }
}
