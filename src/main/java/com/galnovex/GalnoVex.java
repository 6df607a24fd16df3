/*
 * Decides on each launch whether to run a native patch against the dalvik-LinearAlloc mapping, and
 * records the outcome in the private "galnovex" preferences so that a launch which dies while
 * patching makes later launches skip it. patch() checks the preference switch and reads the last
 * result. It reports any monitoring left open by the previous launch, then calls doPatch().
 * doPatch() runs preCheck(), locates the [heap] and LinearAlloc mappings through MemoryMap and
 * calls NativeCall. The stored value moves through NOT_PATCHED, LAST_FAILED (written before the
 * native call), SUCCESS and SUCESS_DELAY (written by DelayedCheckTask three minutes later), while
 * markCrashIfNeeded() turns an unconfirmed result into NATIVE_FAILED after a matching native
 * crash. The loaded flag, logger, loader, cached result and cached version are static and shared
 * by every call in the process.
 */
package com.galnovex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.mobile.quinox.utils.MonitorLogger;
import com.alipay.mobile.quinox.utils.StreamUtil;
import com.alipay.mobile.quinox.utils.SystemUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 对LinearAlloc内存打补丁。
 * 可通过setLogger和setLibLoader设置日志输出和加载native库的方式。
 */
public class GalnoVex
{
    /**
     * Set by loadNativeLibrary(); once true, preCheck() skips loading for the rest of the process.
     */
    private static boolean libLoaded = false;
    /**
     * When set, replaces android.util.Log output; read and written under the class lock.
     */
    private static Logger logger = null;
    /**
     * When set, loadNativeLibrary() relies only on this loader's boolean result and skips both
     * System load attempts.
     */
    private static LibLoader libLoader = null;
    /**
     * Cached versionName; getAppVersion() repeats the package lookup while this is null or empty.
     */
    private static String appVersion = null;


    // 缓存的上次打补丁结果，-1表示尚未读取
    private static int cachedPatchResult = -1;

    /**
     * Also the value prefs.getInt falls back to when nothing is stored, and the value failed
     * results are reset to so that a later launch patches again.
     */
    static final int PATCH_RESULT_NOT_PATCHED = 0;

    // native补丁成功，尚未经过延迟确认
    static final int PATCH_RESULT_SUCCESS = 1;

    // native补丁失败
    static final int PATCH_RESULT_NATIVE_FAILED = 2;

    // native补丁后延迟一段时间确认程序没有宕机
    static final int PATCH_RESULT_SUCESS_DELAY = 3;

    // 打补丁前写入，若下次启动时仍为该值则认为上次失败，本次不会继续重试
    static final int PATCH_RESULT_LAST_FAILED = 4;

    /**
     * Preference holding ';'-separated items such as master:off, blackModel:<regex> and
     * blackCrash:<regex>, parsed by isSwitchOn() and getBlackCrashPattern().
     */
    private static final String kLAPatchSwitch = "kLAPatchSwitch";
    /**
     * Stored as the text "true" or "false". It is true between reporting PatchStart and its
     * PatchEnd, so a launch that dies in between has its end reported by the next launch.
     */
    private static final String kNeedMonEnd = "kNeedMonEnd";
    /**
     * Last versionName seen by getLastPatchResult(); a change resets a failed result.
     */
    private static final String kAppVer = "kAppVer";


    static void logInfo(String message) {
        log(Log.INFO, "GalnoVex", message);
    }

    /**
     * Uses the custom loader if one is set; otherwise it tries System.loadLibrary and then
     * System.load on a file in the app's plugins_lib directory. Each failure is logged and leaves
     * the flag false, and the return value always equals libLoaded.
     */
    private static boolean loadNativeLibrary(Context context) {
        if (libLoader != null) {
            libLoaded = libLoader.loadLib("galnovex");
        } else {
            try {
                System.loadLibrary("galnovex");
                libLoaded = true;
            } catch (Throwable ex) {
                logError("cannot load the library: " + ex.toString() + "\n" + Log.getStackTraceString(ex));
                libLoaded = false;
                try {
                    // try another way
                    File plugins_lib = context.getDir("plugins_lib", 0);
                    File libPath = new File(plugins_lib.getAbsolutePath(), "liblinearallocpatch" + ".so");
                    System.load(libPath.getAbsolutePath());
                    libLoaded = true;
                } catch (Throwable ex1) {
                    logError("cannot load the library: " + ex1.toString() + "\n" + Log.getStackTraceString(ex1));
                    libLoaded = false;
                }
            }
        }
        return libLoaded;
    }

