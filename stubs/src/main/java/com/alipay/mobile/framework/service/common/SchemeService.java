package com.alipay.mobile.framework.service.common;

import android.net.Uri;
import android.os.Bundle;

import com.alipay.mobile.framework.service.ext.ExternalService;

/**
 * Stand-in for the framework's scheme service: it opens an app for a scheme url.
 */
public abstract class SchemeService extends ExternalService {
    public abstract int process(Uri uri);

    public abstract int process(Uri uri, Bundle params);
}
