package com.alipay.mobile.nebula.config;

/**
 * Stand-in for the H5 container's lazy plugin entry: a plugin class and the actions it takes.
 */
public class H5PluginConfig {
    public String className;
    public String events;

    public H5PluginConfig(String className, String events) {
        this.className = className;
        this.events = events;
    }
}
