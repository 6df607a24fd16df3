package com.alipay.mobile.nebulaappproxy.ipc;

/**
 * Stand-in for the main-process service that the tiny processes call for tiny-app work.
 */
public class IPCMainProcessServiceImpl implements IPCMainProcessService {
    private static final IPCMainProcessServiceImpl instance = new IPCMainProcessServiceImpl();

    public static IPCMainProcessServiceImpl getInstance() {
        return instance;
    }
}
