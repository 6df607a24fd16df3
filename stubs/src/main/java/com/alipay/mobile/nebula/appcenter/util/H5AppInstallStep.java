package com.alipay.mobile.nebula.appcenter.util;

/**
 * Stand-in for the H5 container's mini-app install steps.
 */
public enum H5AppInstallStep {
    PREPARE, DOWNLOAD, INSTALL, DONE
}
