/*
 * Writes one entry through the cf instance that bz.a returns for type 1. When content is null or
 * empty, it logs a Throwable labelled "gpsstatistics" instead of the text.
 */
package com.amap.api.mapcore2d;

import android.content.Context;
import android.text.TextUtils;

final class bz$1 implements Runnable {

    final Context context;
    final String content;
    final bt info;
    final String category;

    bz$1(Context context, String content, bt info, String category) {
        this.context = context;
        this.content = content;
        this.info = info;
        this.category = category;

    }

    @Override
    public void run() {
        try {
            cf logger = bz.a(this.context, 1);
            // TextUtils.isEmpty is true for both null and "".
            if(TextUtils.isEmpty(this.content)) {
                logger.a(this.info, this.context, new Throwable("gpsstatistics"), this.category, null, null);
            } else {
                logger.a(this.info, this.context, this.content, this.category, null, null);
            }
        } catch (Throwable e) {
            // Failures are only printed, so the thread running this task never sees them.
            e.printStackTrace();
        }

    }
}
