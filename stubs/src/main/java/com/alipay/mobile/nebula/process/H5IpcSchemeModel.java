package com.alipay.mobile.nebula.process;

import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the H5 container's scheme call sent across processes.
 */
public class H5IpcSchemeModel {
    private final Uri uri;
    private final Bundle params;

    public H5IpcSchemeModel(Uri uri, Bundle params) {
        this.uri = uri;
        this.params = params;
    }

    public Uri getUri() {
        return uri;
    }

    public Bundle getParams() {
        return params;
    }
}
