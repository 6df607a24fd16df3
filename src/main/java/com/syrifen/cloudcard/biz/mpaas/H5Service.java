/*
 * Starts an update of every mPaaS Nebula H5 app and then reads the enabled H5AppData rows into an
 * appId-to-version map. request5App queues one task on Install.EXECUTOR. That task calls
 * startUpdateAllApp first, whose callbacks only log, and then queries the database and builds the
 * map. The map's size is logged at the end. Every failure inside the task is caught and logged.
 */
package com.syrifen.cloudcard.biz.mpaas;

import android.text.TextUtils;

import com.alipay.mobile.nebula.appcenter.util.H5AppInstallStep;
import com.alipay.mobile.nebula.util.H5Log;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.api.table.H5AppData;
import com.syrifen.cloudcard.biz.Install;
import com.j256.ormlite.dao.Dao;
import com.mpaas.nebula.adapter.api.MPaaSNebula;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class H5Service {
    public static void request5App() {
        Log.i("H5Api", "request5App");
        Install.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The Nebula update request is issued on the executor thread before the database
                // query starts.
                H5Service.startUpdateAllApp();
                Log.i("H5Api", "request5App execute");
                try {
                    List<H5AppData> h5Apps;
                    try {
                        Dao<H5AppData, Integer> dao = Install.getDatabaseHelper().getDao(H5AppData.class);
                        // Only rows whose useState column equals true are read. A SQLException is
                        // logged and ends the task before any map is built.
                        h5Apps = dao.queryBuilder().where().eq("useState", true).query();
                    } catch (SQLException e) {
                        Log.e("H5Api", e);
                        return;
                    }

                    HashMap<String, String> apps = new HashMap<>();
                    if (h5Apps != null && !h5Apps.isEmpty()) {
                        for (H5AppData appData : h5Apps) {
                            if (appData.getAppId() != null) {
                                // Rows with a null appId are skipped. An empty or null version
                                // falls back to "1.*". When two rows share an appId, the later row
                                // overwrites the earlier one.
                                apps.put(appData.getAppId(), TextUtils.isEmpty(appData.getVersion()) ? "1.*" : appData.getVersion());
                                Log.v("H5Api", appData.getAppId() + " " + appData.getVersion());
                            }
                        }
                    } else {
                        Log.i("H5Api", "request5App list empty");
                    }

                    Log.i("H5Api", "request5App apps size " + apps.size());
                } catch (Exception e) {
                    // Catches any other runtime failure, so no exception escapes into the
                    // executor.
                    Log.e("H5Api", e);
                }
            }
        });
    }

    private static void startUpdateAllApp() {
        Log.i("H5Api", "startUpdateAllApp execute");
        // All three callbacks only write to H5Log. No result is stored or returned.
        MPaaSNebula.getInstance().startUpdateAllApp(new MPaaSNebula.NebulaAppReady() {
            @Override
            public void onReady(String appId, boolean isUpdate) {
                H5Log.d("H5Api", "onReady " + appId + isUpdate);
            }

            @Override
            public void prepare(H5AppInstallStep h5AppInstallStep, String appId) {
                H5Log.d("H5Api", "prepare " + h5AppInstallStep + appId);
            }

            @Override
            public void onResult(boolean result, boolean isLimit) {
                H5Log.d("H5Api", "onResult success=" + result + " isLimit=" + isLimit);
            }
        });
    }
}
