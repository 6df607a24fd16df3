package com.alipay.mobile.nebulaappproxy.ipc;

/**
 * Stand-in for the main-process service that the tiny processes call for tiny-app work.
 */
public interface IPCMainProcessService {
}
