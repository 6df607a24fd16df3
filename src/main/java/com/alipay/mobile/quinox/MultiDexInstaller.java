/*
 * Runs MultiDex installation during launch and records which app version has finished its first
 * install. The constructor compares the stored MultiDexDoneVersion with the current versionName to
 * set needInstall. installIfNeeded then installs right away unless the VM supports multidex
 * natively or a new version is being launched from the UI; in that case it returns false and
 * installs nothing. Each installMultiDex run releases doneLatch, so awaitInstall blocks until an
 * install attempt ends, even a failed one. A one-time hook optimisation per process and version is
 * armed by prepareHookOpt and bracketed by a start flag, and reportHookError reports a start flag
 * that was left set.
 */
package com.alipay.mobile.quinox;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexExtractor;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.mobile.quinox.classloader.ComponentClassLoader;
import com.alipay.mobile.quinox.utils.MonitorLogger;
import com.alipay.mobile.quinox.utils.ReflectUtil;
import com.alipay.mobile.quinox.utils.SystemUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;

import java.util.concurrent.CountDownLatch;

public final class MultiDexInstaller {

    /**
     * 当前主版本
     */
    private                 String           versionName;

    private                 LauncherApplication   application;

    /**
     * 安装耗时
     */
    private                 long             installDuration = 0;

    /**
     * 是否需要执行安装
     */
    private                 boolean          needInstall;

    /**
     * 是否安装完成
     */
    private final           CountDownLatch   doneLatch       = new CountDownLatch(1);

    public MultiDexInstaller(LauncherApplication application) {
        this.application = application;
        // 提前获取
        try {
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            this.versionName = packageInfo.versionName;
        } catch (Throwable e) {
            TraceLogger.w("QuinoxMultiDex", e);
        }
        // 计算need flag
        boolean justInstalled = false;
        // needInstall is false only when the stored value equals the current versionName. An empty
        // store or a different stored version gives true. If the package lookup failed,
        // versionName is null, equals returns false, and needInstall becomes true.
        if (MultiDexExtractor.getMultiDexPreferences(application).getString("MultiDexDoneVersion", "").equals(versionName)) {
            justInstalled = false;
        } else {
            justInstalled = true;
        }
        this.needInstall = justInstalled;
    }

    /**
     * Returns only after installMultiDex counts the latch down, or when the wait is interrupted.
     * An interruption is caught and logged, so this can return before the install finishes.
     */
    public final void awaitInstall() {
        try {
            doneLatch.await();
        } catch (Throwable e) {
            TraceLogger.w("QuinoxMultiDex", e);
        }
    }

    /**
     * Holds elapsed milliseconds only when installIfNeeded ran the install itself; otherwise it
     * stays 0.
     */
    public final long getInstallDuration() {
        return installDuration;
    }

    private boolean isBackgroundLaunch() {
        return !SystemUtil.isUIEntryLaunch(application);
    }

    /**
     * 安装MultiDex
     */
    public final boolean installIfNeeded() {
        boolean installed = false;
        // There are three outcomes. A VM with native multidex returns true without installing. An
        // already recorded version or a non-UI launch installs now and returns true. A new version
        // launched from the UI returns false and does nothing.
        if (MultiDex.IS_VM_MULTIDEX_CAPABLE) {
            // 系统已支持LOL模式，不需要执行安装
            installed = true;
        } else if (!needInstall || isBackgroundLaunch()) {
            // 已安装过当前版本或非UI入口启动时，立即执行install
            installDuration = SystemClock.elapsedRealtime();
            installMultiDex(null);
            installed = true;
            // installDuration held the start timestamp until now; subtracting it turns the field
            // into the elapsed milliseconds.
            installDuration = SystemClock.elapsedRealtime() - installDuration;
        }
        return installed;
    }

    /**
     * hostDexClassloader is passed straight to MultiDex.install; installIfNeeded passes null.
     */
    public final void installMultiDex(ClassLoader hostDexClassloader) {

        String yosVmName = null;
        try {
            // YunOS
            yosVmName = SystemProperties.get("ro.yunos.vm.name");
        } catch (Throwable e) {
            TraceLogger.w("QuinoxMultiDex", e);
        }

        TraceLogger.d("QuinoxMultiDex", "yunos=" + yosVmName);
        // The finally block releases awaitInstall even if install throws. The exception still
        // propagates and skips the version write below.
        try {
            // When the YunOS VM property reads AOC, the install is skipped, but the latch is still
            // released and the version flag may still be written.
            if(!"AOC".equals(yosVmName)){
                // do multiDex install
                long begin = System.currentTimeMillis();

                // The start flag is committed before install and cleared after it. If install
                // throws, markHookEnd is skipped and hookoptstart stays true for reportHookError.
                if (needHookOpt) {
                    MultiDex.setHookOpt();
                    markHookStart();
                }
                TraceLogger.i("QuinoxMultiDex", "needHookOpt: " + needHookOpt);
                MultiDex.install(application, hostDexClassloader, this.needInstall);
                if (needHookOpt) {
                    markHookEnd();
                }
                TraceLogger.w("QuinoxMultiDex", "startup : android.support.multidex.MultiDex.install() cost " + (System.currentTimeMillis() - begin) + " ms");
            }
        } finally {
            // 标记install动作完成
            doneLatch.countDown();
        }

        // write flag
        if (this.needInstall && !needHookOpt) {
            Log.i("mytest", "writeversion: " + needHookOpt);
            // The version is recorded only by a run with needInstall set and no hook optimisation,
            // so a hooked run leaves needInstall true on the next launch.
            MultiDexExtractor.getMultiDexPreferences(application).edit().putString("MultiDexDoneVersion", versionName).apply();
        }

        boolean hasHackByte = false;
        try {
            Class.forName("com.alipay.android.hackbyte.ClassVerifier");
            hasHackByte = false;
        } catch (Throwable e) {
            TraceLogger.w("QuinoxMultiDex", "load ClassVerifier error!", e);
        }
    }

