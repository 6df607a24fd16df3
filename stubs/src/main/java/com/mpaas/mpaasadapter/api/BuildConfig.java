package com.mpaas.mpaasadapter.api;

/**
 * Stand-in for the framework adapter's build flags.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
