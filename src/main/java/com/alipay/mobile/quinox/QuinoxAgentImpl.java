/*
 * Implements the QuinoxAgent API, mostly by forwarding each call to the BundleContext given at
 * construction. getBundleLocation and getReusedBundleLocations skip it and query the bundle
 * manager of the LauncherApplication singleton directly.
 */
package com.alipay.mobile.quinox;

import android.content.Context;
import android.content.res.Resources;

import com.alipay.mobile.quinox.api.QuinoxAgent;
import com.alipay.mobile.quinox.bundle.Bundle2;
import com.alipay.mobile.quinox.bundle.BundleManager;
import com.alipay.mobile.quinox.bundle.BundleUpdate;
import com.alipay.mobile.quinox.log.Log;
import com.alipay.mobile.quinox.startup.UpgradeHelper;
import com.alipay.mobile.quinox.startup.UpgradeHelper.UpgradeEnum;
import com.alipay.mobile.quinox.utils.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class QuinoxAgentImpl extends QuinoxAgent {

    private BundleContext bundleContext;

    public QuinoxAgentImpl(BundleContext bundleContext) {
        this.bundleContext = bundleContext;
    }

    @Override
    public final Collection getAllBundleNames() {
        return this.bundleContext.getAllBundleNames();
    }

    /**
     * Returns null while the application has no bundle manager. The null second argument is passed
     * to the manager unchanged.
     */
    @Override
    public final String getBundleLocation(String bundleName) {
        BundleManager bundleManager = LauncherApplication.getInstance().getBundleManager();
        if (bundleManager != null) {
            return bundleManager.getBundleLocation(bundleName, null);
        }
        return null;
    }

    @Override
    public final Map getReusedBundleLocations() {
        // After an upgrade or downgrade, maps each bundle name recorded by BundleUpdate to the
        // location of the installed bundle with that name. In any other case, or when no names are
        // recorded, returns null instead of an empty map.
        Map ret = null;
        LauncherApplication application = LauncherApplication.getInstance();
        UpgradeHelper.UpgradeEnum upgradeEnum = UpgradeHelper.getInstance(application).getUpgrade();
        if (UpgradeEnum.UPGRADE == upgradeEnum || UpgradeEnum.DOWNGRADE == upgradeEnum) {
            Set updateBundles = BundleUpdate.getUpdateBundleNames(application);
            if (updateBundles != null && !updateBundles.isEmpty()) {
                BundleManager bundleManager = application.getBundleManager();
                ret = new HashMap(updateBundles.size());
                for (Object object : updateBundles) {
                    String bundleName = (String) object;
                    Bundle2 bundle = bundleManager.getBundleByName(bundleName);
                    ret.put(bundleName, bundle.getLocation());
                }
            }
        }
        // The result is logged before it is returned, including when it is null.
        Log.d("Bundle", "QuinoxAgentImpl.getReusedBundleLocations() : " + StringUtil.map2String(ret));
        return ret;
    }

    @Override
    public final ClassLoader findClassLoaderByBundleName(String bundleName) {
        return this.bundleContext.findClassLoaderByBundleName(bundleName);
    }

    @Override
    public final Collection findPackagesByBundleName(String bundleName) {
        return this.bundleContext.findPackagesByBundleName(bundleName);
    }

    @Override
    public final boolean updateBundles(List addBundlePaths, List removeBundleNames,
                                       Set addedBundleNames) {
        return this.bundleContext.updateBundles(addBundlePaths, removeBundleNames,
                addedBundleNames);
    }

    @Override
    public final void initBundle(String bundleName) {
        // Discards the Bundle2 that init returns; the call is kept for its class-loader setup.
        this.bundleContext.init(bundleName);
    }

    @Override
    public final void replaceResources(Context context, String component,
                                       String... bundleNames) {
        // The bundle is resolved from the component name, and the named bundles' resources replace
        // the context's own.
        this.bundleContext.replaceResources(context, component, bundleNames);
    }

    @Override
    public final void replaceResourcesByBundleName(Context context,
                                                   String bundleName, String... bundleNames) {
        this.bundleContext.replaceResourcesByBundleName(context, bundleName,
                bundleNames);
    }

    @Override
    public final Resources getResourcesByBundle(String bundleName) {
        return this.bundleContext.getResourcesByBundle(bundleName);
    }

}
