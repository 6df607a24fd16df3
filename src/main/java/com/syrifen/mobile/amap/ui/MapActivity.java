/*
 * Shows an AMap 2D map centred on coordinates from intent extras, draws markers parsed from a JSON
 * array string, and tracks the device position. onCreate reads the extras into fields, then
 * setupMap fetches the map once and applies the location style and markers before the camera is
 * moved. The map's location layer calls activate, which creates the location client; fixes then
 * travel from the client through onLocationChanged to the map's callback. deactivate, also run
 * from onPause, stops and discards the client. Each activity lifecycle callback is forwarded to
 * the MapView.
 */
package com.syrifen.mobile.amap.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alipay.mobile.framework.app.ui.BaseActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

public class MapActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, AMap.CancelableCallback,
        AMap.OnMarkerClickListener, LocationSource {

    private MapView mapView;
    private AMap aMap;

    /**
     * Set by activate and cleared by deactivate; fixes are passed on only while it is non-null.
     */
    private OnLocationChangedListener locationCallback;
    /**
     * Created lazily in activate and nulled in deactivate, so the next activate builds a fresh
     * client.
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;

    /**
     * Stays null unless both coordinate strings parse; while null the camera is never moved.
     */
    private LatLng center = null;
    private String marksJson = null;
    /**
     * 0 by default; 1, 2 or 3 from the markType extra. It picks both the marker icon and the
     * snippet layout.
     */
    private int markType = 0;

    /**
     * Reassigned for every marker, so after addMarkers it holds the options of the last element.
     */
    private MarkerOptions markerOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.marker_activity);

        Intent intent = getIntent();
        String longitude = intent.getStringExtra("longitude"); // 经度
        String latitude = intent.getStringExtra("latitude"); // 纬度
        try {
            if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
                // LatLng takes latitude first. Parsing goes through float, so only about seven
                // significant digits survive: "120.1234567" becomes roughly 120.12346.
                center = new LatLng(Float.parseFloat(latitude), Float.parseFloat(longitude));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Zoom level used only when a center exists.
        int scale = intent.getIntExtra("scale", 18); // 缩放等级
        marksJson = intent.getStringExtra("marks"); // 地图上的点
        String markTypeStr = intent.getStringExtra("markType"); // 点的类型
        // A missing or unknown markType leaves markType at 0, which gives default pins.
        if ("zsbike".equals(markTypeStr)) {
            markType = 1;
        } else if ("zswy".equals(markTypeStr)) {
            markType = 2;
        } else if ("zswd".equals(markTypeStr)) {
            markType = 3;
        }
        Log.i("MapActivity", "getIntent " + longitude + " " + latitude + " " + center + " " + markTypeStr + " "
                + markType
                + " " + scale + " " + marksJson);

        // 返回
        findViewById(AppResources.Id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mapView = (MapView) findViewById(AppResources.Id.map);
        // MapView has to receive onCreate before getMap is called in setupMap.
        mapView.onCreate(savedInstanceState);
        // Runs before moveCamera because aMap is assigned only inside setupMap.
        setupMap();

        if (center != null) {
            // Camera at center with the requested zoom, tilt 0 and bearing 0.
            moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(center, (float) scale, 0, 0)), this);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates stop while paused. The client is rebuilt only when activate is called
        // again.
        deactivate();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void moveCamera(CameraUpdate update, AMap.CancelableCallback listener) {
        // Applies the update immediately, without animation.
        aMap.moveCamera(update);
    }

    private void setupMap() {
        // The null guard keeps repeat calls from adding the markers and location setup a second
        // time.
        if (aMap == null) {
            aMap = mapView.getMap();
            configureLocationStyle();
            addMarkers();
        }
    }


    private void configureLocationStyle(){
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(AppResources.Drawable.location_marker));
        myLocationStyle.strokeColor(Color.BLACK);
        // A translucent blue accuracy circle: alpha 100 of 255.
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        myLocationStyle.strokeWidth(1.0f);
        aMap.setMyLocationStyle(myLocationStyle);
        // Registers this activity as the source before location display is switched on, so the map
        // drives activate and deactivate here.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
    }

    private void addMarkers() {
        // Only text wrapped in square brackets is parsed. For example, null or "{...}" is logged
        // and adds no markers.
        if (marksJson != null && marksJson.startsWith("[") && marksJson.endsWith("]")) {
            BitmapDescriptor bitmapDescriptor;
            // Types 2 and 3 share the house icon. Type 0 uses the default pin at hue 210, and only
            // types 1 to 3 register the marker-click listener.
            if (markType == 1) {
                aMap.setOnMarkerClickListener(this);
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(AppResources.Drawable.map_bike);
            } else if (markType == 2) {
                aMap.setOnMarkerClickListener(this);
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(AppResources.Drawable.house);
            } else if (markType == 3) {
                aMap.setOnMarkerClickListener(this);
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(AppResources.Drawable.house);
            } else {
                bitmapDescriptor = BitmapDescriptorFactory.defaultMarker(210f);
            }

            // Malformed JSON between the brackets is not caught here.
            JSONArray markList = JSON.parseArray(marksJson);
            int count = 0;
            if (markList != null) {
                for (int i = 0; i < markList.size(); i++) {
                    JSONObject el = markList.getJSONObject(i);
                    // Each element needs lat and lng. A missing key yields a null Double, whose
                    // floatValue call throws.
                    LatLng ll = new LatLng(el.getDouble("lat").floatValue(), el.getDouble("lng").floatValue());
                    // The later icon call replaces the default pin. Markers are made draggable.
                    markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(210f)).position(ll).icon(bitmapDescriptor).draggable(true);
                    if (markType == 1) {
                        String markName = el.getString("name");
                        // With capacity 20, availBike 5 and address "X", the snippet reads
                        // "可停车数:20,可借车数:5\n地址：X". A missing integer prints as "null".
                        String markInfo = String.format("可停车数:%d,可借车数:%d\n地址：%s", el.getInteger("capacity"), el
                                .getInteger("availBike"), el.getString("address"));
                        markerOptions.title(markName).snippet(markInfo);
                    } else if (markType == 2) {
                        String markName = el.getString("name");
                        String markInfo = String.format("小区：%s\n厅室：%s\n地址：%s", el.getString("area"), el.getString("room"), el.getString("address"));
                        markerOptions.title(markName).snippet(markInfo);
                    } else if (markType == 3) {
                        String markName = el.getString("name");
                        String markInfo = String.format("区域:%s\n电话:%s\n类型:%s\n地址：%s", el.getString("town"), el.getString("phone"), el
                                .getString("site_type"), el.getString("address"));
                        markerOptions.title(markName).snippet(markInfo);
                    } else {
                        // In default mode the snippet is set only when an "info" key exists; the
                        // title always comes from "name".
                        String markName = el.getString("name");
                        if (el.containsKey("info")) {
                            String markInfo = el.getString("info");
                            markerOptions.snippet(markInfo);
                        }
                        markerOptions.title(markName);
                    }
                    aMap.addMarker(markerOptions);

                    // Counts markers actually added, for the log below.
                    count++;
                }
            }
            Log.i("MapActivity", "add marks " + count);

        } else {
            Log.i("MapActivity", "marks not match []");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }


    @Override
    public void deactivate() {
        locationCallback = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onLocationChanged(final AMapLocation amapLocation) {
        // Fixes are forwarded only while a callback is registered. A fix whose error code is not 0 is
        // logged with its error code and text instead.
        if (locationCallback != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                locationCallback.onLocationChanged(amapLocation);
            } else {
                // For example, error code 12 logs "定位失败,12: " followed by the error info.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The callback is replaced on every call, but a client is built only when none exists.
        locationCallback = onLocationChangedListener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.i("MapActivity", "onMarkerClick " + String.valueOf(marker.getTitle()));
        // Returns true when aMap is null, otherwise whether its info window shows.
        return aMap == null || marker.isInfoWindowShown();
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onCancel() {

    }
}
