/*
 * Bridges H5 pages to NFC tag access. Each activity gets one NfcActivityHelper, kept in a static
 * map keyed by the activity's hashCode and created lazily by whichever of interceptEvent or
 * handleEvent first sees that activity. interceptEvent follows page lifecycle actions to resume,
 * pause or destroy the helper and forwards matching notices to web pages. handleEvent serves
 * "nfch5plugin" calls, where "method" selects a query, register, connect, transceive, close or
 * unregister. Transceive needs the channel that connect opens and close ends.
 */
package com.syrifen.cloudcard.JsApiPlugin;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Utils;
import com.syrifen.cloudcard.api.mpaas.H5Api;
import com.syrifen.cloudcard.ui.nfc.NfcActivityHelper;
import com.syrifen.cloudcard.ui.nfc.NfcHelper;
import com.syrifen.cloudcard.ui.nfc.NfcHelperImpl;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * nfch5 plugin
 **/
public class Nfch5plugin extends H5SimplePlugin {

    public static final String TAG = " Nfch5plugin";

    /**
     * Static, so it is shared by every plugin instance; entries are removed only when a page
     * closes.
     */
    private static Map<Integer, NfcActivityHelper> activityNfcActivityHelperMap = new ConcurrentHashMap<Integer, NfcActivityHelper>();

    public static final String API_HAS_NFC = "hasFeatureNfc";        				// is NFCHardware
    public static final String API_IS_NFC_EN = "isNfcEnable";        				//has SecurityOfNfc
    public static final String API_IS_APP_NFC_EN = "isAlipayNfcEnable";       //has SecurityOfNfc
    public static final String API_REG = "register";    										// register

    public static final String API_UNREG = "unregister"; 									  // unregister
    public static final String API_ISCONNECTED = "isConnected";
    public static final String API_CONNECT = "connect";   					 					// connect
    public static final String API_CLOSE = "close";           				    // close
    public static final String API_TRANSCEIVE = "transceive";  							// tranceive

    public static final String API_GET_ID = "getId";											   // getId
    public static final String API_GET_HISTORICAL_BYTES = "getHistoricalBytes"; // getHistoricalBytes
    public static final String API_GET_TIMEOUT = "getTimeout";							// getTimeout
    public static final String API_SET_TIMEOUT = "setTimeout";						//setTimeout

    public static final String NFCH5PLUGIN = "nfch5plugin";
    public static final String NAME = "nfch5plugin";	//event name

