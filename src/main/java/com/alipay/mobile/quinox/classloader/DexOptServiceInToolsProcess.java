/*
 * Runs as an IntentService that loads a bundle's dex file with an output path, so the optimized
 * form is written there. It can also run a full compile. Paths come from the src_path and opt_path
 * extras, and both must be non-empty. Load errors are swallowed. When the fullCompile extra is
 * true, NougatPolicy.fullCompile runs whether or not the load happened, and its failures are
 * logged.
 */
package com.alipay.mobile.quinox.classloader;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.mobile.quinox.perfhelper.NougatPolicy;
import com.alipay.mobile.quinox.utils.TraceLogger;

import dalvik.system.DexFile;

public class DexOptServiceInToolsProcess extends IntentService {
    public DexOptServiceInToolsProcess() {
        super("DexOptServiceInToolsProcess");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String srcPath = intent.getStringExtra("src_path");
            String optPath = intent.getStringExtra("opt_path");
            Log.i("mytest", "srcPath: "+srcPath+" optPath: "+ optPath);
            if (!TextUtils.isEmpty(srcPath) && !TextUtils.isEmpty(optPath)) {
                try {
                    long t1 = SystemClock.elapsedRealtime();
                    // Passing optPath as the output file makes the runtime write the optimized dex
                    // there; flags are 0.
                    DexFile.loadDex(srcPath, optPath, 0);
                    // The cost logged is elapsed milliseconds measured around the load.
                    TraceLogger.i(DexOptServiceInToolsProcess.class.getSimpleName(), String.format("load dex: %s cost: %s", srcPath, SystemClock.elapsedRealtime()-t1));
                    Log.i("mytest", "dexopt finish");
                } catch (Exception ignored) {
                }
            }
            if (intent.getBooleanExtra("fullCompile", false)) {
                try {
                    NougatPolicy.fullCompile(this);
                } catch (Throwable throwable) {
                    TraceLogger.e(DexOptServiceInToolsProcess.class.getSimpleName(), "full compile error. ", throwable);
                }
            }
        }
    }
}
