package com.alipay.mobile.nebula.util;

import java.io.File;

/**
 * Stand-in for the H5 container's file helpers.
 */
public class H5FileUtil {
    /** A path is valid when it is absolute and climbs out of no folder. */
    public static boolean checkPathValid(String path) {
        return path != null && new File(path).isAbsolute() && !path.contains("../");
    }
}
