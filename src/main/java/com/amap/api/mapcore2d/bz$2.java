/*
 * Forwards a throwable, with the class and method names it is tagged with, to the cf instance that
 * bz.a selects by logType.
 */
package com.amap.api.mapcore2d;

import android.content.Context;

final class bz$2 implements Runnable {

    final Context context;
    final int logType;
    final Throwable throwable;
    final String className;
    final String methodName;

    bz$2(Context context, int logType, Throwable throwable, String className, String methodName) {
        this.context = context;
        this.logType = logType;
        this.throwable = throwable;
        this.className = className;
        this.methodName = methodName;

    }

    @Override
    public void run() {
        try {
            cf logger = bz.a(this.context, this.logType);
            // Skipped when bz.a returns null for this type, so nothing is logged.
            if(logger != null) {
                logger.a(this.context, this.throwable, this.className, this.methodName);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
