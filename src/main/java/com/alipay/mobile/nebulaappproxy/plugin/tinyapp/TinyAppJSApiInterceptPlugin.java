/*
 * Tracks which device capabilities (location, audio record, bluetooth) a mini-app page is using by
 * watching JS API invoke and complete events and reporting on/off states to
 * TinyAppActionStateManager against one bound page. Only events whose page start params have
 * isTinyApp true are handled, and only the listed APIs change state. The page is bound lazily on
 * the first tracked API call and kept in a field that the main-thread handler also reads. Location
 * marks turn off after a fixed delay, and when a permission is not yet granted the handler polls
 * until it is before marking on. A page-closed event drops pending messages and destroys the
 * page's state.
 */
package com.alipay.mobile.nebulaappproxy.plugin.tinyapp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.tiny.menu.TinyAppActionStateManager;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;

public class TinyAppJSApiInterceptPlugin extends H5SimplePlugin {
    /**
     * Handler message codes: LOCATION_START turns the location mark off when it fires,
     * LOCATION_FIRST and RECORD_FIRST poll for a permission before marking on.
     */
    private static final int MSGWHAT_LOCATION_START = 1001;
    private static final int MSGWHAT_LOCATION_FIRST = 1002;
    private static final int MSGWHAT_RECORD_FIRST = 1003;
    /**
     * Location stays marked on for 3000 ms after a call before the delayed LOCATION_START clears
     * it.
     */
    private static final long MSG_DELAYMILLS = 3 * 1000;
    /**
     * Interval between permission polls while a grant is pending, so up to ten checks per second.
     */
    private static final long MSG_DELAYMILLS_NEXT = 100;
    private static final String TAG = "TinyAppJSApiInterceptPlugin";

    /**
     * 需要拦截处理的接口，其余接口直接放行
     */
    private static final String[] interceptedApis = {
            "getLocation",
            "getCurrentLocation",
            "startAudioRecord",
            "stopAudioRecord",
            "cancelAudioRecord",
            "recordStart",
            "recordStop",
            "recordError",
            "recordPause",
            "recordResume",
            "connectBLEDevice",
            "disconnectBLEDevice",
            "startBluetoothDevicesDiscovery",
            "stopBluetoothDevicesDiscovery",
            "closeBluetoothAdapter"
    };

    /**
     * Bound to the main looper, so every delayed state change runs on the UI thread whatever
     * thread delivered the event.
     */
    private InterceptHandler handler = new InterceptHandler(Looper.getMainLooper());
    /**
     * The page all states are recorded against; only bindPage sets it and it is never cleared
     * here, so later events keep using the first page bound.
     */
    private H5Page h5Page;

    /**
     * Binds only when nothing is bound yet; if the event target is a page whose
     * MINI-PROGRAM-WEB-VIEW-PAGE-TAG extra is itself a page, that extra page is bound instead. A
     * non-page target leaves the field null.
     */
    private synchronized void bindPage(H5Event event) {
        if (h5Page == null) {
            H5Page page = null;
            H5CoreNode target = event.getTarget();
            if (target instanceof H5Page) {
                page = (H5Page) target;
            }
            if (page != null) {
                Object pageObj = page.getExtra("MINI-PROGRAM-WEB-VIEW-PAGE-TAG");
                if (pageObj instanceof H5Page) {
                    page = (H5Page) pageObj;
                }
                h5Page = page;
            }
        }
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        // Registering these actions is what routes them into interceptEvent.
        filter.addAction("jsapiOnComplete");
        filter.addAction("jsapiOnInvoke");
        filter.addAction("h5PageClosed");
        super.onPrepare(filter);
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        boolean interceptEvent = false;
        if (event != null) {
            String action = event.getAction();
            // H5PageClosed 事件
            if ("h5PageClosed".equals(action)) {
                onPageClosed();
            } else {
                // 只处理小程序页面的事件
                Bundle startParams = null;
                // The bound page's params win once binding has happened, so the isTinyApp check is
                // then made against that page rather than the event's.
                if (h5Page != null) {
                    startParams = h5Page.getParams();
                } else if (event.getH5page() != null) {
                    startParams = event.getH5page().getParams();
                }
                // Events from pages that are not tiny apps fall through with false, letting the
                // container continue.
                if (startParams != null && H5Utils.getBoolean(startParams, "isTinyApp", false)) {
                    JSONObject param = event.getParam();
                    String func = H5Utils.getString(param, "func");
                    JSONObject funcParam = H5Utils.getJSONObject(param, "param", null);
                    // Both func and its param object are required; for example a jsapiOnInvoke
                    // with no param goes to the base handleEvent and its result is returned.
                    if (!TextUtils.isEmpty(func) && funcParam != null) {
                        switch (action) {
                            case "jsapiOnInvoke":
                                H5Log.d(TAG, "onJSApiInvokeMessage [" + func + "]");
                                onJSApiInvoke(event, func);
                                break;
                            case "jsapiOnComplete":
                                H5Log.d(TAG, "onJSApiCompleteMessage [" + func + "]");
                                onJSApiComplete(event, func, funcParam);
                                break;
                            default:
                                break;
                        }
                    } else {
                        interceptEvent = super.handleEvent(event, context);
                    }
                }
            }
        }
        // Tracked events leave this false, so they are observed rather than consumed and other
        // handlers still see them.
        return interceptEvent;
    }

