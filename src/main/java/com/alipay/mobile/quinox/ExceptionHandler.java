/*
 * Installs itself as the process-wide default uncaught-exception handler and remembers the
 * previous handler so it can forward to it. On the main thread, LauncherApplication.Init,
 * doInstallMultiDex or LocalBroadcastManager.SubThread, or on any thread in debug mode, an
 * exception is logged, reported, recorded by StartupSafeguard and then forwarded to the previous
 * handler. On other threads it only feeds an ArrayMap cache check and then stops here. A
 * ClassNotFoundException or NoClassDefFoundError on any thread also makes StartupSafeguard stop
 * the optimized host class loader.
 */
package com.alipay.mobile.quinox;

import android.content.Context;
import android.util.Log;

import com.alipay.mobile.quinox.startup.StartupSafeguard;
import com.alipay.mobile.quinox.utils.LogUtil;
import com.alipay.mobile.quinox.utils.MonitorLogger;
import com.alipay.mobile.quinox.utils.SystemUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;

final public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static volatile ExceptionHandler instance;

    private static String TAG = "ExceptionHandler";

    private        Thread.UncaughtExceptionHandler mDefaultHandler;

    private ExceptionHandler() {
    }

    /**
     * Lazy singleton with double-checked locking. The volatile field makes the created instance
     * visible to other threads.
     */
    public static ExceptionHandler getInstance() {
        if (instance == null) {
            synchronized (ExceptionHandler.class) {
                if (instance == null) {
                    instance = new ExceptionHandler();
                }
            }
        }
        return instance;
    }

    public final void setUp(Context ctx) {
        final Thread.UncaughtExceptionHandler exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Returning here keeps this handler from saving itself as its own predecessor, which would
        // make the forwarding step call back into itself.
        if (exceptionHandler instanceof ExceptionHandler) { // 已经是ExceptionHandler了，不需要重复
            return;
        }
        LogUtil.v(TAG, "ExceptionHandler(Quinox).setUp()");
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Restores whatever handler setUp saved. If setUp returned early or never ran, mDefaultHandler
     * is null and the default handler is cleared.
     */
    public final void stop() {
        LogUtil.v(TAG, "ExceptionHandler(Quinox).stop()");
        Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
    }

    /**
     * Matches two exact cases by exception type and message text. These are still logged and
     * recorded as crashes; only the crash report is skipped.
     */
    private static boolean isIgnorable(Throwable ex) {
        return (ex instanceof IllegalAccessError
                && "Class ref in pre-verified class resolved to unexpected implementation".equals(ex.getMessage()))
                || (ex instanceof ClassNotFoundException && ex.getMessage() != null
                && ex.getMessage().contains("com.taobao.infsword.service.AppInstallReceiver"));
    }

    @Override
    public final void uncaughtException(final Thread thread, final Throwable ex) {
        TraceLogger.i(TAG, "ExceptionHandler got Exception.");

        if (ex instanceof ClassNotFoundException || ex instanceof NoClassDefFoundError) {
            StartupSafeguard.getInstance().stopOptHostClassLoader();
        }

        String threadName = Thread.currentThread().getName();
        // 除主线程等启动相关线程外(LogUtil.isDebug()除外)，只检查ArrayMap缓存，不作为崩溃处理
        if (!"main".equalsIgnoreCase(threadName) && !"LauncherApplication.Init".equals(threadName) && !"doInstallMultiDex".equals(threadName) && !"LocalBroadcastManager.SubThread".equals(threadName) && !LogUtil.isDebug()) {
            try {
                SystemUtil.checkAndDisableArrayMapCache(Log.getStackTraceString(ex));
            } catch (Throwable e) {
            }
        } else {
        	TraceLogger.e(TAG, "QuinoxExceptionHandler: This is the exception that cause Crash." , ex);
            if (!isIgnorable(ex)) {
                MonitorLogger.sendCrash(ex);
            }
            StartupSafeguard.getInstance().handleContinuousCrash(0, ex);
            StartupSafeguard.getInstance().handleCrashOnStartup();
            StartupSafeguard.getInstance().updateLaunchTimeWhenCrash();
            if (mDefaultHandler != null) {
                // The original exception becomes the cause of a new Throwable with the message
                // NegligibleThrowable before it reaches the previous handler.
                mDefaultHandler.uncaughtException(thread, new Throwable("NegligibleThrowable", ex));
            }
        }
    }
}
