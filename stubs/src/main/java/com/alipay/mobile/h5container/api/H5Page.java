package com.alipay.mobile.h5container.api;

import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the H5 container's page: a web view with its bridge.
 */
public interface H5Page {
    H5Bridge getBridge();

    View getContentView();

    Bundle getParams();
}
