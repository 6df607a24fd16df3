package com.alipay.mobilelbs.biz.cache;

import android.util.Log;

/**
 * Stand-in for the LBS SDK's location cache: the stand-in's LBS service takes each location from
 * Android's LocationManager, which keeps the last one itself, so there is no memory cache to write.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void saveCacheToSharedPreference() {
        Log.i("CacheManager", "no memory cache to save");
    }
}
