package com.alipay.mobile.quinox;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.alipay.mobile.framework.LauncherApplicationAgent;

/**
 * Stand-in for the launcher framework's Application: it builds the agent that the manifest names
 * (meta-data agent.application), runs preInit and postInit, keeps the top activity, prints each
 * screen that opens, tells the framework of each screen made and destroyed, sends the broadcasts
 * com.alipay.mobile.framework.USERLEAVEHINT when the app goes to the background and
 * BROUGHT_TO_FOREGROUND when it comes back, and joins the framework adapter's helper of screens
 * outside the framework, the framework's own lifecycle counter and its uncaught-exception handler.
 */
public class LauncherApplication extends Application {
    private LauncherApplicationAgent agent;
    private int started;
    private boolean left;

    static Object newAgent(Application app, String key, Class<?>[] types, Object... args) throws Exception {
        Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        return Class.forName(meta.getString(key)).getConstructor(types).newInstance(args);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                System.out.println("screen: " + activity.getClass().getName());
                agent.getMicroApplicationContext().setTopActivity(activity);
                agent.getMicroApplicationContext().screenCreated(activity);
            }

            public void onActivityStarted(Activity activity) {
                if (started++ == 0 && left) {
                    left = false;
                    sendBroadcast(new Intent("com.alipay.mobile.framework.BROUGHT_TO_FOREGROUND").setPackage(getPackageName()));
                }
            }

            public void onActivityResumed(Activity activity) {
                agent.getMicroApplicationContext().setTopActivity(activity);
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
                if (--started == 0 && !activity.isChangingConfigurations()) {
                    left = true;
                    sendBroadcast(new Intent("com.alipay.mobile.framework.USERLEAVEHINT").setPackage(getPackageName()));
                }
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
                agent.getMicroApplicationContext().screenDestroyed(activity);
            }
        });
        try {
            registerActivityLifecycleCallbacks((ActivityLifecycleCallbacks) Class.forName(
                    "com.mpaas.mpaasadapter.api.inner.NotBaseFrameworkActivityLifecycleCallbacks").newInstance());
        } catch (Exception e) {
            Log.w("LauncherApplication", "no helper for screens outside the framework", e);
        }
        try {
            registerActivityLifecycleCallbacks((ActivityLifecycleCallbacks) Class.forName(
                    "com.alipay.mobile.quinox.ActivityLifecycleCallback").newInstance());
            Object handler = Class.forName("com.alipay.mobile.quinox.ExceptionHandler").getMethod("getInstance").invoke(null);
            handler.getClass().getMethod("setUp", android.content.Context.class).invoke(handler, this);
        } catch (Exception e) {
            Log.w("LauncherApplication", "no lifecycle counter or exception handler", e);
        }
        try {
            agent = (LauncherApplicationAgent) newAgent(this, "agent.application",
                    new Class[]{Application.class, Object.class}, this, null);
        } catch (Exception e) {
            throw new IllegalStateException("no application agent", e);
        }
        agent.preInit();
        agent.postInit();
    }
}
