/*
 * Handles the "alipayinsidePlugin" bridge action, whose "method" parameter picks a sub-operation;
 * "busReceiveCard" is the one recognised. That sub-operation runs on a background executor: it
 * looks up QrCodeService from the micro-application context, calls busReceiveCard, then answers
 * the page with success. handleEvent returns true as soon as the task is queued, so the page's
 * reply arrives asynchronously.
 */
package com.syrifen.cloudcard.JsApiPlugin;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Utils;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.biz.utils.Executor;
import com.syrifen.qrcode.api.QrCodeService;

/**
 * describe：
 * JsApi 插件注册实例
 */

public class AlipayinsidePlugin extends H5SimplePlugin {

    public static final String TAG = "AlipayinsidePlugin";

    public static final String AlipayinsidePlugin = "alipayinsidePlugin";

    public static final String MethodBusReceiveCard = "busReceiveCard";

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction(AlipayinsidePlugin);
    }

    @Override
    public boolean handleEvent(final H5Event event, final H5BridgeContext context) {
        // Any other action, or any other method value, leaves this false so the event is not
        // reported as handled.
        boolean result = false;
        switch (event.getAction()) {
            case AlipayinsidePlugin:
                String method = H5Utils.getString(event.getParam(), "method");
                switch (method){
                    case MethodBusReceiveCard:
                        result = busReceiveCardHandleEvent(event, context);
                        break;
                }
                break;
        }
        return result;
    }

    private boolean busReceiveCardHandleEvent(H5Event event,final H5BridgeContext context) {
        Log.d(TAG,"busReceiveCardHandleEvent");

        Executor.execute(new Runnable() {
            @Override
            public void run() {
                QrCodeService qrService = (QrCodeService) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                        .findServiceByInterface(QrCodeService.class.getName());
                qrService.busReceiveCard();
                // Sent on the executor thread, and only after busReceiveCard has returned.
                context.sendBridgeResult("success", true);
            }
        });

        return true ;
    }
}
