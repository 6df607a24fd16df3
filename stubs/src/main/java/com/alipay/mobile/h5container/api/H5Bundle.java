package com.alipay.mobile.h5container.api;

import android.os.Bundle;

/**
 * Stand-in for the H5 container's start params: url, appId and the page options.
 */
public class H5Bundle {
    private Bundle params = new Bundle();

    public H5Bundle() {
    }

    public H5Bundle(Bundle params) {
        this.params = params;
    }

    public Bundle getParams() {
        return params;
    }

    public void setParams(Bundle params) {
        this.params = params;
    }
}
