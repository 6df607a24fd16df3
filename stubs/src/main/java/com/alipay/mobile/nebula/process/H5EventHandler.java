package com.alipay.mobile.nebula.process;

import android.os.Handler;

/**
 * Stand-in for the H5 container's cross-process event handler: the handlers, service beans and lite-process screens a process registers.
 */
public interface H5EventHandler {
    void registerReqBizHandler(String biz, Handler handler);

    void registerRspBizHandler(String biz, Handler handler);

    void registerServiceBean(String name, Object bean);

    void registerLiteProcessActivityClass(Class activity, int index, boolean transparent);
}
