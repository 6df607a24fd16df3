package com.alipay.mobile.nebula.tiny.menu;

import com.alipay.mobile.h5container.api.H5Page;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the H5 container's record of what a tiny-app page uses now (location, record,
 * bluetooth and its sub-actions), which the container's menu shows.
 */
public class TinyAppActionStateManager {
    private static final TinyAppActionStateManager instance = new TinyAppActionStateManager();
    private final Map<H5Page, Map<String, Set<String>>> states = new WeakHashMap<>();

    public static TinyAppActionStateManager getInstance() {
        return instance;
    }

    private Map<String, Set<String>> actions(H5Page page) {
        Map<String, Set<String>> actions = states.get(page);
        if (actions == null) {
            actions = new HashMap<>();
            states.put(page, actions);
        }
        return actions;
    }

    private Set<String> subActions(H5Page page, String action) {
        Set<String> subs = actions(page).get(action);
        if (subs == null) {
            subs = new HashSet<>();
            actions(page).put(action, subs);
        }
        return subs;
    }

    public synchronized void setActionOn(H5Page page, String action) {
        setActionOn(page, action, action);
    }

    public synchronized void setActionOn(H5Page page, String action, String subAction) {
        if (page != null) {
            subActions(page, action).add(subAction);
        }
    }

    public synchronized void setActionOff(H5Page page, String action) {
        if (page != null) {
            subActions(page, action).clear();
        }
    }

    public synchronized void setActionOff(H5Page page, String action, String subAction) {
        if (page != null) {
            subActions(page, action).remove(subAction);
        }
    }

    public synchronized void removeAction(H5Page page, String action) {
        if (page != null) {
            actions(page).remove(action);
        }
    }

    public synchronized boolean isActionOn(H5Page page, String action) {
        Map<String, Set<String>> actions = states.get(page);
        return actions != null && actions.get(action) != null && !actions.get(action).isEmpty();
    }

    public synchronized void destroy(H5Page page) {
        states.remove(page);
    }
}
