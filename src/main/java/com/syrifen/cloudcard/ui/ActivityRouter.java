/*
 * Starts the app's screens and mini apps from an activity or context. startLogin checks the
 * framework's top activity so LoginActivity is not opened a second time. The HotItem and App
 * overloads of startNativeApp copy their fields into a NativeApp and delegate to the NativeApp
 * version, which launches only ids starting with "10" through the micro application context and
 * records a start event.
 */
package com.syrifen.cloudcard.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.syrifen.cloudcard.api.json.App;
import com.syrifen.cloudcard.api.json.HotItem;
import com.syrifen.cloudcard.api.json.NativeApp;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.api.mpaas.TrackApi;

public class ActivityRouter {

    public static final String TAG = "ActivityRouter";

    public static void startLogin(Activity activity) {
        // 检测是否已经在登录页面
        Activity topActivity = (Activity) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .getTopActivity().get();
        // The class check is exact, so a subclass of LoginActivity on top does not count as the
        // login page.
        if (topActivity != null && topActivity.getClass().equals(LoginActivity.class)) {
            Log.w(TAG, "getTopActivity = " + topActivity);
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The login result returns to the calling activity's onActivityResult with request
            // code 10000.
            activity.startActivityForResult(intent, 10000);
        }

    }

    public static void startMainHome(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static boolean startNativeApp(Context context, NativeApp nativeApp) {
        boolean isStartApp = false;
        String appId = nativeApp.getAppId();

        // Only ids with the prefix "10" are started; a null or other id returns false and starts
        // nothing, and the NativeApp's url is not used here.
        if (nativeApp.getAppId() != null && nativeApp.getAppId().startsWith("10")) {
            LauncherApplicationAgent.getInstance().getMicroApplicationContext().startApp(null, appId, null);
            TrackApi.notifyStartAppEvent(appId, null);
            isStartApp = true;
        }

        return isStartApp;
    }

    public static boolean startNativeApp(Context context, HotItem hotItem) {
        // Copies appId and url into a NativeApp so the same prefix rule applies to hot items.
        NativeApp nativeApp = new NativeApp(hotItem.getAppId(), hotItem.getUrl());
        return startNativeApp(context, nativeApp);
    }

    public static boolean startNativeApp(Context context, App app) {
        NativeApp nativeApp = new NativeApp(app.getAppId(), app.getUrl());
        return startNativeApp(context, nativeApp);
    }

    public static void startAppMore(Context context) {
        // Plain launches of the app center, search and notice screens, with no flags or extras.
        context.startActivity(new Intent(context, AppCenterActivity.class));
    }

    public static void startAppSearch(Context context) {
        context.startActivity(new Intent(context, SearchCenterActivity.class));
    }

    public static void startAppNotice(Context context) {
        context.startActivity(new Intent(context, NoticeCenterActivity.class));
    }



}
