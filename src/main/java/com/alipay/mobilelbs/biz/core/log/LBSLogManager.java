/*
 * Runs log printing on one background HandlerThread created when the class loads, so building and
 * sending events happens off the caller's thread. Records are posted to a single looper and
 * therefore print one at a time in posting order.
 */
package com.alipay.mobilelbs.biz.core.log;

import android.os.Handler;
import android.os.HandlerThread;

import com.alipay.mobile.common.logging.api.LoggerFactory;

public class LBSLogManager {
    private static final String TAG = "LBSLogAgentUtil";
    private static HandlerThread mLogHandlerThread;
    private static Handler mLogHandler;

    // 静态代码块，在类加载的初始化阶段进行
    static {
        try {
            mLogHandlerThread = new HandlerThread(TAG);
            mLogHandlerThread.start();
            mLogHandler = new Handler(mLogHandlerThread.getLooper());
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger()
                    .info(TAG, "error,msg=" + e.getMessage());
        }
    }

    public static void printLog(final LBSBaseLocationLog log) {
        if (log == null) {
            LoggerFactory.getTraceLogger().info(TAG, "printLog, log==null");
            return;
        }
        if (mLogHandler != null) {
            // The record's fields are read when this task runs on the log thread, not at the
            // moment of posting.
            mLogHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        log.printLog();
                    } catch (Throwable e) {
                        LoggerFactory.getTraceLogger().error(TAG, "printLog", e);
                    }
                }
            });
        }
    }

    public static Handler getmLogHandler() {
        return mLogHandler;
    }
}
