/*
 * Builds the context that replaces an activity's base context, so that the activity sees its
 * bundle's class loader and resources. The constructor attaches the original base context and
 * copies the listed Application fields from the host by reflection. It then chooses resources in
 * initResources and writes them back into the base context's mResources field. The overrides send
 * class loading to the given loader, the application context to the LauncherApplication singleton,
 * and component callbacks to the base context's real application.
 */
package com.alipay.mobile.quinox.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import com.alipay.mobile.quinox.LauncherApplication;
import com.alipay.mobile.quinox.bundle.BundleManager;
import com.alipay.mobile.quinox.bundle.Bundle2;
import com.alipay.mobile.quinox.classloader.BundleClassLoader;
import com.alipay.mobile.quinox.resources.BundleResources;
import com.alipay.mobile.quinox.resources.ResourcesManager;
import com.alipay.mobile.quinox.utils.ReflectUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;

public class QuinoxContext extends Application {
    // Application fields copied from the host application
    private static final String[] fieldNamesToCopy = new String[] {
            "mLoadedApk",
    };

    private ResourcesManager resourcesManager;
    private BundleManager bundleManager;
    private String className;
    private Resources resources;
    private ClassLoader classLoader;

    public QuinoxContext(Activity activity, Context base,
                         LauncherApplication application, ClassLoader cl, String className) {
        // Attached first because initResources reads getBaseContext() and several overrides
        // delegate to it.
        attachBaseContext(base);
        for (String fieldName : fieldNamesToCopy) {
            try {
                Object value = ReflectUtil.getFieldValue(Application.class, application, fieldName);
                ReflectUtil.setFieldValue(Application.class, this, fieldName, value);
            } catch (Throwable e) {
                TraceLogger.e("QuinoxContext", e);
            }
        }
        this.resourcesManager = application.getResourcesManager();
        this.bundleManager = application.getBundleManager();
        this.classLoader = cl;
        this.className = className;
        // Must run after classLoader, className and both managers are assigned, because the bundle
        // lookup depends on all of them.
        initResources(activity, base);
        try {
            // Pushes the chosen resources into the original base context as well, so code that
            // reads through that context gets the same object; a failure is only logged.
            ReflectUtil.setFieldValue(base.getClass(), base, "mResources", this.resources);
        } catch (Throwable e) {
            TraceLogger.w("QuinoxContext", e);
        }
    }

    private void initResources(Activity activity, Context base) {
        Resources activityBase = getBaseContext().getResources();
        // A base context that already holds bundle resources, other than the shared application
        // ones, is reused as it is, and the activity theme is left alone.
        if (activityBase instanceof BundleResources && !"application_resources".equals(((BundleResources)activityBase).getBundleName())) {
            this.resources = activityBase;
        } else {
            // Otherwise the bundle comes from the class loader when it is a bundle loader, and
            // from the component class name when it is not.
            if (this.classLoader instanceof BundleClassLoader) {
                Bundle2 bundle = ((BundleClassLoader) this.classLoader).getBundle();
                try {
                    resources = resourcesManager.getResources(bundle);
                } catch (Throwable e) {
                    TraceLogger.w("QuinoxContext", e);
                }
            } else {
                Bundle2 bundle = this.bundleManager.getBundleByComponent(className);
                if (null != bundle) {
                    try {
                        resources = resourcesManager.getResources(bundle);
                    } catch (Throwable e) {
                        TraceLogger.w("QuinoxContext", e);
                    }
                } else {
                    TraceLogger.w("QuinoxContext", "Failed to findBundle by Activity:"
                            + activity.getClass().getName());
                }
            }
            // With no bundle resources found, falls back to the application's resources and keeps
            // the activity's existing theme.
            if (null == this.resources) {
                TraceLogger.w("QuinoxContext", "set application_resources to " + activity.getClass().getName());
                this.resources = base.getApplicationContext().getResources();
            } else {
                // A theme id of zero means no theme was set, so nothing is rebuilt.
                int oldThemeId = activity.getThemeResId();
                if (oldThemeId != 0) {
                    // Rebuild the activity theme on top of the bundle resources
                    Resources.Theme newTheme = getResources().newTheme();
                    Resources.Theme base_theme = base.getApplicationContext().getTheme();
                    if (base_theme != null) {
                        newTheme.setTo(base_theme);
                    }
                    newTheme.applyStyle(oldThemeId, true);
                    try {
                        ReflectUtil.setFieldValue(ContextThemeWrapper.class, activity, "mTheme", newTheme);
                    } catch (Exception e) {
                        TraceLogger.w("QuinoxContext", e);
                    }
                }
            }
        }
    }

    @Override
    public ClassLoader getClassLoader() {
        return this.classLoader;
    }

    @Override
    public Context getApplicationContext() {
        return LauncherApplication.getInstance();
    }

    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        // Registered on the real application, the same object that unregisterComponentCallbacks
        // removes from.
        getBaseContext().getApplicationContext().registerComponentCallbacks(callback);
    }

    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        getBaseContext().getApplicationContext().unregisterComponentCallbacks(callback);
    }

    @Override
    public Resources getResources() {
        return resources;
    }
}
