package com.alipay.mobile.h5container.api;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the H5 container's filter: the actions a plugin takes.
 */
public class H5EventFilter {
    private final Set<String> actions = new LinkedHashSet<>();

    public void addAction(String action) {
        actions.add(action);
    }

    public boolean hasAction(String action) {
        return actions.contains(action);
    }
}
