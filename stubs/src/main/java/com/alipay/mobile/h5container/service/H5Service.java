package com.alipay.mobile.h5container.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebStorage;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.app.MicroApplication;
import com.alipay.mobile.framework.service.ext.ExternalService;
import com.alipay.mobile.h5container.api.H5BaseFragment;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5CallBack;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Plugin;
import com.alipay.mobile.h5container.api.H5Session;
import com.alipay.mobile.h5container.api.H5WebDriverHelper;
import com.alipay.mobile.nebula.config.H5PluginConfig;
import com.alipay.mobile.nebula.dev.H5BugMeManager;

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
 * WebView (H5PageActivity), kept in one session an app. The container's own plugins are
 * registered as it starts, the tiny-app API interceptor once for each page, as it keeps one
 * page's state; there is no BugMe debug tool and no fragment page.
 */
public class H5Service extends ExternalService {
    private static final String TAG = "H5Service";
    private final List<H5PluginConfig> pluginConfigs = new ArrayList<>();
    private final List<H5PluginConfig> pagePluginConfigs = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager(pluginConfigs);
    private final ProviderManager providerManager = new ProviderManager();
    private H5WebDriverHelper webDriverHelper;
    private WeakReference<H5Page> topPage = new WeakReference<>(null);
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private Application watched;

    public H5Service() {
        pluginConfigs.add(new H5PluginConfig("com.alipay.mobile.nebulaappproxy.plugin.auth.H5AuthPlugin",
                "h5PageShouldLoadUrl|syncH5GlobalBlackList|h5PageLoadResource"));
        pagePluginConfigs.add(new H5PluginConfig("com.alipay.mobile.nebulaappproxy.plugin.tinyapp.TinyAppJSApiInterceptPlugin",
                "jsapiOnInvoke|jsapiOnComplete|h5PageClosed"));
        pluginConfigs.add(new H5PluginConfig("com.alipay.mobile.nebulaappproxy.plugin.tinyapp.TinyAppExitSessionInterceptPlugin",
                "exitSession"));
        pluginConfigs.add(new H5PluginConfig("com.alipay.mobile.nebulaappproxy.tracedebug.plugin.H5TraceDebugPlugin",
                "initialTraceDebug|postMethodTrace"));
    }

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

    /** The plugins that each page has its own of, as a page keeps its own state in them. */
    synchronized PluginManager newPagePlugins() {
        return new PluginManager(new ArrayList<>(pagePluginConfigs));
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
        addPage(page);
        return page;
    }

    public H5Page getTopH5Page() {
        return topPage.get();
    }

    public H5Page getTopH5PageForTiny() {
        return getTopH5Page();
    }

    public H5BaseFragment getTopH5BaseFragment() {
        return null;
    }

    public H5BugMeManager getBugMeManager() {
        return null;
    }

    public Class[] getProcessH5Activity() {
        return new Class[]{H5PageActivity.class};
    }

    public Class[] getProcessH5TransActivity() {
        return new Class[0];
    }

    /** Drops the web storage of a host's origin; the callback gets whether it ran. */
    public void clearServiceWorkerSync(String host, H5CallBack callBack) {
        WebStorage.getInstance().deleteOrigin(host);
        JSONObject result = new JSONObject();
        result.put("success", true);
        callBack.onCallBack(result);
    }

    public synchronized H5Session getSessionByAppId(String appId) {
        return sessions.get(appId);
    }

    synchronized void addPage(H5PageImpl page) {
        Application app = getMicroApplicationContext().getApplicationContext();
        if (watched != app) {
            watched = app;
            app.registerActivityLifecycleCallbacks(new PageScreens());
        }
        String appId = page.getParams().getString("appId", "");
        Session session = sessions.get(appId);
        if (session == null) {
            session = new Session(appId);
            sessions.put(appId, session);
        }
        session.pages.add(page);
        page.session = session;
    }

    private synchronized void removePages(Activity activity) {
        for (Session session : new ArrayList<>(sessions.values())) {
            for (H5PageImpl page : new ArrayList<>(session.pages)) {
                if (page.getContext().getContext() == activity) {
                    session.pages.remove(page);
                }
            }
            if (session.pages.isEmpty()) {
                sessions.remove(session.appId);
            }
        }
    }

    /** A page leaves its session when its screen, the container's or the app's own, is destroyed. */
    private class PageScreens implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityDestroyed(Activity activity) {
            removePages(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }

    /** Hands an event to the plugins; one that none takes goes to the page it targets. */
    public boolean sendEvent(H5Event event) {
        return sendEvent(event, null);
    }

    public boolean sendEvent(H5Event event, H5CallBack callBack) {
        if (event.getTarget() instanceof H5PageImpl ? ((H5PageImpl) event.getTarget()).dispatch(event, callBack)
                : pluginManager.dispatch(event, callBack)) {
            return true;
        }
        return event.getTarget() instanceof H5PageImpl && ((H5PageImpl) event.getTarget()).handleOwnEvent(event);
    }

    /** The pages one app opened; exiting finishes their screens. */
    class Session implements H5Session {
        final String appId;
        final List<H5PageImpl> pages = new ArrayList<>();

        Session(String appId) {
            this.appId = appId;
        }

        @Override
        public H5Page getTopPage() {
            synchronized (H5Service.this) {
                return pages.isEmpty() ? null : pages.get(pages.size() - 1);
            }
        }

        @Override
        public boolean exitSession() {
            List<H5PageImpl> open;
            synchronized (H5Service.this) {
                open = new ArrayList<>(pages);
                sessions.remove(appId);
            }
            for (H5PageImpl page : open) {
                page.finish();
            }
            return true;
        }
    }

    void setTopH5Page(H5Page page) {
        topPage = new WeakReference<>(page);
    }

    /** The container's plugins, or a page's own: register, and dispatch of calls and page events. */
    public class PluginManager {
        private final Map<H5Plugin, H5EventFilter> plugins = new LinkedHashMap<>();
        private final List<H5PluginConfig> configs;

        PluginManager(List<H5PluginConfig> configs) {
            this.configs = configs;
        }

        public synchronized boolean register(H5Plugin plugin) {
            H5EventFilter filter = new H5EventFilter();
            plugin.onPrepare(filter);
            plugins.put(plugin, filter);
            return true;
        }

        private synchronized List<H5Plugin> pluginsFor(String action) {
            synchronized (H5Service.this) {
                for (H5PluginConfig config : new ArrayList<>(configs)) {
                    if (Arrays.asList(config.events.split("\\|")).contains(action)) {
                        configs.remove(config);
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
            return dispatch(new H5Event(action, param, activity), callBack);
        }

        public boolean dispatch(H5Event event, H5CallBack callBack) {
            String action = event.getAction();
            H5BridgeContext context = new H5BridgeContext(callBack, event.getActivity());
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
            if (found.isEmpty() && this == pluginManager) {
                Log.w(TAG, "no plugin for " + action);
            }
            return false;
        }
    }

    /** The container's providers, by interface name; one not set is the registered one. */
    public class ProviderManager {
        private final Map<String, Object> providers = new HashMap<>();

        public synchronized void setProvider(String name, Object provider) {
            providers.put(name, provider);
        }

        @SuppressWarnings("unchecked")
        public synchronized <T> T getProvider(String name) {
            if (!providers.containsKey(name) && getMicroApplicationContext() != null) {
                providers.put(name, getMicroApplicationContext().createProvider(name));
            }
            return (T) providers.get(name);
        }
    }
}
