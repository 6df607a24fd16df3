package com.alipay.mobile.h5container.api;

/**
 * Stand-in for the H5 container's page fragment: the page it shows.
 */
public abstract class H5BaseFragment {
    public abstract H5Page getH5Page();
}