    /**
     * @param context   上下文对象
     * @param prefsKey  保存上次打补丁状况的配置名字
     * @return 打补丁的结果
     */
    public static PatchResult patch(Context context, String prefsKey)
    {
        PatchResult rs = null;
        // A switched-off patch returns before any result is read or any monitoring is reported.
        if (!isSwitchOn(context)) {
            log(android.util.Log.INFO, "GalnoVex",  "GalnoVex switch if off");
            rs = PatchResult.SWITCH_OFF;
        } else {
            // The first call in the process reads preferences and may reset a failed value after
            // an app update; later calls return the in-memory cache.
            int lastPatchResult = getLastPatchResult(context, prefsKey);
            log(android.util.Log.INFO, "GalnoVex",  "lastPatchResult is " + lastPatchResult);

            // 判断是否需要结束上次的监控
            if (isNeedMonEnd(context)) {
                log(android.util.Log.INFO, "GalnoVex",  "needReportLastTimeEnd.");
                PatchResult lastRs = null;
                // Maps the stored value to what is reported for the previous launch's unfinished
                // attempt: 1 or 3 become SUCCESS, 2 or 4 become LAST_FAILED, and anything else
                // becomes UNKNOWN. For example, a launch that died inside native_patch left 4,
                // which is reported here as LAST_FAILED.
                switch (lastPatchResult) {
                    case PATCH_RESULT_SUCCESS:
                    case PATCH_RESULT_SUCESS_DELAY:
                        lastRs = PatchResult.SUCCESS;
                        break;
                    case PATCH_RESULT_NATIVE_FAILED:
                    case PATCH_RESULT_LAST_FAILED:
                        lastRs = PatchResult.LAST_FAILED;
                        break;
                    default:
                        lastRs = PatchResult.UNKNOWN;
                        break;
                }

                Map<String, String> error_detail_map = new HashMap<String, String>();
                error_detail_map.put("Error", String.valueOf(lastRs.code));
                error_detail_map.put("Msg", lastRs.message);

                MonitorLogger.apm("GalnoVex", "PatchEnd", null, error_detail_map);
                // Cleared with a synchronous commit, so a crash later in this launch cannot report
                // the same end again.
                setNeedMonEnd(context, false, true);
            }

            // LAST_FAILED is not reset here, so patching stays off until getLastPatchResult()
            // resets it on an app version change.
            if (PATCH_RESULT_LAST_FAILED == lastPatchResult) {
                rs = PatchResult.LAST_FAILED;
            } else if (PATCH_RESULT_NATIVE_FAILED == lastPatchResult) {
                // 上次出错了，本次不打补丁，并重置状态
                savePatchResult(context, prefsKey, PATCH_RESULT_NOT_PATCHED);
                // Unlike LAST_FAILED, NATIVE_FAILED skips only this launch: the NOT_PATCHED just
                // stored lets the next launch try again.
                log(android.util.Log.INFO, "GalnoVex", "restore patch result to " + "NO_PATCH");
                rs = PatchResult.LAST_FAILED;
            } else {
                // True when an earlier launch stored a success. The patch then runs again without
                // writing the LAST_FAILED marker and without monitoring reports, and the stored
                // success is left as it is.
                boolean firstLaunchAfterPatch = PATCH_RESULT_SUCCESS == lastPatchResult
                    || PATCH_RESULT_SUCESS_DELAY == lastPatchResult;
                boolean patchDelay = !firstLaunchAfterPatch;
                if (!firstLaunchAfterPatch){
                    // Reported only when no success is stored. It pairs with the PatchEnd below,
                    // or with the one at the top of the next launch if this process dies first.
                    MonitorLogger.apm("GalnoVex", "PatchStart", null, null);
                    // 在PatchStart之后标记需要上报PatchEnd
                    setNeedMonEnd(context, true, true);
                }

                log(android.util.Log.INFO, "GalnoVex", "before call patch.");
                // needFusing is true exactly when no earlier success is stored.
                rs = doPatch(context, prefsKey, patchDelay);
                logInfo(rs.message);

                log(android.util.Log.INFO, "GalnoVex", "after call patch.");

                if (!firstLaunchAfterPatch) {
                    // 上报本次打补丁结果
                    Map<String, String> error_detail_map = new HashMap<String, String>();
                    error_detail_map.put("Error", String.valueOf(rs.code));
                    error_detail_map.put("Msg", rs.message);

                    MonitorLogger.apm("GalnoVex", "PatchEnd", null, error_detail_map);
                    // Cleared with the asynchronous apply(), unlike the commit used when the flag
                    // is set.
                    setNeedMonEnd(context, false, false);
                }
            }
        }

        return rs;
    }

