/*
 * Shows a native two-button alert when an H5 page calls the "prompt" bridge action, and tells the
 * page which button was tapped. onPrepare registers the action so the container routes it to
 * handleEvent, which dispatches to promptEvent. The dialog call returns at once, and each bridge
 * result is sent from a button's click listener, so the page's callback fires only after a tap.
 */
package com.syrifen.cloudcard.JsApiPlugin;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Utils;
import com.syrifen.cloudcard.api.mpaas.TrackApi;
import com.syrifen.cloudcard.ui.ActivityHelper;

/**
 * describe：
 * JsApi 插件注册实例
 */

public class AlertPlugin extends H5SimplePlugin {

    public static final String TAG = " AlertPlugin";

    public static final String PROMPT = "prompt";

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction(PROMPT);
    }

    @Override
    public boolean handleEvent(final H5Event event, final H5BridgeContext context) {
        // Stays false for any action other than prompt, which tells the container this plugin did
        // not handle the event.
        boolean result = false;
        switch (event.getAction()){
            case PROMPT:
                result = promptEvent(event,context);
                break;
        }
        return result;
    }
    private boolean promptEvent(H5Event event, final H5BridgeContext context){

        String title  = H5Utils.getString(event.getParam(),"title");
        String msg      = H5Utils.getString(event.getParam(),"message");
        String okButton   = H5Utils.getString(event.getParam(),"okButton");
        String cancelButton      = H5Utils.getString(event.getParam(),"cancelButton");
        // The cancel label and listener are passed before the ok label and listener; their replies
        // report "leftButton"/"cancel" and "rightButton"/"ok" respectively.
        ActivityHelper.getInstance().showAlertDialog(event.getActivity(), title, msg,
                cancelButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject result = new JSONObject();
                        result.put("result", "leftButton");
                        result.put("action", "cancel");
                        result.put("errorMsg", "success");
                        result.put("success", true);
                        context.sendBridgeResult(result);
                    }
                }, okButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject result = new JSONObject();
                        result.put("result", "rightButton");
                        result.put("action", "ok");
                        result.put("errorMsg", "success");
                        result.put("success", true);
                        context.sendBridgeResult(result);
                    }
                });
        // Tracking records success as soon as the dialog is requested, before any button is
        // tapped.
        TrackApi.notifyJsApiEvent(event.getAction(),"Success");
        return true;
    }
}