    /**
     * 启动过程中替换classloader
     */
    public final void replaceComponentClassLoader2() {
        TraceLogger.d("QuinoxMultiDex", "replaceComponentClassLoader() begin.");
        // Swaps the class loader held in the base context's mPackageInfo for a
        // ComponentClassLoader that wraps this installer and the launcher's own loader. Failures
        // are only logged.
        try {
            Object mPackageInfo = ReflectUtil.getFieldValue(application.getBaseContext(), "mPackageInfo");
            ComponentClassLoader classLoader = new ComponentClassLoader(this, LauncherApplication.class.getClassLoader());
            ReflectUtil.setFieldValue(mPackageInfo, "mClassLoader", classLoader);
        } catch (Throwable e) {
            TraceLogger.w("QuinoxMultiDex", e);
        }
        TraceLogger.d("QuinoxMultiDex", "replaceComponentClassLoader() end.");
    }


    /**
     * 回退classloader
     */
    public final void rollbackComponentClassLoader2() {
        TraceLogger.d("QuinoxMultiDex", "rollbackComponentClassLoader() begin.");
        // Puts the launcher class's own loader back into mPackageInfo, undoing
        // replaceComponentClassLoader2.
        try {
            Object mPackageInfo = ReflectUtil.getFieldValue(application.getBaseContext(), "mPackageInfo");
            ReflectUtil.setFieldValue(mPackageInfo, "mClassLoader", LauncherApplication.class.getClassLoader());
        } catch (Throwable e) {
            TraceLogger.w("QuinoxMultiDex", e);
        }
        TraceLogger.d("QuinoxMultiDex", "rollbackComponentClassLoader() end.");
    }

    /**
     * Set only by prepareHookOpt, and only when the per-process, per-version key has not been
     * recorded yet.
     */
    private boolean needHookOpt = false;
    private String  processName;

    public final void prepareHookOpt(String _processName) {
        TraceLogger.i("QuinoxMultiDex", "setNeedHookOpt: true");

        processName = _processName;
        // For example, process main uses perf_preferences and the key hookopt_main_ plus the
        // version name. A process named sub uses perf_preferencessub.
        String name = TextUtils.equals(_processName, "main") ? "perf_preferences" : "perf_preferences"+_processName;
        SharedPreferences sp = application.getSharedPreferences(name, Context.MODE_PRIVATE);
        String key = "hookopt_" + _processName + "_" + versionName;
        boolean hasHooked = sp.getBoolean(key, false);
        TraceLogger.i("mytest", "key: " + key + " hooked: " + hasHooked);
        if (!hasHooked) {
            // The key is committed as true before the hook runs, so the hook is tried at most once
            // per process and version, even if that run fails.
            sp.edit().putBoolean(key, true).commit();
            needHookOpt = true;
        }
    }

    private void markHookStart() {
        // Only the main process writes this flag, and always into perf_preferences.
        if (TextUtils.equals(processName, "main")) {
            TraceLogger.i("QuinoxMultiDex", "setHookStart");
            SharedPreferences sp = application.getSharedPreferences("perf_preferences", Context.MODE_PRIVATE);
            sp.edit().putBoolean("hookoptstart", true).commit();
        }
    }

    private void markHookEnd() {
        if (TextUtils.equals(processName, "main")) {
            TraceLogger.i("QuinoxMultiDex", "setHookEnd");
            SharedPreferences sp = application.getSharedPreferences("perf_preferences", Context.MODE_PRIVATE);
            sp.edit().putBoolean("hookoptstart", false).commit();
        }
    }

    public final void reportHookError() {
        // Reads the main process's flag. A true value means a hooked install started and never
        // reached markHookEnd. The flag is cleared before reporting, so each such run is reported
        // once.
        SharedPreferences sp = application.getSharedPreferences("perf_preferences", Context.MODE_PRIVATE);
        boolean hasStart = sp.getBoolean("hookoptstart", false);
        if (hasStart) {
            TraceLogger.i("QuinoxMultiDex", "reportHookError");
            sp.edit().putBoolean("hookoptstart", false).commit();
            try {
                Object builder = MonitorLogger.createPerformanceBuilderObject();
                builder = MonitorLogger.invokePerformanceBuilder(builder,"hookdvmopterror","","", null, null);
                MonitorLogger.performance(builder);
                MonitorLogger.flush(false);
            } catch (Throwable e) {
                TraceLogger.w("QuinoxMultiDex", e);
            }

        }
    }

    public final boolean getNeedInstall() {
        return this.needInstall;
    }
}