    /**
     * Returns early with a specific failure at each step: precheck, reading /proc/self/maps,
     * finding [heap], then finding dalvik-LinearAlloc. Only after all of these succeed is
     * native_patch called, and its int result is converted with PatchResult.fromCode().
     */
    private static PatchResult doPatch(Context context, String prefsKey, boolean needFusing) {
        PatchResult rs = preCheck(context, prefsKey);
        if (rs != PatchResult.PRECHECK_SUCCESS) {
            return rs;
        }

        // An empty list covers both an unreadable maps file and one with no parseable lines.
        List<MemoryMap> maps = MemoryMap.readSelfMaps();
        if (maps.size() <= 0) {
            rs = PatchResult.FAIL_READING_SELF_MMAP;
            return rs;
        }

        // Sorting first makes findMap() return the lowest-addressed mapping whose path contains
        // the name.
        MemoryMap.sortByStart(maps);
        MemoryMap heapMap = MemoryMap.findMap(maps, "[heap]");
        if (null == heapMap) {
            rs = PatchResult.FAIL_FIND_HEAP;
            return rs;
        }

        MemoryMap linearAllocMap = MemoryMap.findMap(maps, "dalvik-LinearAlloc");
        if (null == linearAllocMap) {
            rs = PatchResult.FAIL_FIND_LINEAR_ALLOC;
            return rs;
        }

        logInfo(String.format("Process Heap found! 0x%x -> 0x%x", heapMap.getStart(),
            heapMap.getEnd()));
        logInfo(String.format("LinearAlloc found! started at 0x%x", linearAllocMap.getStart()));

        // 先标志为失败并直接保存，防止在打补丁的时候程序挂掉，下次启动时根据该标志判断。
        if (needFusing) {
            // The commit is synchronous and happens before the native call, so a process that dies
            // inside native_patch leaves 4, and the next patch() returns LAST_FAILED without
            // retrying.
            savePatchResult(context, prefsKey, PATCH_RESULT_LAST_FAILED);
        }
        logInfo("native_patch begin");
        int hadError =
            NativeCall.native_patch(heapMap.getStart(), heapMap.getEnd(), linearAllocMap.getStart(),
                16 * 1024 * 1024);
        logInfo("native_patch end");

        // With needFusing set and a non-success code, the stored value stays at LAST_FAILED from
        // above, so the next launch also skips patching.
        rs = PatchResult.fromCode(hadError);
        // 保存结果
        if (rs == PatchResult.SUCCESS) {
            if (needFusing) {
                savePatchResult(context, prefsKey, PATCH_RESULT_SUCCESS);
            }
            // The confirmation thread starts on every success, including when needFusing is false;
            // it writes only if SUCESS_DELAY isn't already stored.
            new Thread(new DelayedCheckTask(context, prefsKey)).start();
        }
        return rs;
    }

    private static PatchResult preCheck(Context context, String prefsKey) {
        // Under ART, returns without reading preferences or loading the library.
        if (SystemUtil.isArt()) {
            // art模式下不需要做任何操作
            logInfo("VM is art, no need to patch LinearAlloc");
            return PatchResult.SUCCESS_VERSION_NO_NEED;
        } else {
            int lastPatchResult = getLastPatchResult(context, prefsKey);
            if (PATCH_RESULT_NATIVE_FAILED == lastPatchResult
                || PATCH_RESULT_LAST_FAILED == lastPatchResult) {
                // 上次不成功
                return PatchResult.LAST_FAILED;
            } else {
                // Loading is attempted on each call until it first succeeds.
                if (!libLoaded) {
                    if (!loadNativeLibrary(context)) {
                        return PatchResult.LOAD_SO_FAILED;
                    }
                }
                return PatchResult.PRECHECK_SUCCESS;
            }
        }
    }