    /**
     * The open transmit channel, held per plugin instance rather than per activity; connect
     * replaces it, close clears it and transceive reads it.
     */
    private NfcHelper.Channel mNfcChannel;

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction(NFCH5PLUGIN);
        filter.addAction("h5PageResume");
        filter.addAction("h5PageStarted");
        filter.addAction("h5PagePause");
        filter.addAction("h5PageClose");
        filter.addAction("h5PageBack");
    }

    @Override
    public boolean interceptEvent(final H5Event event, final H5BridgeContext context) {
        final String action = event.getAction();
        // Uses the same lazy creation as handleEvent, so lifecycle events that arrive before any
        // NFC call still get a helper.
        NfcActivityHelper mNfcActivityHelper = activityNfcActivityHelperMap
                .get(event.getActivity().hashCode());
        if (mNfcActivityHelper == null) {
            mNfcActivityHelper = new NfcActivityHelper();
            activityNfcActivityHelperMap
                    .put(event.getActivity().hashCode(), mNfcActivityHelper);
        }
        Log.i(TAG,"======"+action);
        // Both page start and page resume call onResume, but only resume also notifies web pages.
        if (action.equals("h5PageStarted")) {
            Log.i(TAG,"=====H5_PAGE_STARTED"+event.getActivity());
            // 在页面开始加载时调用,
            mNfcActivityHelper.onResume();
        } else if (action.equals("h5PageResume")) {
            Log.i(TAG,"=====H5_PAGE_RESUME"+event.getActivity());
            mNfcActivityHelper.onResume();
            H5Api.sendDataWarpToWebs("resume", null, null);
        } else if (action.equals("h5PagePause")) {
            Log.i(TAG,"=====H5_PAGE_PAUSE"+event.getActivity());
            mNfcActivityHelper.onPause();
            H5Api.sendDataWarpToWebs("pause", null, null);
        } else if (action.equals("h5PageClose")) {
            // The helper is destroyed and then dropped from the map, so a later event for this
            // activity builds a fresh one.
            mNfcActivityHelper.onDestroy();
            if (activityNfcActivityHelperMap.containsValue(mNfcActivityHelper)) {
                activityNfcActivityHelperMap.remove(event.getActivity().hashCode());
            }
            H5Api.sendDataWarpToWebs("destroy", null, null);
        } else if (action.equals("h5PageBack")) {
            H5Api.sendDataWarpToWebs("back", null, null);
        }
        // Returns the base class's result rather than consuming the lifecycle event, so it can
        // still reach other handlers.
        return super.interceptEvent(event, context);
    }

    @Override
    public boolean handleEvent(final H5Event event, final H5BridgeContext context) {
        try {
            NfcActivityHelper mNfcActivityHelper = activityNfcActivityHelperMap
                    .get(event.getActivity().hashCode());
            if (mNfcActivityHelper == null) {
                mNfcActivityHelper = new NfcActivityHelper();
                activityNfcActivityHelperMap
                        .put(event.getActivity().hashCode(), mNfcActivityHelper);
            }
            Log.i(TAG,"===事件======"+event.getAction());
            // Lifecycle actions registered in onPrepare also reach handleEvent but skip this
            // block, and the method returns false for them.
            if (NFCH5PLUGIN.equals(event.getAction())) {
                JSONObject jsonObject = event.getParam();
                String name = H5Utils.getString(jsonObject, "method");
                Log.i(TAG,"======method==="+name);
                if (name.equals(API_HAS_NFC)) {
                    boolean r = NfcActivityHelper.hasNfcFunction(event.getActivity());
                    if (event != null) {
                        JSONObject result = new JSONObject();
                        result.put("result", r);
                        context.sendBridgeResult(result);
                    }
                } else if (name.equals(API_IS_NFC_EN)) {
                    // isNfcEnable and isAlipayNfcEnable both call hasNfc and give the same answer;
                    // hasFeatureNfc uses hasNfcFunction instead.
                    boolean r = NfcActivityHelper.hasNfc(event.getActivity());
                    if (event != null) {
                        JSONObject result = new JSONObject();
                        result.put("result", r);
                        context.sendBridgeResult(result);
                    }
                }else if (name.equals(API_IS_APP_NFC_EN)) {
                    boolean r = NfcActivityHelper.hasNfc(event.getActivity());
                    if (event != null) {
                        JSONObject result = new JSONObject();
                        result.put("result", r);
                        context.sendBridgeResult(result);
                    }
                }else if (name.equals(API_REG)) {
                    // 注册监听
                    if (event != null) {
                        Log.i(TAG,"=====API_REG===="+event.getActivity());
                        // Init and the NFC event callback are set up once per helper; the callback
                        // pushes "h5NfcEvent" to web pages.
                        if (mNfcActivityHelper.isInit() == false) {
                            Log.i(TAG,"=====2222222222"+event.getActivity());
                            mNfcActivityHelper.init(event.getActivity());
                            mNfcActivityHelper.setNfcEvent(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(TAG,"API_REG=======setNfcEvent");
                                    H5Api.sendDataWarpToWebs("h5NfcEvent", null, null);
                                }
                            });
                        }
                        // The page is answered before onResume runs.
                        JSONObject result = new JSONObject();
                        result.put("result", true);
                        context.sendBridgeResult(result);

                        mNfcActivityHelper.onResume();
                    }
                } else if(name.equals(API_ISCONNECTED)){
                    Log.i(TAG,"=======API_ISCONNECTED==isConnext");
                    boolean r = mNfcActivityHelper.isConnected();
                    if (event != null) {
                        JSONObject result = new JSONObject();
                        result.put("result", r);
                        Log.i(TAG,"=======API_ISCONNECTED==r==="+(r));
                        context.sendBridgeResult(result);
                    }
                }else if (name.equals(API_CONNECT)) {
                    // Ends any previous channel before opening a new one, so mNfcChannel holds at
                    // most one channel; the page is answered only after beginTransmit returns.
                    Runnable r = new Runnable() {
                        public void run() {
                            Log.i(TAG,"=======API_CONNECT==setNfcConnect");
                            // 去连接
                            if (mNfcChannel != null) {
                                mNfcChannel.endTransmit();
                                mNfcChannel = null;
                            }
                            NfcHelper.Channel tempChannel = NfcHelperImpl.getsInstance(event.getActivity()).beginTransmit();
                            mNfcChannel = tempChannel;
                            if (event != null) {
                                JSONObject result = new JSONObject();
                                result.put("result", true);
                                context.sendBridgeResult(result);
                            }
                        }
                    };

                    Log.i(TAG,"=======API_CONNECT=="+mNfcActivityHelper.isInit());
                    // Connect initialises the helper itself, so a page may call it without calling
                    // register first.
                    if (mNfcActivityHelper.isInit() == false) {
                        mNfcActivityHelper.init(event.getActivity());
                        mNfcActivityHelper.setNfcEvent(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG,"API_CONNECT=======setNfcEvent");
                                H5Api.sendDataWarpToWebs("h5NfcEvent", null, null);
                            }
                        });
                    }

                    // A null runnable is passed first, before onResume.
                    mNfcActivityHelper.setNfcConnect(true, null);

                    mNfcActivityHelper.onResume();
                    // If a tag is already connected the channel opens now; otherwise r goes to the
                    // helper and this call sends no reply itself.
                    if (mNfcActivityHelper.isConnected()) {
                        r.run();
                    } else {
                        mNfcActivityHelper.setNfcConnect(true, r);
                    }

                } else if (name.equals(API_CLOSE)) {
                    // 去断开连接
                    if (mNfcChannel != null) {
                        // The channel is ended before the helper's NFC is closed, and a null
                        // runnable is passed to setNfcConnect afterwards.
                        mNfcChannel.endTransmit();
                        mNfcChannel = null;
                    }
                    mNfcActivityHelper.closeNfc();
                    mNfcActivityHelper.setNfcConnect(true, null);
                    if (event != null) {
                        JSONObject result = new JSONObject();
                        result.put("result", true);
                        context.sendBridgeResult(result);
                    }
                } else if (name.equals(API_TRANSCEIVE)) {
                    //去 收发数据
                    if (mNfcChannel != null) {
                        try {
                            // "cmd" is tried first and "apdu" is used when cmd is empty. If both
                            // are empty nothing is transmitted and responseData stays null, so the
                            // reply is bytesToHexString of null.
                            String adpu = jsonObject.getString("cmd");
                            if (TextUtils.isEmpty(adpu)) {
                                adpu = jsonObject.getString("apdu");
                            }
                            Log.i(TAG,"adpu==="+adpu);
                            byte[] responseData = null;
                            if (!TextUtils.isEmpty(adpu)) {
                                responseData = mNfcChannel.transmit(NfcHelperImpl.hexStringToBytes(adpu));
                            }
                            if (event != null) {
                                JSONObject result = new JSONObject();
                                result.put("result", NfcHelperImpl.bytesToHexString(responseData));
                                Log.i(TAG,"result==="+result.getString("result"));
                                context.sendBridgeResult(result);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.i(TAG,"IOException==="+e.getMessage());
                            if (event != null) {
                                JSONObject result = new JSONObject();
                                // An I/O failure on the channel is reported as the fixed string
                                // "0000" rather than as an error flag.
                                result.put("result", "0000");
                                Log.i(TAG,"result==="+result.getString("result"));
                                context.sendBridgeResult(result);
                            }
                        }
                    } else {
                        if (event != null) {
                            JSONObject result = new JSONObject();
                            // With no open channel the reply is a null result, so a page must
                            // connect before transceiving.
                            result.put("result", null);
                            context.sendBridgeResult(result);
                        }
                    }
                } else if (name.equals(API_GET_ID)) {
                    if (event != null) {
                        JSONObject result = new JSONObject();
                        result.put("result", mNfcActivityHelper.getTagId());
                        context.sendBridgeResult(result);
                    }
                } else if (name.equals(API_GET_HISTORICAL_BYTES)) {
                    if (event != null) {
                        JSONObject result = new JSONObject();
                        // Historical bytes are always reported as null, and the timeout queries
                        // below always return 0 and true without touching the channel.
                        result.put("result", null);
                        context.sendBridgeResult(result);
                    }
                } else if (name.equals(API_GET_TIMEOUT)) {
                    if (event != null) {
                        JSONObject result = new JSONObject();
                        result.put("result", 0);
                        context.sendBridgeResult(result);
                    }
                } else if (name.equals(API_SET_TIMEOUT)) {
                    if (event != null) {
                        JSONObject result = new JSONObject();
                        result.put("result", true);
                        context.sendBridgeResult(result);
                    }
                }else if (name.equals(API_UNREG)) {
                    if(event != null){
                        // Closes NFC only when the helper was initialised; the helper stays in the
                        // map and mNfcChannel is left unchanged.
                        if(mNfcActivityHelper.isInit()){
                            mNfcActivityHelper.closeNfc();
                        }
                        JSONObject result = new JSONObject();
                        result.put("result", true);
                        context.sendBridgeResult(result);
                    }
                }
            }
        }catch(Exception e){
            Log.i(TAG,"Exception======"+e.getMessage());
            // Only nfch5plugin calls get an error reply, carrying the exception message and result
            // false; exceptions in other actions are only logged.
            if (NFCH5PLUGIN.equals(event.getAction())) {
                JSONObject result = new JSONObject();
                result.put("result", false);
                result.put("errorMsg", e.getMessage());
                context.sendBridgeResult(result);
            }
        }
        // True exactly for the nfch5plugin action, even after an exception, so those calls always
        // count as handled.
        return NFCH5PLUGIN.equals(event.getAction());
    }
}
