/*
 * Shows the app center: a scrolling list of sections, one per app type, each holding a grid of app
 * icons taken from the resource API. On creation it first sets up the shared API layer from
 * manifest meta-data, unless the rest application already has a context. It then renders whatever
 * data the resource API already holds. Next it fetches all modules in the background and renders
 * again once that finishes. A tap on a cell reads the App stored in the view's tag and opens it
 * according to its type.
 */
package com.syrifen.cloudcard.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.json.App;
import com.syrifen.cloudcard.api.mpaas.H5Api;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.biz.Install;
import com.syrifen.cloudcard.biz.ResourceImpl;
import com.syrifen.cloudcard.biz.RestImpl;
import com.syrifen.cloudcard.biz.rest.MyRestApplication;
import com.syrifen.cloudcard.ui.base.BaseActivity;
import com.bumptech.glide.Glide;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.jdeferred.DoneCallback;

public class AppCenterActivity extends BaseActivity implements View.OnClickListener {

    private LayoutInflater mInflater;
    private ViewGroup mAppView;

    private String apiUrl;
    private String appid;
    private String evn;
    private String contactUrl;
    private String noticeDetailUrl;
    private String systemId;

/**
 * Reads six string entries from the manifest meta-data into the fields that reInit passes to API;
 * if the package lookup fails, the fields keep their previous values, null on first use.
 */
private void getMetaDataConfig(Context context) {
    try {
        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
        apiUrl = applicationInfo.metaData.getString("com.syrifen.api.url");
        appid = applicationInfo.metaData.getString("com.syrifen.api.appid");
        evn = applicationInfo.metaData.getString("com.syrifen.api.evn");
        contactUrl = applicationInfo.metaData.getString("com.syrifen.contact");
        noticeDetailUrl = applicationInfo.metaData.getString("com.syrifen.notice.detail");
        systemId = applicationInfo.metaData.getString("com.syrifen.api.system_id");

    } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
    }
}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_center);
        mInflater = getLayoutInflater();
        // Must run before updateAppView, which reads API.getResourceApi(); that resource API is
        // only set up inside reInit.
        reInit();

        mAppView = (ViewGroup) findViewById(R.id.layout_app);
        View back = findViewById(R.id.go_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // Renders the data already held so the screen is not empty while the background refresh
        // below runs.
        updateAppView();
        // The callable calls getAllModules(null) off the UI thread; the done callback only
        // redraws, on the UI thread, after that call returns without throwing.
        dm.when(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                API.getRestApi().getAllModules(null);
                return null;
            }
        }).done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void result) {
                // Skips the redraw when the activity is finishing or destroyed, because its views
                // would be thrown away.
                if(! isFinishing() && !isDestroyed()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateAppView();
                        }
                    });
                }
            }
        });
    }



    /**
     * Sets up the API only once per process, using the rest application's missing context as the
     * signal; later activities skip it.
     */
    private void reInit() {
        if(MyRestApplication.getInstance().getApplicationContext() == null) {
            try {
                // The order matters: meta-data must be loaded before RestImpl is built from appid
                // and apiUrl. If any step throws, the exception is logged and setOK(true) is never
                // reached.
                Install.init(getApplicationContext());

                getMetaDataConfig(getApplicationContext());
                //接口初始化

                MyRestApplication.getInstance().setContext(getApplicationContext());
                API.setApplicationContext(getApplication());
                Log.i("appid=======", appid + "====apiUrl===" + apiUrl);
                API.setRestApi(new RestImpl(getApplicationContext(), appid, apiUrl));
                API.setContactUrl(contactUrl);
                API.setNoticeDetailUrl(noticeDetailUrl);
                API.setSystemId(systemId);
                API.setEvn(evn);
                API.setResourceApi(new ResourceImpl());
                API.setOK(true);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("e=======", e.toString());
            }
        }
    }

    /**
     * Clears the container before inflating so repeated calls, such as the post-refresh redraw,
     * replace sections instead of adding duplicates; each type gets one inflated section with its
     * title and grid.
     */
    private void updateAppView() {

        List<String> app = API.getResourceApi().getAppTypeList();
        if(app == null || app.isEmpty()){
            mAppView.removeAllViews();
            return;
        }
        mAppView.removeAllViews();
        for (String apptype :
                app) {
            final List<App> appList = API.getResourceApi().getAppListByType(apptype);
            final ViewGroup apptypeView =
                    (ViewGroup)mInflater.inflate(R.layout.item_app_layout, null, false);
            final TextView apptype_tv = (TextView) apptypeView.findViewById(R.id.tv_name);
            apptype_tv.setText(apptype);
            final GridLayout functionGrid = (GridLayout) apptypeView.findViewById(R.id.app_grid);
            updateGridView(functionGrid, appList, apptype);
            mAppView.addView(apptypeView);
        }
    }


    /**
     * Lays apps out in four columns and at most sixteen cells (four rows); an empty or null list
     * just clears the grid.
     */
    private GridLayout updateGridView(final GridLayout functionGrid, final List<App> appList, final String apptype) {
        if(appList == null || appList.isEmpty()){
            functionGrid.removeAllViews();
            return functionGrid;
        }
        functionGrid.removeAllViews();
        final DisplayMetrics metrics = ActivityHelper.getDisplayMetrics(this);
        final int w;
        final int h;
        // Up to API 22 each cell gets an explicit quarter of the screen width, e.g. 1080 px gives
        // 270 px. Above that the width is 0, and the 1F column weights below share the width
        // equally.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
            w = metrics.widthPixels;
        }else{
            w = 0;
        }
        // Fits two rows into the grid height with one 7dp gap between them; e.g. a 200 px grid and
        // a 14 px gap give h = (200 - 14) / 2 = 93 px.
        h = (getResources().getDimensionPixelSize(R.dimen.home_app_grid_h) - getResources().getDimensionPixelSize(R.dimen.dp_7))/2;

        Log.d(TAG, "functionGrid w= " + w + " h=" + h);

        // pad the list with empty entries up to a full row of four
        int count = appList.size() % 4;
        int n = 0;
        if(count != 0){
            count = 4 - count;
            for (;n < count; n++){
                App app = new App();
                appList.add(app);
            }
        }

        // Cell index maps to row index / 4 and column index % 4, e.g. index 5 lands in row 1,
        // column 1.
        int index = 0;
        for (App app : appList) {
            final AppView appView = new AppView(mInflater, app);
            final View view = appView.view;
            GridLayout.LayoutParams layoutParams;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                layoutParams = new GridLayout.LayoutParams(
                        GridLayout.spec(index / 4, 1F),
                        GridLayout.spec(index % 4, 1F)
                );
            } else {
                layoutParams = new GridLayout.LayoutParams(
                        GridLayout.spec(index / 4),
                        GridLayout.spec(index % 4)
                );
            }
            layoutParams.height = h;
            layoutParams.width = w / 4;
            // Only rows after the first get the 7dp top margin, which gives the gap that the
            // height calculation subtracts.
            if(index / 4 == 0){
                layoutParams.bottomMargin = 0;
            }else{
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_7);
            }

            // The tag carries the App into onClick, which is the only way the shared click handler
            // knows which cell was tapped.
            view.setTag(app);
            view.setOnClickListener(this);
            functionGrid.addView(view, layoutParams);
            index++;
            // Stops after the sixteenth cell, so any further apps of this type are not shown.
            if(index >= 16){
                break;
            }
        }
        return functionGrid;
    }

    /**
     * Dispatches on the App type without regard to case. For "h5", the URL must start with "http",
     * which also covers https. "native" goes through ActivityRouter, "h5app" opens by app id and
     * URL, and any other type is only logged.
     */
    @Override
    public void onClick(View v) {
        final Object tag = v.getTag();
        if(tag instanceof App) {
            final App app = (App) tag;
            if ("h5".equalsIgnoreCase(app.getType())) {
                final String url = app.getUrl();
                if(url.startsWith("http")) {
                    H5Api.startPage(url);
                }else{
                    Log.w(TAG, "url not match http");
                }
            }else if("native".equalsIgnoreCase(app.getType())){
                ActivityRouter.startNativeApp(this, app);
            }else if("h5app".equalsIgnoreCase(app.getType())){
                H5Api.openH5App(app.getAppId(), app.getUrl());
            }else{
                Log.w(TAG, "undefine type");
            }
        }
    }


    /**
     * Inflates one grid cell and picks the icon in this order: a bitmap, then a resource id above
     * zero, then an image URL loaded by Glide with a placeholder and cross-fade; otherwise the
     * icon bitmap is set to null.
     */
    public class AppView {
        final View view;

        public AppView(LayoutInflater inflater, App app) {
            view = inflater.inflate(R.layout.item_app, null, false);
            final TextView functionName = (TextView) view.findViewById(R.id.tv_name);
            functionName.setText(app.getName());
            final ImageView functionIcon = (ImageView) view.findViewById(R.id.iv_icon);
            if(app.getImage() != null) {
                functionIcon.setImageBitmap(app.getImage());
            }else if(app.getImageResId() > 0){
                functionIcon.setImageResource(app.getImageResId());
            }else if(! TextUtils.isEmpty(app.getImageUrl())){
                Glide.with(AppCenterActivity.this).load(app.getImageUrl())
                        .placeholder(R.drawable.no_image_bg)
                        .crossFade()
                        .into(functionIcon);
            }else{
                functionIcon.setImageBitmap(null);
            }
        }
    }
}
