/*
 * Sets up cross-process messaging for the web container when run is called. It starts a message
 * thread, then registers handlers on the given H5EventHandler according to the process it runs in.
 * The main process registers a request handler, the H5IpcServer bean and the IPCMainProcessService
 * bean; a tiny process registers a response handler; any other process stops the thread. Whenever
 * H5Service exists, the activity classes it reports are registered as well.
 */
package com.alipay.mobile.nebulaappproxy.ipc;

import android.os.HandlerThread;
import android.os.Looper;

import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.process.H5EventHandler;
import com.alipay.mobile.nebula.process.H5IpcServer;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulaappproxy.ipc.handler.H5MainProcessCallback;
import com.alipay.mobile.nebulaappproxy.ipc.handler.H5MainProcessService;
import com.alipay.mobile.nebulaappproxy.ipc.handler.H5SubProcessCallback;
import com.alipay.mobile.nebulaappproxy.ipc.handler.H5SubProcessClient;

public class H5ProcessPipeline {

    private H5EventHandler eventHandler;
    
    public H5ProcessPipeline(H5EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }
    
    public void run() {
        // 创建消息的handlerThread
        HandlerThread msgThread = new HandlerThread(NEBULA_APP);
        msgThread.start();
        Looper looper = msgThread.getLooper();
        
        H5Log.d(TAG, "registerReqBizHandler");
        H5Service h5Service = (H5Service) H5Utils.findServiceByInterface(H5Service.class.getName());
        // Without H5Service nothing is registered, and the new thread is stopped so it isn't left
        // running.
        if (h5Service == null) {
            H5Log.e(TAG, "h5Service == null");
            msgThread.quit();
            return;
        }
        if (H5Utils.isMainProcess()) {
            eventHandler.registerReqBizHandler(NEBULA_APP, new H5MainProcessService(looper, new H5MainProcessCallback()));
            eventHandler.registerServiceBean(H5IpcServer.class.getName(), new H5IpcServerImpl());
            registerTinyAppIpc();
        } else if (H5Utils.isInTinyProcess()) {
            eventHandler.registerRspBizHandler(NEBULA_APP, new H5SubProcessClient(looper, new H5SubProcessCallback()));
        } else {
            msgThread.quit();
        }
        
        Class[] h5Activities = h5Service.getProcessH5Activity();
        Class[] h5TransActivities = h5Service.getProcessH5TransActivity();
        if ( h5Activities != null ) {
            for (int i = 0; i < h5Activities.length; i++) {
                // Slots are numbered from 1 in array order, separately for each list; the boolean
                // is true only for classes from getProcessH5TransActivity.
                eventHandler.registerLiteProcessActivityClass(h5Activities[i], i+1, false);
            }
        }

        if ( h5TransActivities != null ) {
            for (int i = 0; i < h5TransActivities.length; i++) {
                eventHandler.registerLiteProcessActivityClass(h5TransActivities[i], i+1, true);
            }
        }

    }

    private void registerTinyAppIpc() {
        try {
            // 注册IPCMainProcessService服务，供子进程跨进程调用
            eventHandler.registerServiceBean(IPCMainProcessService.class.getName(),
                IPCMainProcessServiceImpl.getInstance());
        } catch (Throwable e) {
            // A failure here is logged and swallowed, so the main-process registrations made
            // earlier in run stay in place.
            H5Log.e(TAG, "registerTinyAppIPC...e=" + e);
        }
    }


    private static final String TAG = "H5ProcessPipeline";

    private static final String NEBULA_APP = "nebulaApp";
}