    /**
     * commit writes synchronously before returning; apply queues the write in the background.
     */
    private static void setNeedMonEnd(Context context, boolean need, boolean commit) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(kNeedMonEnd, String.valueOf(need));
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    private static boolean isNeedMonEnd(Context context) {
        // A missing key counts as false.
        String need = getPrefs(context).getString(kNeedMonEnd, "false");
        return "true".equals(need);
    }

    /**
     * 获取上次patch的结果
     * @param prefsKey 保存上次打补丁状况的配置名字
     */
    static int getLastPatchResult(Context context, String prefsKey) {
        int rs = 0;

        // -1 marks the cache as empty. savePatchResult() also updates the cache, so after the
        // first read every call in the process returns the in-memory value.
        if (-1 != cachedPatchResult) {
            rs = cachedPatchResult;
        } else {
            SharedPreferences prefs = getPrefs(context);

            rs = prefs.getInt(prefsKey, 0);
            cachedPatchResult = rs;

            // 如果app版本号有更新且上次结果不是成功或未patch，就修改为未patch。
            String lastAppVer = prefs.getString(kAppVer, "");
            String appVer = getAppVersion(context);

            // Example: stored 4, kAppVer "1.0" and current version "1.1" write "1.1" and 0, then
            // return 0. A null or empty current version never triggers a reset or a version write.
            if (rs != PATCH_RESULT_SUCCESS &&
                rs != PATCH_RESULT_SUCESS_DELAY && rs != PATCH_RESULT_NOT_PATCHED) {
                if (!TextUtils.isEmpty(appVer) && !TextUtils.equals(lastAppVer, appVer)) {
                    prefs.edit().putString(kAppVer, appVer).putInt(prefsKey, PATCH_RESULT_NOT_PATCHED).commit();
                    rs = PATCH_RESULT_NOT_PATCHED;
                    cachedPatchResult = rs;
                }
            } else {
                if (!TextUtils.isEmpty(appVer) && !TextUtils.equals(lastAppVer, appVer)) {
                    prefs.edit().putString(kAppVer, appVer).commit();
                }
            }
        }

        return rs;
    }

    /**
     * The cache is updated before the synchronous commit, so later reads in this process see the
     * value even if the write fails.
     */
    static void savePatchResult(Context context, String prefsKey, int value) {
        cachedPatchResult = value;

        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(prefsKey, value);
        editor.commit();
    }

