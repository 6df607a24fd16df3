package com.alipay.mobile.nebulaappproxy.ipc;

import com.alipay.mobile.nebula.process.H5IpcServer;
import com.alipay.mobile.nebula.util.H5Utils;

/**
 * Stand-in for the tiny process's view of the main process's account: it asks the H5IpcServer
 * registered with the framework.
 */
public class H5ProcessProxy {
    private static H5IpcServer server() {
        return H5Utils.findServiceByInterface(H5IpcServer.class.getName());
    }

    public static boolean isLogin() {
        return server() != null && server().isLogin();
    }

    public static String getUserId() {
        return server() == null ? null : server().getUserId();
    }

    public static String getLoginId() {
        return server() == null ? null : server().getLoginId();
    }

    public static String getNick() {
        return server() == null ? null : server().getNick();
    }

    public static String getUserAvatar() {
        return server() == null ? null : server().getUserAvatar();
    }
}
