package com.alipay.mobile.quinox.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for the launcher framework's stream helpers.
 */
public class StreamUtil {
    public static void closeSafely(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
