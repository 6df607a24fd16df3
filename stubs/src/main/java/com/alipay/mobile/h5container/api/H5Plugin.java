package com.alipay.mobile.h5container.api;

/**
 * Stand-in for the H5 container's JS API plugin: it names its actions in onPrepare, then the
 * container's plugin manager hands it the calls and page events for them.
 */
public interface H5Plugin {
    void onPrepare(H5EventFilter filter);

    boolean interceptEvent(H5Event event, H5BridgeContext context);

    boolean handleEvent(H5Event event, H5BridgeContext context);

    void onRelease();
}
