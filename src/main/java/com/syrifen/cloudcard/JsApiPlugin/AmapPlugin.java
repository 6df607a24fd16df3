/*
 * Serves map and location requests from H5 pages. "openMap" and "map" both start a separate app
 * with the requested coordinates and markers and reply success at once. "getCurrentLocation" first
 * checks the GPS provider, then registers a location listener that unregisters itself on its first
 * update or failure, so each request gets one reply. Tracking records success right after
 * dispatch, whatever the later location outcome.
 */
package com.syrifen.cloudcard.JsApiPlugin;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.lbs.LBSLocationListener;
import com.alipay.mobile.common.lbs.LBSLocationManagerProxy;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Utils;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.api.mpaas.TrackApi;

/**
 * Describe：
 * 高德地图相关的JsApi 插件 处理
 * 地图、定位等
 */

public class AmapPlugin extends H5SimplePlugin {

    public static final String TAG = " AmapPlugin";

    public static final String MAP = "map";

    public static final String openMap = "openMap";

    public static final String Location = "getCurrentLocation";

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction(openMap);
        filter.addAction(MAP);
        filter.addAction(Location);
    }

    @Override
    public boolean handleEvent(final H5Event event, final H5BridgeContext context) {
        boolean result = false;

        // openMap and map are aliases that fall through to the same handler.
        switch (event.getAction()){
            case openMap:
            case MAP:
                result = openMapEvent(event,context);
                break;
            case Location:
                result = locationEvent(event,context);
                break;
        }
        return result;
    }

    private boolean locationEvent(final H5Event event, final H5BridgeContext context) {

        // Only the GPS provider is checked; when it is off the page gets a failure reply at once
        // and no location request is made.
        if(checkGPSIsOpen(event.getActivity())) {
            LBSLocationListener locationlistener = new LBSLocationListener() {

                @Override
                public void onLocationUpdate(LBSLocation lBSLocation) {
                    // Removing the listener first makes the request one-shot; otherwise later
                    // updates would send further results for a bridge call already answered.
                    LBSLocationManagerProxy.getInstance().removeUpdates(event.getActivity(), this);
                    JSONObject result = new JSONObject();
                    result.put("latitude",lBSLocation.getLatitude());
                    result.put("longitude",lBSLocation.getLongitude());
                    result.put("accuracy", lBSLocation.getAccuracy());
                    result.put("speed", lBSLocation.getSpeed());
                    result.put("adcode", lBSLocation.getAdCode());
                    result.put("city", lBSLocation.getCity());
                    result.put("address", lBSLocation.getAddress());
                    result.put("errorMsg", "success");
                    result.put("success", true);
                    context.sendBridgeResult(result);
                }

                @Override
                public void onLocationFailed(int i) {
                    // The failure code is only logged; the page receives a fixed error message.
                    Log.i(TAG, "onLocationFailed " + i);
                    LBSLocationManagerProxy.getInstance().removeUpdates(event.getActivity(), this);
                    JSONObject result = new JSONObject();
                    result.put("errorMsg", "Location Failed");
                    result.put("success", false);
                    context.sendBridgeResult(result);
                }
            };
            LBSLocationManagerProxy.getInstance().requestLocationUpdates(event.getActivity(), locationlistener);
        }else{
            JSONObject result = new JSONObject();
            result.put("errorMsg", "gps not enable");
            result.put("success", false);
            context.sendBridgeResult(result);
        }

        // Runs on every path, including GPS disabled, and before the asynchronous location
        // callback has fired.
        TrackApi.notifyJsApiEvent(event.getAction(),"Success");

        return true;
    }

    private boolean openMapEvent(H5Event event, final H5BridgeContext context) {

        String longitude  = H5Utils.getString(event.getParam(),"longitude");
        String latitude = H5Utils.getString(event.getParam(),"latitude");
        // Markers are optional and default to null; the Bundle stores them as a JSON string, and a
        // missing array stays null.
        JSONArray marks =  H5Utils.getJSONArray(event.getParam(),"marks",null);
        String markType  = H5Utils.getString(event.getParam(),"markType");
        Bundle params = new Bundle();
        params.putString("longitude",longitude);
        params.putString("latitude",latitude);
        params.putString("marks",marks != null ? marks.toJSONString() : null);
        params.putString("markType",markType);

        // Starts the target app with the fixed app id and the Bundle; the success reply below does
        // not wait for that app.
        LauncherApplicationAgent.getInstance().getMicroApplicationContext().startApp(null, "10000004", params);
        JSONObject result = new JSONObject();//需要返回结果给web层
        result.put("errorMsg", "success");
        result.put("success", true);
        context.sendBridgeResult(result);

        TrackApi.notifyJsApiEvent(event.getAction(),"Success");

        return true;
    }

    /**
     * Any exception while reading the location service is swallowed and counts as GPS off.
     */
    private boolean checkGPSIsOpen(Context context) {
        boolean isOpen = false;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch (Exception ex){
                ex.printStackTrace();
        }
        return isOpen;
    }
}
