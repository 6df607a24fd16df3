/*
 * Wraps the LauncherApplication's bundle manager, host class loader and resources manager,
 * answering bundle queries by name or component and forwarding install, update and revert
 * requests. addExternalBundle, updateBundles and revertBundles throw a RuntimeException when
 * called on the main looper thread, so they must run on a worker thread. The resource methods
 * build Resources for a bundle and swap them into a Context by writing its private mResources
 * field through reflection. Failures there are logged or sent to the monitor instead of thrown.
 */
package com.alipay.mobile.quinox;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.alipay.mobile.quinox.activity.QuinoxContext;
import com.alipay.mobile.quinox.bundle.BundleLoadObserver;
import com.alipay.mobile.quinox.bundle.Bundle2;
import com.alipay.mobile.quinox.resources.BundleResources;
import com.alipay.mobile.quinox.utils.LogUtil;
import com.alipay.mobile.quinox.utils.MonitorLogger;
import com.alipay.mobile.quinox.utils.ReflectUtil;
import com.alipay.mobile.quinox.utils.StringUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Framework context that encapsulates the calls operating on the bundle framework
 *
 */
public class BundleContext {

    public static final String TAG = "Quinox_BundleContext";

    /**
     * Owner of every manager this class delegates to. It is set once in the constructor.
     */
    private final LauncherApplication application;

    public BundleContext(LauncherApplication application) {
        this.application = application;
    }

    /**
     * Copies the manager's bundles into a new list, sorts it, then maps each bundle to its name.
     * The caller gets a fresh list and never the manager's own collection.
     */
    public Collection getAllBundleNames() {
        Collection bundles = application.getBundleManager().getBundles();
        List _bundles = new ArrayList(bundles.size());
        _bundles.addAll(bundles);
        // Requires Bundle2 elements to be mutually Comparable, or sort throws ClassCastException.
        // The bundles are sorted before their names are taken, so the order follows Bundle2's
        // compareTo, not the string order of the names.
        Collections.sort(_bundles);

        List bundleNames = new ArrayList(_bundles.size());
        for (Object obj : _bundles) {
            Bundle2 bundle = (Bundle2) obj;
            bundleNames.add(bundle.getName());
        }
        return bundleNames;
    }

    /**
     * Passes true, the same flag init uses when it calls this method only to set up the bundle's
     * class loader.
     */
    public ClassLoader findClassLoaderByBundleName(String bundleName) {
        return application.getHostClassLoader().getBundleClassLoader(bundleName, true);
    }

    /**
     * A null or empty name throws IllegalArgumentException. An unknown bundle or an empty package
     * list gives null, not an empty set. Null and empty package entries are dropped, and
     * duplicates collapse in the set.
     */
    public Set findPackagesByBundleName(String bundleName) {
        if (TextUtils.isEmpty(bundleName)) {
            throw new IllegalArgumentException("bundleName can't be empty.");
        }
        Set rets = null;
        Bundle2 bundle = application.getBundleManager().getBundleByName(bundleName);
        if (bundle != null) {
            List packages = bundle.getPackageNames();
            if (packages != null && !packages.isEmpty()) {
                rets = new HashSet(packages.size());
                for (Object object : packages) {
                    if (object != null) {
                        String pkg = (String) object;
                        if (pkg.length() > 0) {
                            rets.add(pkg);
                        }
                    }
                }
            }
        }
        return rets;
    }

    public String getBundleNameByComponent(String component) {
        Bundle2 bundle = application.getBundleManager().getBundleByComponent(
                component);
        // Null when no bundle claims the component.
        return bundle == null ? null : bundle.getName();
    }

    public String getBundleFilePath(String groupId, String artifactId, String version) {
        return application.getBundleManager().getBundleFilePath(groupId, artifactId, version);
    }

