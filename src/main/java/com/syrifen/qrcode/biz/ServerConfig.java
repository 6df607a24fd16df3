/*
 * Holds a shared server base URL and two package-derived tags.
 */
package com.syrifen.qrcode.biz;

public class ServerConfig {
    /**
     * Hex of the hashCode of package name plus suffix, fixed per package.
     */
    public static final String netTag = Integer.toHexString((ServerConfig.class.getPackage().getName() + ".NET").hashCode());
    public static final String sensitiveTag = Integer.toHexString((ServerConfig.class.getPackage().getName() + ".SENSITIVE").hashCode());

    public volatile static String baseUrl = "http://10.0.0.105:8080";

    public static void setBaseUrl(boolean https, String ip, int port, String urlStr) {
        ServerConfig.baseUrl = (https ? "https://" : "http://")
                + ip + ":"
                + port
                + urlStr;
    }
}
