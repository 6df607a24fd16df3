package com.alipay.android.phone.scancode.export;

import com.alipay.mobile.framework.service.ext.ExternalService;

/**
 * Stand-in for the framework's scan service: it reads a code from an image file.
 */
public abstract class ScanService extends ExternalService {
    public abstract String syncScanBitmapFromPath(String path);
}
