package com.alipay.android.phone.mobilecommon.dynamicrelease;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the dynamic release request service: the release server can't be had, so it logs
 * each request with its params and stops.
 */
public class DynamicReleaseRequestService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("DynamicRelease", "request " + (intent == null ? null : intent.getAction() + " " + intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
