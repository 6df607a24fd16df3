package com.alipay.mobile.h5container.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.app.MicroApplication;
import com.alipay.mobile.framework.service.ext.ExternalService;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5CallBack;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Plugin;
import com.alipay.mobile.h5container.api.H5WebDriverHelper;
import com.alipay.mobile.nebula.config.H5PluginConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the H5 container (Nebula): a plugin manager that hands each JS API call and page
 * event to the plugins that take its action, a provider registry, and pages shown in Android's
 * WebView (H5PageActivity).
 */
public class H5Service extends ExternalService {
    private static final String TAG = "H5Service";
    private final PluginManager pluginManager = new PluginManager();
    private final ProviderManager providerManager = new ProviderManager();
    private final List<H5PluginConfig> pluginConfigs = new ArrayList<>();
    private H5WebDriverHelper webDriverHelper;
    private WeakReference<H5Page> topPage = new WeakReference<>(null);

    @Override
    protected void onCreate(Bundle bundle) {
    }

    @Override
    protected void onDestroy(Bundle bundle) {
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ProviderManager getProviderManager() {
        return providerManager;
    }

    public synchronized void addPluginConfig(H5PluginConfig config) {
        pluginConfigs.add(config);
    }

    public void setWebDriverHelper(H5WebDriverHelper helper) {
        webDriverHelper = helper;
    }

    public H5WebDriverHelper getWebDriverHelper() {
        return webDriverHelper;
    }

    /** Opens a page activity for the bundle's url. */
    public boolean startPage(MicroApplication app, H5Bundle bundle) {
        Context context = getMicroApplicationContext().getTopActivity().get();
        if (context == null) {
            context = getMicroApplicationContext().getApplicationContext();
        }
        Intent intent = new Intent(context, H5PageActivity.class);
        intent.putExtras(bundle.getParams());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /** A page for an activity of the app's own to show. */
    public H5Page createPage(Activity activity, H5Bundle bundle) {
        H5PageImpl page = new H5PageImpl(activity, bundle.getParams(), this);
        setTopH5Page(page);
        return page;
    }

    public H5Page getTopH5Page() {
        return topPage.get();
    }

    void setTopH5Page(H5Page page) {
        topPage = new WeakReference<>(page);
    }

    /** The container's plugins: register, and dispatch of calls and page events. */
    public class PluginManager {
        private final Map<H5Plugin, H5EventFilter> plugins = new LinkedHashMap<>();

        public synchronized boolean register(H5Plugin plugin) {
            H5EventFilter filter = new H5EventFilter();
            plugin.onPrepare(filter);
            plugins.put(plugin, filter);
            return true;
        }

        private synchronized List<H5Plugin> pluginsFor(String action) {
            synchronized (H5Service.this) {
                for (H5PluginConfig config : new ArrayList<>(pluginConfigs)) {
                    if (Arrays.asList(config.events.split("\\|")).contains(action)) {
                        pluginConfigs.remove(config);
                        try {
                            register((H5Plugin) Class.forName(config.className).newInstance());
                        } catch (Exception e) {
                            Log.e(TAG, "can't create plugin " + config.className, e);
                        }
                    }
                }
            }
            List<H5Plugin> found = new ArrayList<>();
            for (Map.Entry<H5Plugin, H5EventFilter> entry : plugins.entrySet()) {
                if (entry.getValue().hasAction(action)) {
                    found.add(entry.getKey());
                }
            }
            return found;
        }

        /**
         * Hands an event to the plugins that take its action: each may intercept it, else the
         * first that handles it answers through the callback. Returns whether one took it.
         */
        public boolean dispatch(String action, JSONObject param, Activity activity, H5CallBack callBack) {
            H5Event event = new H5Event(action, param, activity);
            H5BridgeContext context = new H5BridgeContext(callBack);
            List<H5Plugin> found = pluginsFor(action);
            for (H5Plugin plugin : found) {
                if (plugin.interceptEvent(event, context)) {
                    return true;
                }
            }
            for (H5Plugin plugin : found) {
                if (plugin.handleEvent(event, context)) {
                    return true;
                }
            }
            if (found.isEmpty()) {
                Log.w(TAG, "no plugin for " + action);
            }
            return false;
        }
    }

    /** The container's providers, by interface name. */
    public static class ProviderManager {
        private final Map<String, Object> providers = new HashMap<>();

        public synchronized void setProvider(String name, Object provider) {
            providers.put(name, provider);
        }

        @SuppressWarnings("unchecked")
        public synchronized <T> T getProvider(String name) {
            return (T) providers.get(name);
        }
    }
}
