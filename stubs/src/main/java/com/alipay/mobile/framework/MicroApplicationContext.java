package com.alipay.mobile.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.app.MicroApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the framework's context: a service registry and mini-app starter filled from the
 * app's registration data (assets framework/registry.json: services, the H5 container's providers
 * and mini-apps; a mini-app's bundle resources are added to the app's when it starts), and the top
 * activity and app. A service without a public constructor is its class's INSTANCE. A mini-app
 * that started screens ends (is destroyed) when the last of them is destroyed.
 */
public class MicroApplicationContext {
    private static final String TAG = "MicroApplicationContext";
    private final Application application;
    /** The framework's services live as long as the process, like the framework itself. */
    private static final Map<String, Object> services = new HashMap<>();
    private JSONObject registry;
    private final LinkedList<MicroApplication> apps = new LinkedList<>();
    private final Set<String> bundles = new HashSet<>();
    private WeakReference<Activity> topActivity = new WeakReference<>(null);
    /** The extra that names the mini-app that started a screen. */
    private static final String APP_ID = "com.alipay.mobile.framework.appId";
    private final Map<Activity, MicroApplication> screens = new WeakHashMap<>();

    public MicroApplicationContext(Application application) {
        this.application = application;
    }

    private synchronized JSONObject registry() {
        if (registry == null) {
            registry = new JSONObject();
            try (InputStream in = application.getAssets().open("framework/registry.json")) {
                registry = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                Log.w(TAG, "no registration data", e);
            }
        }
        return registry;
    }

    private Object create(String className) {
        try {
            Class<?> type = Class.forName(className);
            Object o;
            try {
                o = type.newInstance();
            } catch (IllegalAccessException e) {
                o = type.getField("INSTANCE").get(null);
            }
            if (o instanceof MicroContent) {
                ((MicroContent) o).attachContext(this);
            }
            return o;
        } catch (Exception e) {
            Log.e(TAG, "can't create " + className, e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T findServiceByInterface(String name) {
        synchronized (services) {
            if (!services.containsKey(name)) {
                JSONObject map = registry().getJSONObject("services");
                String impl = map == null ? null : map.getString(name);
                services.put(name, impl == null ? null : create(impl));
            }
            return (T) services.get(name);
        }
    }

    /** The H5 container's provider registered for an interface, created anew. */
    public Object createProvider(String name) {
        JSONObject map = registry().getJSONObject("providers");
        String impl = map == null ? null : map.getString(name);
        return impl == null ? null : create(impl);
    }

    public Application getApplicationContext() {
        return application;
    }

    public void setTopActivity(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    public WeakReference<Activity> getTopActivity() {
        return topActivity;
    }

    public synchronized MicroApplication findTopRunningApp() {
        return apps.peekLast();
    }

    public MicroApplication getTopApplication() {
        return findTopRunningApp();
    }

    public synchronized MicroApplication findAppById(String appId) {
        for (MicroApplication app : apps) {
            if (appId.equals(app.getAppId())) {
                return app;
            }
        }
        return null;
    }

    /** Creates the registered mini-app, or restarts it when it runs already. */
    public void startApp(String sourceAppId, String targetAppId, Bundle params) {
        MicroApplication app = findAppById(targetAppId);
        if (app != null) {
            app.restart(params);
            return;
        }
        JSONObject map = registry().getJSONObject("apps");
        Object entry = map == null ? null : map.get(targetAppId);
        if (entry == null) {
            Log.w(TAG, "no mini-app " + targetAppId);
            return;
        }
        String impl = entry.toString();
        if (entry instanceof JSONObject) {
            impl = ((JSONObject) entry).getString("class");
            addBundleResources(((JSONObject) entry).getString("resources"));
        }
        app = (MicroApplication) create(impl);
        if (app == null) {
            return;
        }
        app.setAppId(targetAppId);
        app.setSourceId(sourceAppId);
        synchronized (this) {
            apps.add(app);
        }
        app.create(params);
        app.start();
    }

    /** Adds a mini-app bundle's resources (an asset APK) to the app's resources, once. */
    private synchronized void addBundleResources(String asset) {
        if (asset == null || bundles.contains(asset)) {
            return;
        }
        File apk = new File(application.getFilesDir(), asset);
        try (InputStream in = application.getAssets().open(asset)) {
            apk.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(apk)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            Method add = AssetManager.class.getMethod("addAssetPath", String.class);
            add.invoke(application.getAssets(), apk.getPath());
            bundles.add(asset);
        } catch (Exception e) {
            Log.e(TAG, "can't add bundle resources " + asset, e);
        }
    }

    public synchronized void finishApp(MicroApplication app) {
        apps.remove(app);
    }

    /** A screen that a running mini-app started is kept as one of that app's. */
    public synchronized void screenCreated(Activity activity) {
        String appId = activity.getIntent() == null ? null : activity.getIntent().getStringExtra(APP_ID);
        MicroApplication app = appId == null ? null : findAppById(appId);
        if (app != null) {
            screens.put(activity, app);
        }
    }

    /** The mini-app ends with its last screen. */
    public void screenDestroyed(Activity activity) {
        MicroApplication app;
        synchronized (this) {
            app = screens.remove(activity);
            if (app == null || screens.containsValue(app) || activity.isChangingConfigurations()) {
                return;
            }
        }
        app.destroy(null);
    }

    public void startActivity(MicroApplication app, Intent intent) {
        if (app != null) {
            intent.putExtra(APP_ID, app.getAppId());
        }
        Activity top = topActivity.get();
        if (top != null) {
            top.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        }
    }
}