    public String addExternalBundle(String path) {
        // A thread without a looper passes the check; only the main looper thread is rejected.
        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("can't in main thread");
        }
        return application.getBundleManager().addExternalBundle(path);
    }

    public void removeExternalBundle(String bundleName) {
        application.getBundleManager().removeExternalBundle(bundleName);
    }

    /**
     * The three collections are handed to the manager unchanged, and its success flag is returned
     * as is.
     */
    public boolean updateBundles(List updatePaths, List removeNames, Set bundleNames) {
        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("can't in main thread");
        }
        return application.getBundleManager().updateBundles(updatePaths, removeNames, bundleNames);
    }

    public Set revertBundles(List reverts) {
        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("can't in main thread");
        }
        return application.getBundleManager().revertBundles(reverts);
    }

    /**
     * Returns the bundle, which may be null. The class-loader call runs even when the lookup found
     * nothing, and it is made only for its side effect of creating the loader.
     */
    public Bundle2 init(String bundleName) {
        Bundle2 bundle = application.getBundleManager().getBundleByName(bundleName);
        // init bundleClassLoader
        application.getHostClassLoader().getBundleClassLoader(bundleName, true);
        return bundle;
    }

    /**
     * Resolves the bundle that owns the component, then installs its resources into the context.
     * An unknown component is only logged.
     */
    public void replaceResources(Context context, String component, String... bundleNames) {
        // find bundle by component
        Bundle2 bundle = application.getBundleManager().getBundleByComponent(component);
        if (bundle != null) {
            LogUtil.w(TAG, "Bundle=[" + bundle.getName() + "], founded by component: ["
                    + component + "]");
            replaceContextResources(context, bundle, bundleNames);
        } else {
            LogUtil.e(TAG, "Can't find Bundle by component [" + component + "]");
        }
    }

    public void replaceResourcesByBundleName(Context context, String bundleName, String... bundleNames) {
        // try by bundle name
        Bundle2 bundle = application.getBundleManager().getBundleByName(bundleName);
        if (bundle != null) {
            replaceContextResources(context, bundle, bundleNames);
        } else {
            LogUtil.e(TAG, "Can't find Bundle by bundleName ["
                    + bundleName + "]");
        }
    }

    /**
     * Works only when the context is a ContextWrapper whose current resources are already
     * BundleResources. If the merged resources returned by the manager differ from the old ones,
     * they are written into ContextThemeWrapper.mResources on the wrapper and into mResources on
     * its base context. Each write fails on its own and is only logged, so one may succeed while
     * the other does not.
     */
    public void appendResourcesByBundleName(Context context, String... bundleNames){
        if(context instanceof ContextWrapper){
            Resources oldResources = context.getResources();
            if(oldResources instanceof BundleResources){
                Resources newResources = application.getResourcesManager().appendResources(
                        (BundleResources) oldResources, bundleNames);
                if(newResources != null && oldResources != newResources){
                    try {
                        ReflectUtil.setFieldValue(ContextThemeWrapper.class, context, "mResources", newResources);
                    }catch (Throwable e){
                        TraceLogger.w(TAG, e);
                    }
                    try {
                        Context baseContext = ((ContextWrapper)context).getBaseContext();
                        ReflectUtil.setFieldValue(baseContext.getClass(), baseContext, "mResources", newResources);
                    }catch (Throwable e){
                        TraceLogger.w(TAG, e);
                    }
                }
            }else {
                TraceLogger.w(TAG, new IllegalStateException("Can't appendResourcesByBundleName(context=" + context + ", bundleNames=" + StringUtil.array2String(bundleNames) + ")"));
            }
        }else {
            TraceLogger.w(TAG, new IllegalArgumentException("Can't appendResourcesByBundleName(context=" + context + ", bundleNames=" + StringUtil.array2String(bundleNames) + ")"));
        }
    }

    /**
     * With a null context the resources are created but installed nowhere. A QuinoxContext is
     * first unwrapped to its base context, and getDeclaredField then looks up mResources on that
     * object's concrete class, which sees only fields declared directly on it. Any exception is
     * reported, flushed and uploaded through MonitorLogger instead of propagating.
     */
    private void replaceContextResources(Context context,
                                         Bundle2 bundle,
                                         String... bundleNames) {
        try {
            if (context == null) {
                // context may be null
                application.getResourcesManager().createResources(bundle, bundleNames);
            } else {
                if(context instanceof QuinoxContext){
                    context = ((QuinoxContext)context).getBaseContext();
                }
                Field field = context.getClass().getDeclaredField("mResources");
                field.setAccessible(true);
                Resources resource = application.getResourcesManager().createResources(bundle, bundleNames);
                field.set(context, resource);
            }
        } catch (Exception e) {
            MonitorLogger.exception(e, "Replace mResource error:" +
                    " context=" + context +
                    ", bundle=" + bundle +
                    ", bundleNames=" + StringUtil.array2String(bundleNames));
            MonitorLogger.flush(true);
            MonitorLogger.upload(null);
        }
    }

    /**
     * Builds resources for the named bundle alone. Returns null when the bundle is unknown or
     * creation throws, and both cases are only logged.
     */
    public Resources getResourcesByBundle(String bundleName) {
        Resources resource = null;
        // try by bundle name
        Bundle2 bundle = application.getBundleManager().getBundleByName(bundleName);
        if (bundle != null) {
            try {
                resource = application.getResourcesManager().createBundleResources(bundle);
                Log.w(TAG, "Bundle=[" + bundle.getName() + "], founded by bundleName: ["
                        + bundleName + "]");
            } catch (Exception e) {
                LogUtil.e(TAG, "replace mResource error", e);
            }
        } else {
            LogUtil.e(TAG, "Can't find Bundle by bundleName [" + bundleName
                    + "]");
        }
        return resource;
    }

    public void registerBundleObserver(BundleLoadObserver observer) {
        application.getBundleManager().registerBundleObserver(observer);
    }

    public void unregisterBundleObserver(BundleLoadObserver observer) {
        application.getBundleManager().unregisterBundleObserver(observer);
    }

    public boolean isLazyBundleByBundleName(String bundleName) {
        Bundle2 bundle = application.getBundleManager().getBundleByName(bundleName);
        // A bundle is lazy only when its load level equals 11110000 exactly. An unknown bundle
        // counts as not lazy.
        return bundle != null && bundle.getLoadLevel() == 11110000;
    }

}