    //页面被销毁
    private void onPageClosed() {
        H5Log.d(TAG, "onH5PageClosed " + h5Page);
        // Clears every pending auto-off and poll message so none fires against the closed page.
        handler.removeCallbacksAndMessages(null);
        TinyAppActionStateManager.getInstance().destroy(h5Page);
    }

    private static boolean hasLocationPermission() {
        // Both fine and coarse location must be granted; a null context counts as no permission.
        boolean hasPermission = false;
        Context context = H5Utils.getContext();
        if (context != null) {
            hasPermission = true;
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    break;
                }
            }
        }
        return hasPermission;
    }

    // 接口调用时更新页面的能力使用状态，定位状态在延时后自动关闭
    private void onJSApiInvoke(H5Event event, String func) {
        // Unlisted APIs return before binding, so a page is only ever bound by a tracked
        // capability API.
        if (!isPassThrough(func)) {
            bindPage(event);
            H5Log.d(TAG, "onJSApiInvokeMessage [" + func + "]");
            switch (func) {
                case "getLocation":
                case "getCurrentLocation":
                    if (hasLocationPermission()) {
                        TinyAppActionStateManager.getInstance().setActionOn(h5Page, "location");
                        // A repeat call within the window queues another delayed off rather than
                        // resetting the first, so the mark ends 3 s after the earliest pending
                        // call.
                        handler.sendEmptyMessageDelayed(MSGWHAT_LOCATION_START, MSG_DELAYMILLS);
                    } else {
                        // Without permission, start polling; the handler marks location on once
                        // the grant appears.
                        handler.sendEmptyMessage(MSGWHAT_LOCATION_FIRST);
                    }
                    break;
                case "startAudioRecord":
                    if (hasRecordPermission()) {
                        TinyAppActionStateManager.getInstance().setActionOn(h5Page, "record");
                    } else {
                        handler.sendEmptyMessage(MSGWHAT_RECORD_FIRST);
                    }
                    break;
                case "stopAudioRecord":
                case "cancelAudioRecord":
                    // Stopping or cancelling uses removeAction rather than setActionOff for the
                    // record entry.
                    TinyAppActionStateManager.getInstance().removeAction(h5Page, "record");
                    break;
                case "startBluetoothDevicesDiscovery":
                    TinyAppActionStateManager.getInstance().setActionOn(h5Page, "bluetooth", "discoverDevice");
                    break;
                case "stopBluetoothDevicesDiscovery":
                    TinyAppActionStateManager.getInstance().setActionOff(h5Page, "bluetooth", "discoverDevice");
                    break;
                case "connectBLEDevice":
                    TinyAppActionStateManager.getInstance().setActionOn(h5Page, "bluetooth", "connectDevice");
                    break;
                case "disconnectBLEDevice":
                    TinyAppActionStateManager.getInstance().setActionOff(h5Page, "bluetooth", "connectDevice");
                    break;
                // Closing the adapter turns off both bluetooth sub-states.
                case "closeBluetoothAdapter":
                    TinyAppActionStateManager.getInstance().setActionOff(h5Page, "bluetooth", "discoverDevice");
                    TinyAppActionStateManager.getInstance().setActionOff(h5Page, "bluetooth", "connectDevice");
                    break;
                default:
                    break;
            }
        }
    }

    // 接口完成时根据结果更新能力使用状态，出错时关闭对应状态
    private void onJSApiComplete(H5Event event, String func, JSONObject param) {
        if (!isPassThrough(func) && param != null) {
            bindPage(event);
            H5Log.d(TAG, "onJSApiCompleteMessage [" + func + "]");
            switch (func) {
                case "getLocation":
                case "getCurrentLocation":
                    // Only an error key in the result turns location off early and cancels both
                    // the pending auto-off and any permission poll; a success relies on the timer.
                    if (param.containsKey("error")) {
                        TinyAppActionStateManager.getInstance().setActionOff(h5Page, "location");
                        handler.removeMessages(MSGWHAT_LOCATION_START);
                        handler.removeMessages(MSGWHAT_LOCATION_FIRST);
                    }
                    break;
                case "startBluetoothDevicesDiscovery":
                    if (param.containsKey("error")) {
                        TinyAppActionStateManager.getInstance().setActionOff(h5Page, "bluetooth", "discoverDevice");
                    }
                    break;
                case "connectBLEDevice":
                    if (param.containsKey("error")) {
                        TinyAppActionStateManager.getInstance().setActionOff(h5Page, "bluetooth", "connectDevice");
                    }
                    break;
                // Stop, pause and error completions all end recording and cancel a pending record
                // permission poll; recordResume turns it back on.
                case "recordStop":
                case "recordPause":
                case "recordError":
                    handler.removeMessages(MSGWHAT_RECORD_FIRST);
                    TinyAppActionStateManager.getInstance().setActionOff(h5Page, "record");
                    break;
                case "recordResume":
                    TinyAppActionStateManager.getInstance().setActionOn(h5Page, "record");
                    break;
            }
        }
    }

    private static boolean hasRecordPermission() {
        Context context = H5Utils.getContext();
        // A null context counts as not granted.
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Linear scan of interceptedApis; true means the API is not tracked.
     */
    private static boolean isPassThrough(String action) {
        boolean passThrough = true;
        for (String api : interceptedApis) {
            if (api.equals(action)) {
                passThrough = false;
                break;
            }
        }
        return passThrough;
    }

    /**
     * Inner class so it reads the outer h5Page when each message runs, not when it was queued.
     */
    private class InterceptHandler extends Handler {

        public InterceptHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Polls every 100 ms until location permission is granted, then marks on and
                // schedules the 3 s auto-off just like a granted call; without a grant it repeats
                // until granted, a location error completion or page close.
                case MSGWHAT_LOCATION_FIRST:
                    if (hasLocationPermission()) {
                        // Drops duplicate polls queued by repeated calls, so one grant marks
                        // location on once.
                        removeMessages(MSGWHAT_LOCATION_FIRST);
                        TinyAppActionStateManager.getInstance().setActionOn(h5Page, "location");
                        sendEmptyMessageDelayed(MSGWHAT_LOCATION_START, MSG_DELAYMILLS);
                    } else {
                        sendEmptyMessageDelayed(msg.what, MSG_DELAYMILLS_NEXT);
                    }
                    break;
                case MSGWHAT_LOCATION_START:
                    TinyAppActionStateManager.getInstance().setActionOff(h5Page, "location");
                    break;
                case MSGWHAT_RECORD_FIRST:
                    // Unlike location, a granted record poll marks on with no auto-off; recording
                    // stays on until a later record event turns it off.
                    if (hasRecordPermission()) {
                        TinyAppActionStateManager.getInstance().setActionOn(h5Page, "record");
                    } else {
                        sendEmptyMessageDelayed(msg.what, MSG_DELAYMILLS_NEXT);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