    /**
     * On a lookup failure it logs and returns null, and the next call tries the lookup again.
     */
    private static String getAppVersion(Context context){
        if (TextUtils.isEmpty(appVersion)) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersion = packageInfo.versionName;
            } catch (Exception e) {
                logError("cannot get app version: " + e.toString() + "\n" + Log.getStackTraceString(e));
            }
        }
        return appVersion;
    }

    /*
    *  开关打开返回真
    * */
    private static boolean isSwitchOn(Context context) {
        // A null context counts as switched on, and so does any exception while reading.
        if ( context != null) {
            try {
                // Defaults to "master:on" when nothing is stored; a stored empty string turns the
                // switch off.
                String patchSwitch = getPrefs(context).getString(kLAPatchSwitch, "master:on");
                if (!TextUtils.isEmpty(patchSwitch)) {
                    String[] switches = patchSwitch.split(";");
                    for (String s : switches) {
                        if (TextUtils.isEmpty(s)) {
                            continue;
                        }
                        // Any matching item turns the whole switch off. For example,
                        // "master:on;blackModel:^ABC" on a device model "ABC-1" returns false.
                        if (matchesSwitchItem(s)) {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            } catch (Exception e) {
                logError("GalnoVex" + e.toString() + "\n" + Log.getStackTraceString(e));
                return true;
            }
        }
        return true;
    }

    private static boolean matchesSwitchItem(String s) {
        // The condition is false only for the exact text master:off, which returns true; every
        // other item, including master:on, falls through to the blackModel check.
        if (!s.startsWith("master:") || !"master:off".equals(s)) {
            if (s.startsWith("blackModel:")) {
                try {
                    String curModel = Build.MODEL;
                    // substring(11) drops the 11-character "blackModel:" prefix, and find()
                    // accepts a match anywhere in Build.MODEL. An invalid regex is logged and
                    // treated as no match.
                    Pattern p = Pattern.compile(s.substring(11));
                    if (p.matcher(curModel).find()) {
                        return true;
                    }
                } catch (Throwable throwable) {
                    logInfo("GalnoVex" + throwable.toString() + "\n" + Log.getStackTraceString(throwable));
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the text after the first "blackCrash:" item (11 characters skipped), or null when
     * there is no such item, the context is null or reading fails.
     */
    private static String getBlackCrashPattern(Context context) {
        if (context != null) {
            try {
                String patchSwitch = getPrefs(context).getString(kLAPatchSwitch, "master:on");
                if (!TextUtils.isEmpty(patchSwitch)) {
                    String[] switches = patchSwitch.split(";");
                    for (String s : switches) {
                        if (TextUtils.isEmpty(s)) {
                            continue;
                        }
                        if (s.startsWith("blackCrash:")) {
                            try {
                                return s.substring(11);
                            } catch (Throwable throwable) {
                                logInfo("GalnoVex" + throwable.toString() + "\n" + Log.getStackTraceString(throwable));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                logError("GalnoVex" + e.toString() + "\n" + Log.getStackTraceString(e));
            }
        }
        return null;
    }

    /**
     * Holds the class lock that setLogger() also takes while the output is chosen and called.
     */
    private static void log(int level, String tag, String message) {
        synchronized (GalnoVex.class) {
            if (null == logger) {
                android.util.Log.println(level, tag, message);
            } else {
                logger.log(level, tag, message);
            }
        }
    }

    private static void logError(String message) {
        log(Log.ERROR, "GalnoVex", message);
    }

    public static void setLogger(Logger additionalLogger) {
        synchronized (GalnoVex.class) {
            logger = additionalLogger;
        }
    }

    public static void setLibLoader(LibLoader additionalLibLoader) {
        synchronized (GalnoVex.class) {
            libLoader = additionalLibLoader;
        }
    }

    /**
     * All state lives in this one private file; prefsKey only names the entry that holds the
     * result.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("galnovex", Context.MODE_PRIVATE);
    }

    /**
     * Acts only when the stored value is none of 0, 2, 3 or 4, for example SUCCESS (1) written
     * after patching but before DelayedCheckTask confirmed it. A recent matching native crash then
     * stores NATIVE_FAILED, which makes the next patch() skip once and reset the value to
     * NOT_PATCHED.
     */
    public static void markCrashIfNeeded(Context context, String prefsKey) {
        int rs = getLastPatchResult(context, prefsKey);
        if (PATCH_RESULT_SUCESS_DELAY != rs && PATCH_RESULT_NATIVE_FAILED != rs
            && PATCH_RESULT_LAST_FAILED != rs && PATCH_RESULT_NOT_PATCHED != rs) {
            if (hasRecentNativeCrash(context)) {
                savePatchResult(context, prefsKey, PATCH_RESULT_NATIVE_FAILED);
            }
        }
    }

    /**
     * Scans the app's private crash directory in FileModifiedComparator order. The native crash
     * trace runs whenever the directory has files, whether or not one matches. Any throwable is
     * logged and yields false.
     */
    private static boolean hasRecentNativeCrash(Context context) {
        boolean result = false;
        try {
            File crashDir = context.getDir("crash", Context.MODE_PRIVATE);
            if (crashDir.exists() && crashDir.isDirectory()) {
                File[] files = crashDir.listFiles();
                if (files != null && files.length > 0) {
                    List<File> sortedFiles = sortCrashFiles(files);
                    result = checkCrashFiles(context, false, sortedFiles);
                    MonitorLogger.traceNativeCrash();
                }
            }
        } catch (Throwable throwable) {
            log(Log.ERROR, "GalnoVex", Log.getStackTraceString(throwable));
        }
        return result;
    }

    /**
     * Only files with the expected name prefix and the jni.log suffix count toward the limit of
     * three; other files are skipped without counting. The scan stops at the first match.
     */
    private static boolean checkCrashFiles(Context context, boolean crashValid, List<File> files) {
        int i = 0;
        for (File file : files) {
            if (3 <= i) {
                break;
            }

            if (file == null ||
                    !file.getName().startsWith("CrashSDK") || !file.getName().endsWith("jni.log")) {
                continue;
            }

            i++;
            if (isCrashPatternMatch(context, file)) {
                crashValid = true;
                break;
            }
        }
        return crashValid;
    }

    private static List<File> sortCrashFiles(File[] files) {
        List<File> fileList = new ArrayList<File>();

        Collections.addAll(fileList, files);

        FileModifiedComparator comparator = new FileModifiedComparator();

        Collections.sort(fileList, comparator);
        return fileList;
    }

    /**
     * When no blackCrash item is configured, a default regex looking for "signal 6" or "signal 11"
     * is used.
     */
    private static boolean isCrashPatternMatch(Context context, File nativeLog) {
        boolean result = false;
        if (null != nativeLog && nativeLog.exists()) {
            String blackPattern = getBlackCrashPattern(context);
            if (TextUtils.isEmpty(blackPattern)) {
                log(Log.ERROR, "GalnoVex", "noBlackCrashPattern set, return match.");
                blackPattern = ".*(signal 6|signal 11).*";
            }
            result = isBlackCrashPattern(context, nativeLog, blackPattern);
        }
        return result;
    }

    /**
     * A log counts only when it names the current app version and this package's process, did not
     * come from a render thread and has none of the LinearAlloc crash signatures. Only then is the
     * regex searched with find(). Errors are logged and yield false.
     */
    private static boolean isBlackCrashPattern(Context context, File nativeLog, String blackPattern) {
        boolean result = false;
        try {
            String fileContent = readFileContent(nativeLog);

            if (!fileContent.contains("mPaaSProductVersion: " + getAppVersion(context))){
                result = false;
                TraceLogger.i("GalnoVex", "isCrashPatternMatch fail cause mPaaSProductVersion not this.");
            } else if (!fileContent.contains("Process Name: \'" + context.getPackageName() + "\'")){
                result = false;
                TraceLogger.i("GalnoVex", "isCrashPatternMatch fail cause Process Name not this.");
            } else if (fileContent.contains("Thread Name: 'RenderThread'") || fileContent.contains("Thread Name: 'Renderer'")) {
                result = false;
                TraceLogger.i("GalnoVex", "isCrashPatternMatch fail cause is Render Crash.");
            } else if ((fileContent.contains("/system/lib/libdvm.so (dvmAbort")
                    && fileContent.contains("/system/lib/libdvm.so (_Z14dvmLinearAllocP6Objectj"))
                    || fileContent.contains("LinearAlloc exceeded capacity")){
                result = false;
                TraceLogger.i("GalnoVex", "isCrashPatternMatch fail cause is LA Crash.");
            } else {
                // The pattern is compiled for each file, and the elapsed uptime in milliseconds is
                // logged.
                long startPattern = SystemClock.uptimeMillis();
                Pattern pattern = Pattern.compile(blackPattern);
                result = pattern.matcher(fileContent).find();
                startPattern = SystemClock.uptimeMillis() - startPattern;
                log(Log.ERROR, "GalnoVex", "isBlackCrashPattern spend " + startPattern);
            }
        } catch (Throwable throwable) {
            log(Log.ERROR, "GalnoVex", Log.getStackTraceString(throwable));
        }
        return result;
    }

    /**
     * Sizes the buffer from the file length narrowed to int and decodes it as UTF-8; read and
     * decode errors are logged rather than thrown.
     */
    private static String readFileContent(File nativeLog) {
        String result = "";
        int nativeLogLen = Long.valueOf(nativeLog.length()).intValue();
        byte[] logBytes = new byte[nativeLogLen];
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(nativeLog);
            inputStream.read(logBytes);
        } catch (Throwable t) {
            log(Log.ERROR, "GalnoVex", Log.getStackTraceString(t));
        } finally {
            StreamUtil.closeSafely(inputStream);
        }

        try {
            result = new String(logBytes, "UTF-8");
        } catch (Throwable throwable) {
            log(Log.ERROR, "GalnoVex", Log.getStackTraceString(throwable));
        }
        return result;
    }
}
