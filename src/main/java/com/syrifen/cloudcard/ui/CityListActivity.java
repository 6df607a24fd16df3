/*
 * Shows the cities the user can pick from and the city found by location, then loads the chosen
 * city's data before closing. onCreate first calls updateGpsView, which checks permissions and GPS
 * and then subscribes to location updates that fill the location label. It then starts updateCity,
 * which refreshes the city list from the REST API. updateView rebuilds the city grid from the
 * resource API's list on every resume and after a successful refresh. Tapping a city stores it,
 * may fetch card info, and then calls updateCityData, which refreshes the data and finishes. When
 * the FINISH_GO_HOME extra is set, the back button is hidden, back needs a second press, and
 * HomeActivity opens afterwards.
 */
package com.syrifen.cloudcard.ui;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.lbs.LBSLocationListener;
import com.alipay.mobile.common.lbs.LBSLocationManagerProxy;
import com.syrifen.cloudcard.R;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.api.mpaas.TrackApi;
import com.syrifen.cloudcard.api.table.City;
import com.syrifen.cloudcard.biz.rest.MyRestApplication;
import com.syrifen.cloudcard.ui.base.BaseActivity;
import com.syrifen.qrlib.QRSdk;

import java.util.List;
import java.util.concurrent.Callable;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class CityListActivity extends BaseActivity implements View.OnClickListener, LBSLocationListener {

    /**
     * Container for the city item views; updateView clears it and refills it each time.
     */
    private ViewGroup mCityView;
    /**
     * Read from the FINISH_GO_HOME intent extra. When true, the back button is hidden, back needs
     * two presses, going offline shows an alert instead of finishing, and a successful update
     * opens HomeActivity.
     */
    private boolean goHome = false;

    private ProgressDialog mProgressDialog;
    private Dialog mDialog;
    private TextView gpsCity;

    private Handler mHandler = new Handler();

    /**
     * mCount and timestamp together track the double-press exit in onBackPressed.
     */
    private int mCount = 0;

    /**
     * Results of the fine and coarse location permission checks, refreshed only by updateGpsView
     * on API 23+. The GPS-settings click handler reads these cached values rather than checking
     * again.
     */
    private int hasWriteContactsPermission1, hasWriteContactsPermission2;

    private long timestamp = 0;

    /**
     * Request code for the system location-settings screen; onActivityResult re-runs updateGpsView
     * when that screen returns.
     */
    private static final int GPS_REQUEST_CODE = 100;

    private View gpsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        goHome = getIntent().getBooleanExtra("FINISH_GO_HOME", false);
        mCityView = (ViewGroup) findViewById(R.id.layout_city);
        gpsCity = (TextView) findViewById(R.id.tv_gps_city);
        View gpsSetting = findViewById(R.id.tv_gps_setting);
        gpsSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23+ a missing location permission is requested again instead of opening
                // settings, because turning GPS on would not help without it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (CityListActivity.this.hasWriteContactsPermission1 != PackageManager.PERMISSION_GRANTED
                            || CityListActivity.this.hasWriteContactsPermission2 != PackageManager.PERMISSION_GRANTED) {
                        showPermissionDenied();
                        checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                        return;
                    }
                }
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The result comes back to onActivityResult, which refreshes the GPS tips and the
                // label.
                startActivityForResult(intent, GPS_REQUEST_CODE);
            }
        });
        View goBack = findViewById(R.id.go_back);
        if (goBack != null) {
            goBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // With no earlier screen to return to, the back arrow is hidden, and leaving goes
            // through onBackPressed's double press.
            if (goHome) {
                goBack.setVisibility(View.GONE);
            }
        }

        gpsView = findViewById(R.id.layout_gps_tips);
        // updateGpsView runs before the permission request, so the label shows the current
        // permission state at once. onRequestPermissionsResult updates it again after the user
        // answers.
        updateGpsView();
        updateCity();
        checkPermission(Manifest.permission.MANAGE_DOCUMENTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // After 10 s, if the label still shows the placeholder that updateGpsView sets while
        // locating and the device is not on wifi, a hint toast suggests turning wifi on. The check
        // on isFinishing stops the toast appearing after the screen has closed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isWifi = isWifi(getApplicationContext());
                if (!isWifi && "正在定位中...".equals(gpsCity.getText().toString()) && !isFinishing()) {
                    Toast.makeText(getApplicationContext(), "开启wifi能加速定位", Toast.LENGTH_SHORT).show();
                }
            }
        }, 10 * 1000);
    }


    /**
     * Asks the REST API to refresh the city list in the background. A true result rebuilds the
     * grid on the UI thread. A false result or an exception shows a retry alert whose button calls
     * this method again. The alert is skipped once the activity is finishing or destroyed.
     */
    private void updateCity() {
        dm
                .when(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return API.getRestApi().getCity(null);
                    }
                })
                .done(new DoneCallback<Boolean>() {
                    @Override
                    public void onDone(Boolean result) {
                        Log.e(TAG, "onDone " + result);
                        if (result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateView();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing() && !isDestroyed())
                                        ActivityHelper.getInstance().showAlertDialog(CityListActivity.this, "城市列表", "更新城市列表失败", "重试", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                updateCity();
                                            }
                                        });
                                }
                            });
                        }
                    }
                }).fail(new FailCallback<Throwable>() {
            @Override
            public void onFail(Throwable result) {
                Log.e(TAG, "onFail", result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When an exception occurs, the alert is also skipped while the progress
                        // dialog from a city selection is on screen.
                        if ((mProgressDialog == null || !mProgressDialog.isShowing()) && !isFinishing() && !isDestroyed())
                            ActivityHelper.getInstance().showAlertDialog(CityListActivity.this, "城市列表", "更新城市列表失败", "重试", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    updateCity();
                                }
                            });
                    }
                });
            }
        });
    }

    /**
     * Sets the tips view and the location label from the current state. If permission is missing
     * on API 23+, it shows the tips and stops. If GPS is off, it shows the tips and a not-enabled
     * label. Otherwise it subscribes this activity to location updates and shows the locating
     * placeholder.
     */
    private void updateGpsView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasWriteContactsPermission1 = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            hasWriteContactsPermission2 = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasWriteContactsPermission1 != PackageManager.PERMISSION_GRANTED
                    || hasWriteContactsPermission2 != PackageManager.PERMISSION_GRANTED) {
                gpsView.setVisibility(View.VISIBLE);
                gpsCity.setText("未获得定位权限");
                return;
            }
        }
        boolean gpsOpen = checkGPSIsOpen();
        if (gpsOpen) {
            LBSLocationManagerProxy.getInstance().requestLocationUpdates(this, this);
            gpsView.setVisibility(View.GONE);
            gpsCity.setText("正在定位中...");
        } else {
            gpsView.setVisibility(View.VISIBLE);
            gpsCity.setText("未开启");
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes the listener that updateGpsView registered, so that location callbacks stop
        // once the activity is gone.
        LBSLocationManagerProxy.getInstance().removeUpdates(this, this);

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on each resume shows any change to the city list made while another screen
        // was in front.
        updateView();
    }


    /**
     * Inflates one city item, keeping the City in the view's tag and this activity as its click
     * listener, so onClick can recover the selected city.
     */
    private View cheatCityView(City city) {
        View view = getLayoutInflater().inflate(R.layout.item_city, null);
        TextView text = (TextView) view.findViewById(R.id.name);
        text.setText(city.getCityName());
        view.setTag(city);
        view.setOnClickListener(this);
        return view;
    }

    private void updateView() {
        List<City> list = API.getResourceApi().getCityList();
        // The views are cleared first so that repeated calls do not add duplicate cities.
        mCityView.removeAllViews();
        int w = getResources().getDimensionPixelSize(R.dimen.home_hot_w);
        int h = getResources().getDimensionPixelSize(R.dimen.city_item_h);
        for (City item : list) {
            View view = cheatCityView(item);
            // Each item is a third of home_hot_w wide. For example, 360 px gives 120 px items.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w / 3, h);
            mCityView.addView(view, lp);
        }
    }


    @Override
    public void onBackPressed() {
        // Back only exits on a second press within 3 s. Example: the first press at t=0 finds more
        // than 3000 ms since timestamp 0, resets mCount, sets it to 1 and shows the toast. A press
        // at t=1.5 s keeps mCount at 1 and falls through to super. A press at t=5 s would reset
        // the count and show the toast again.
        if (goHome) {
            if (System.currentTimeMillis() - timestamp > 3 * 1000) {
                mCount = 0;
            }
            timestamp = System.currentTimeMillis();
            if (mCount == 0) {
                mCount++;
                Toast.makeText(this, "连续点击二次，退出APP", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only item views built by cheatCityView carry a City tag; other clicks are ignored.
        if (v.getTag() != null && v.getTag() instanceof City) {
            City city = (City) v.getTag();
            // The selection is stored before the network check, so it is kept even when there is
            // no connection.
            API.getRestApi().setCity(city);
            TrackApi.notifyChangeCityEvent(city.getCityName());
            if (isNetworkConnected(getApplicationContext())) {
                mProgressDialog = ActivityHelper.getInstance().showProgressDialog(mProgressDialog, this, "正在更新城市数据");
                try {
                    // Clears the cached card id so that the previous city's card is not reused.
                    QRSdk.getMap().put("cardId", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // For one package the card-info request is skipped. The package name falls back to
                // an empty string when lookup fails, and then the card-info path is taken.
                if (getAppPackageName().equals("com.syrifen.baoji")) {
                    updateCityData();
                } else {
                    getDm(1)
                            .when(new Callable<Integer>() {
                                @Override
                                public Integer call() throws Exception {
                                    // The error code is not inspected. Success and failure both go
                                    // on to updateCityData.
                                    int errorCode = API.getRestApi().cityCardInfo(API.getRestApi().getCityCode());
                                    return errorCode;
                                }
                            }).done(new DoneCallback<Integer>() {
                        @Override
                        public void onDone(Integer result) {
                            updateCityData();
                        }
                    }).fail(new FailCallback<Throwable>() {
                        @Override
                        public void onFail(Throwable result) {
                            updateCityData();
                        }
                    });
                }
            } else {
                Log.i(TAG, "isNetworkConnected false");
                // Offline, a screen with no way back shows an alert and stays open. Otherwise it
                // simply closes and keeps the new selection.
                if (goHome) {
                    if (!isFinishing() && !isDestroyed()) {
                        ActivityHelper.getInstance().showAlertDialog(this, "网络", "没有网络", "知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Updates the resource data in the background. On success it dismisses the progress dialog,
     * opens HomeActivity if goHome is set, and finishes. On failure it dismisses the dialog and
     * shows an alert, leaving the user on the list to try again.
     */
    private void updateCityData() {
        getDm(1)
                .when(new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        API.getResourceApi().update(new int[]{3});
                        return 0;
                    }
                })
                .done(new DoneCallback<Integer>() {
                    @Override
                    public void onDone(Integer result) {
                        Log.e(TAG, "onDone " + result);
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        if (goHome) {
                            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                        }
                        finish();
                    }
                })
                .fail(new FailCallback<Throwable>() {
                    @Override
                    public void onFail(Throwable result) {
                        Log.e(TAG, "onFail", result);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                    mProgressDialog = null;
                                }

                                if (!isFinishing() && !isDestroyed()) {
                                    ActivityHelper.getInstance().showAlertDialog(CityListActivity.this, "城市数据", "更新城市数据失败", "知道了", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                                }
                            }
                        });
                    }
                });
    }


    @Override
    public void onLocationUpdate(LBSLocation lbsLocation) {
        Log.i(TAG, "onLocationUpdate " + JSON.toJSONString(lbsLocation));
        if (lbsLocation != null) {
            // A null location is ignored, so the label keeps its previous text.
            gpsCity.setText(lbsLocation.getCity());
        }

    }

    @Override
    public void onLocationFailed(int i) {
        // Failures are only logged, so the label keeps the locating placeholder. The 10-second
        // wifi hint in onCreate relies on that.
        Log.i(TAG, "onLocationFailed " + i);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GPS_REQUEST_CODE) {
            updateGpsView();
        }

    }

    /**
     * Only the GPS provider is checked. Any exception from the location service counts as GPS
     * being off.
     */
    private boolean checkGPSIsOpen() {
        boolean isOpen = false;
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpen;
    }

    /**
     * Returns an empty string when lookup throws, including when getPackageInfo returned null and
     * reading packageName fails.
     */
    private static String getAppPackageName() {
        String pckName = "";
        try {
            Context context = MyRestApplication.getInstance().getApplicationContext();
            context.getPackageName();
            PackageInfo pi = getPackageInfo(context);
            pckName = pi.packageName;
        } catch (Exception e) {
        }
        return pckName;
    }

    /**
     * Returns null if the package manager lookup throws.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES | PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    private void showPermissionDenied() {
        if(!isFinishing())
        Toast.makeText(this, "定位需要获得位置权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only results for request code 123 are handled, and the loop stops at the shorter of the
        // two arrays. The first denied location permission shows the toast and ends the loop. Each
        // granted location entry calls updateGpsView, which may start location updates.
        if (requestCode == 123 && permissions != null && grantResults != null) {
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (TextUtils.equals(permissions[i], Manifest.permission.ACCESS_FINE_LOCATION) || TextUtils.equals(permissions[i], Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        showPermissionDenied();
                        break;
                    } else {
                        updateGpsView();
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
