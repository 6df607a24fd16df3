/*
 * Coordinates location requests for the app. Single-shot requests are queued in a map keyed by
 * listener and started on the main thread. A request starts only when no other queued entry is
 * already running, so one result can be handed to every waiting entry. Continuous requests are
 * kept per listener until they are stopped. Each fix is saved to secure preferences and compared
 * with the previously stored country, province and city values to decide which broadcasts to send.
 * A GPS single-shot path runs outside both maps.
 */
package com.alipay.mobilelbs.biz.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.performance.SensitiveSceneManager;
import com.alipay.mobilelbs.biz.core.model.LBSLocationResult;
import com.alipay.mobilelbs.biz.core.model.LBSOnceLocationWithGpsParam;
import com.alipay.mobilelbs.biz.fulllink.MPFullLinkWrapper;
import com.alipay.mobilelbs.biz.mpaas.MPLocationReportWrapper;
import com.alipay.mobilelbs.biz.util.LBSSwitchConfig;
import com.alipay.mobilelbs.biz.util.LBSUtil;
import com.alipay.mobilelbs.biz.util.SecureLBSSpInner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/***************************************************
 * 定位总入口
 ****************************************************/
public class LBSLocationManager {

    private static final String TAG = "LBSLocationManager";

    /** 单次定位Map */
    private Map<LBSLocationInnerListener, LBSOnceLocation> mOnceLocationMap;

    /** 连续定位Map */
    private Map<LBSLocationInnerListener, LBSContinueLocation> mContinueLocationMap;

    /** 上下文 */
    private Context mContext;

    /** 主线程handler */
    private Handler mMainHandler;

    /** 全局定位管理 */
    private static volatile LBSLocationManager mLocationManger;

    /** 上报 */
    private static final String REPORTDEVICELOCATION = "reportDeviceLocation";

    /**
     * Every start is posted to this main-looper handler, so once-location creation and onStart run
     * on the UI thread. Concurrent maps let notifyOnceListener remove entries while it iterates
     * them without a ConcurrentModificationException.
     */
    public LBSLocationManager() {
        mMainHandler = new Handler(Looper.getMainLooper());
        mOnceLocationMap = new ConcurrentHashMap<LBSLocationInnerListener, LBSOnceLocation>();
        mContinueLocationMap = new ConcurrentHashMap<LBSLocationInnerListener, LBSContinueLocation>();
        mContext = LauncherApplicationAgent.getInstance().getApplicationContext();
    }

    /**
     * Double-checked locking: the volatile field makes a fully constructed instance visible to
     * other threads, and the lock allows only one instance to be built through this accessor.
     */
    public static LBSLocationManager getInstance() {
        if (mLocationManger == null) {
            synchronized (LBSLocationManager.class) {
                if (mLocationManger == null) {
                    mLocationManger = new LBSLocationManager();
                }
            }
        }
        return mLocationManger;
    }

	/**
     * 开启单次定位
     * @param listener
     * @param param
     */
    public void startOnceLocation(final LBSLocationInnerListener listener, final LBSOnceLocation.LBSOnceLocationParam param) {
        // When the scan-block switch reports closed, the start goes straight to
        // startOnceLocationOriginal. Otherwise the same call is handed to
        // SensitiveSceneManager.sensitiveRun, wrapped for full-link tracing.
        if (LBSSwitchConfig.isCONFIG_KEY_LOCATION_BLOCK_FOR_SCANClose()) {
            LoggerFactory.getTraceLogger().info(TAG, "startOnceLocation_1, bizType=" + param.bizType);
            startOnceLocationOriginal(listener, param);
        } else {
            LoggerFactory.getTraceLogger().info(TAG, "startOnceLocation_2, bizType=" + param.bizType);
            SensitiveSceneManager.getInstance().sensitiveRun(MPFullLinkWrapper.wrapperRunnable(new Runnable() {
                @Override
                public void run() {
                    LoggerFactory.getTraceLogger().info(TAG, "SensitiveSceneManager, startOnceLocation_2, bizType=" + param.bizType);
                    startOnceLocationOriginal(listener, param);
                }
            }));
        }
    }

    private void startOnceLocationOriginal(final LBSLocationInnerListener listener, final LBSOnceLocation.LBSOnceLocationParam param) {
    	// Posting to the main handler keeps entry creation, the running check and onStart in one
    	// ordered sequence on the UI thread.
    	mMainHandler.post(MPFullLinkWrapper.wrapperRunnable(new Runnable() {
            @Override
            public void run() {
                LBSOnceLocation location = new LBSOnceLocation(listener, param);
                // The entry is stored before the running check, so a request that finds another
                // location in progress still waits in the map and is served by notifyOnceListener.
                // A second request with the same listener replaces the earlier entry.
                mOnceLocationMap.put(listener, location);
                LoggerFactory.getTraceLogger().info(TAG, "startOnceLocationOriginal, overtime:" + param.overTime + ",listener count="
                    + mOnceLocationMap.size());
                //正在定位则不做其他处理，否则立即开启
                if (isOtherLocationStarting()) {
                    return;
                }
                try {
                    // If onStart throws, errorCode -1 goes through notifyOnceListener. That also
                    // delivers the failure to other not-yet-started entries and removes them from
                    // the map.
                    location.onStart();
                } catch (Throwable e) {
                    LoggerFactory.getTraceLogger().error(TAG, "startOnceLocation, location error, msg=" + e);
                    if (listener != null) {
                        LBSLocationResult result = new LBSLocationResult();
                        result.errorCode = -1;
                        result.locationMode = param.locationMode;
                        notifyOnceListener(location, result, false);
                    }
                }
            }
        }));
	}

	/**
     * 是否有其他定位正在开启
     * @return
     */
    private boolean isOtherLocationStarting() {
        // Returns true as soon as any queued entry reports isLocationStart, and logs that entry's
        // listener class.
        LBSOnceLocation targetLocation = getStartingLocation();
        if (targetLocation == null) {
            LoggerFactory.getTraceLogger().info(TAG, "isOtherLocationStarting, no location is locating");
            return false;
        } else {
            LoggerFactory.getTraceLogger().info(TAG, "isOtherLocationStarting,"+targetLocation.getmLocationListener().getClass().getName()+" is locating now");
            return true;
        }
    }

    /**
     * 获取正在定位的location
     * @return
     */
    private LBSOnceLocation getStartingLocation() {
        // Returns the first started entry in the map's iteration order, or null when none has
        // started. Iteration order is hash-based, not insertion order.
        LBSOnceLocation targetLocation = null;
        for (Map.Entry<LBSLocationInnerListener, LBSOnceLocation> entry : mOnceLocationMap.entrySet()) {
            LBSOnceLocation temLocation = entry.getValue();
            if (temLocation.isLocationStart()) {
                targetLocation = temLocation;
                break;
            }
        }
        return targetLocation;
    }

	/**
     * 单次定位通知其他listener
     * @param result
     * @param isSuccess
     */
    public void notifyOnceListener(LBSOnceLocation currentLoctionImpl, LBSLocationResult result, boolean isSuccess) {
        // Walks every queued entry and notifies and removes each one that is either the finishing
        // entry or has not started yet. The walk returns at the first entry that is running but is
        // not the current one. In that case the upload below is also skipped. Example: with
        // current A, idle B and running C, A and B are served only if iteration reaches them
        // before C.
        LoggerFactory.getTraceLogger().info(TAG, "notifyOnceListener, isSuccess=" + isSuccess+",result="+result);
        boolean needReport = false;
        try {
            for (Map.Entry<LBSLocationInnerListener, LBSOnceLocation> entry : mOnceLocationMap.entrySet()) {
                LBSOnceLocation locationImpl = entry.getValue();
                // An idle entry counts as served here because it was only waiting for the running
                // location, so it shares this result.
                boolean isCur = currentLoctionImpl == locationImpl || (!locationImpl.isLocationStart());
                boolean isListener = locationImpl.getmLocationListener() != null;
                if (isCur && isListener) {
                    if(currentLoctionImpl == locationImpl){
                        LoggerFactory.getTraceLogger().info(TAG, "notifyOnceListener, currentListener is myself");
                    }else{
                        LoggerFactory.getTraceLogger().info(TAG, "notifyOnceListener, currentListener name=" + locationImpl.getmLocationListener().getClass().getName());
                    }
                    // The flag latches true once any served entry has bizType
                    // reportDeviceLocation, and later entries cannot clear it.
                    if(!needReport){
                        needReport = REPORTDEVICELOCATION.equals(locationImpl.getLocationBizType());
                    }
                    locationImpl.notifyLocationListener(result, isSuccess);
                    // Removal uses the listener key, so the next start for that listener creates a
                    // fresh entry.
                    mOnceLocationMap.remove(locationImpl.getmLocationListener());
                } else {
                    LoggerFactory.getTraceLogger().info(TAG, "notifyOnceListener, isCurrent&&isOther all false");
                    return;
                }
            }
        } catch (Throwable e) {
            // A throwing listener callback ends the loop here, but the success upload below still
            // runs.
            LoggerFactory.getTraceLogger().info(TAG, "notifyOnceLocationListener, error="+e.getMessage());
        }
        if (isSuccess) {
            // Runs only on success and only when the loop did not return early.
            MPLocationReportWrapper.uploadLocation(result.location, needReport);
        }
    }

    /**
     * 保存定位结果到sp
     * @param location
     * @param isNeedSendLocation
     * @param hasAddress
     */
    public synchronized void saveLastKnownLocationWithOnce(LBSLocation location, boolean isNeedSendLocation, boolean hasAddress) {
        // Synchronized on the manager, so once and continuous saves cannot interleave their read,
        // compare and overwrite of the stored values.
        saveLastKnownLocation(location, isNeedSendLocation, hasAddress, "onceLocation");
    }

	/**
     * 保存连续定位结果到sp
     * @param location
     * @param hasAddress
     */
    public synchronized void saveLastKnownLocationWithContinue(LBSLocation location, boolean hasAddress) {
        // Continuous fixes always pass isNeedSendLocation as true, so their location broadcast
        // depends only on the switch.
        saveLastKnownLocation(location, true, hasAddress, "continueLocation");
    }

    private void saveLastKnownLocation(LBSLocation location, boolean isNeedSendLocation, boolean hasAddress, String from) {
        // A null context or location stores nothing and sends no broadcast.
        if (mContext == null || location == null) {
            LoggerFactory.getTraceLogger().info(TAG, "saveLastKnownLocation,context=null || location=null,location=" + location);
            return;
        }
        LoggerFactory.getTraceLogger().info(TAG, "saveLastKnownLocation, from="+from+", hasAddress=" + hasAddress+",isNeedSendLocation="+isNeedSendLocation);
        SecureLBSSpInner settings = new SecureLBSSpInner(mContext);
        // The previous values must be read before saveLocationToSharedPreferences overwrites them.
        // An empty stored country code selects the legacy country-name comparison below.
        String lastCountry = settings.getString("lastKnowLocationCountry", "0");
        String lastCountryCode = settings.getString("lastKnowLocationCountry_code", "");
        String lastProvince = settings.getString("lastKnowLocationProvince", "");
        boolean lastIsChineseMainLand = settings.getBoolean("lastKnowLocation_mainland", true);
        String lastCityAdCode = settings.getString("lastKnowLocationCity", "");

        //保存定位至sp
        settings.saveLocationToSharedPreferences(location, hasAddress,from);

        // The plain location broadcast is sent whether or not the address is present.
        if (isNeedSendLocation && LBSSwitchConfig.isCONFIG_KEY_KEEP_LOCATION_BROADCAST()) {
            //发送定位广播
            LBSUtil.sendLBSBroadcast(mContext, location, TAG);
        }

        // The comparisons below run only for fixes that carry an address.
        LoggerFactory.getTraceLogger().info(TAG, "saveLastKnownLocation, country=" + location.getCountry() + ", lastCountry=" + lastCountry + ",countryCode=");
        if (hasAddress) {
            boolean sendCountryBroadcast = false;
            // Legacy rule: broadcast when the new country name is non-empty, a previous name is
            // stored (not the "0" default), and the two differ. Example: a stored country of "0"
            // never triggers.
            if ("".equals(lastCountryCode)) {
                // lastCountryCode为空时兼容老逻辑, 直接使用国家部分的内容
                if (!TextUtils.isEmpty(location.getCountry()) && !"0".equals(lastCountry)
                        && !lastCountry.equals(location.getCountry())) {
                    sendCountryBroadcast = true;
                }
            } else {
                // 依据逆地理结果的countryCode字段来判断
                if (location.getReGeocodeResult() != null && !TextUtils.isEmpty(location.getReGeocodeResult().getCountryCode())) {
                    // 发广播时机：The Change In The Parameter of Country（out） 和/或 The Change in the Parameter of Province（in）
                    if (!TextUtils.equals(lastCountryCode, location.getReGeocodeResult().getCountryCode())) {
                        // A different country code always triggers the type-0 broadcast.
                        sendCountryBroadcast = true;
                    } else {
                        // Only for "156" does an unchanged country code still trigger. It does so
                        // when the mainland flag flips, or when both fixes are non-mainland and
                        // the province text differs. Example: stored non-mainland province X and a
                        // new non-mainland province Y gives a broadcast.
                        if ("156".equals(lastCountryCode)) {
                            // 只有中国按大陆/非大陆及省份差异进行通知
                            if (location.getReGeocodeResult().isChineseMainLand() != lastIsChineseMainLand) {
                                sendCountryBroadcast = true;
                            } else if (!lastIsChineseMainLand && !TextUtils.equals(lastProvince, location.getProvince())) {
                                // 非大陆部分，省份有差异，也需要发广播
                                sendCountryBroadcast = true;
                            }
                        }
                    }
                }
            }

            // 需要发送国家变更广播
            if (sendCountryBroadcast) {
                //发广播
                LBSUtil.sendBroadcastWithPosChange(mContext, location, TAG, 0);
            }
            // The type-1 city broadcast needs the switch, a non-empty new city adcode, a stored
            // adcode, and a difference between them. The first save with no stored city never
            // fires it.
            if (!TextUtils.isEmpty(location.getCityAdcode()) && LBSSwitchConfig.isConfigCityChangeBroadcastEnabled() && !"".equals(lastCityAdCode)
                    && !lastCityAdCode.equals(location.getCityAdcode())) {
                //上一次的城市编码/本次城市编码
                //都非空
                LBSUtil.sendBroadcastWithPosChange(mContext, location, TAG, 1);
            }
        }
    }

    /**
     * 连续定位
     * @param listener
     * @param param
     */
    public void startContinueLocation(LBSLocationInnerListener listener, final LBSContinueLocation.LBSContinueLocationParam param) {
        // A null or already-registered listener is ignored, so repeating the start does not open a
        // second session for the same listener.
        if (listener == null || mContinueLocationMap.containsKey(listener)) {
            LoggerFactory.getTraceLogger().info(TAG, "startContinueLocation, error,listener=" + listener+",mContinueLocationMap.containsKey(listener)"+mContinueLocationMap.containsKey(listener));
            return;
        }

        final LBSContinueLocation location = new LBSContinueLocation(listener, param);
        try {
            // The entry is stored before onStart. If onStart throws, the session is destroyed but
            // the key stays in the map, and further starts for that listener return early until
            // stopContinueLocation removes it.
            mContinueLocationMap.put(listener, location);
            location.onStart();
        } catch (Throwable e) {
            location.onDestroy();
            LoggerFactory.getTraceLogger().error(TAG, "startContinueLocation, e.msg=" +e.getMessage());
        }
    }

    /**
     * Destroys and removes the listener's session. A null or unknown listener does nothing, and
     * any exception is only logged.
     */
    public void stopContinueLocation(LBSLocationInnerListener listener) {
        try {
            if (listener != null) {
                LoggerFactory.getTraceLogger().info(TAG, "stopContinueLocation, class=" + getClass().getName() + ",listener="+listener.getClass().getName());
                LBSContinueLocation location = mContinueLocationMap.get(listener);
                if (location != null) {
                    location.onDestroy();
                    mContinueLocationMap.remove(listener);
                }
                if(mContinueLocationMap.isEmpty()){
                    LoggerFactory.getTraceLogger().info(TAG, "stopContinueLocation,mContinueLocationMap.isEmpty()");
                }
            }
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().info(TAG, "stopContinueLocation,class=" + getClass().getName()+ " error"+e);
        }
    }

    /**
     * 使用gps单次定位
     * @param listener
     * @param param
     */
    public void startOnceLocationWithGps(final LBSLocationInnerListener listener, final LBSOnceLocationWithGpsParam param) {
        // Not stored in the once map, so this request neither waits for nor shares results with
        // other single-shot requests. If start fails, it is destroyed and the listener gets
        // errorCode -1 with locationMode 1.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                LBSOnceLocationWithGps locationWithGps = new LBSOnceLocationWithGps(param, listener, false);
                try {
                    locationWithGps.onStart();
                } catch (Throwable th) {
                    LoggerFactory.getTraceLogger().error(TAG, "startOnceLocationWithGps, location error, msg=" + th);
                    locationWithGps.onDestroy();
                    LBSLocationResult result = new LBSLocationResult();
                    result.errorCode = -1;
                    result.locationMode = 1;
                    listener.onLocationFailed(result);
                }
            }
        });
    }

    /**
     * Extends IllegalMonitorStateException, which makes it unchecked, so methods that throw it
     * need no throws clause.
     */
    public static class LBSRefusedByPowerException extends IllegalMonitorStateException{
        public LBSRefusedByPowerException() {
            super("LBS invoke refused by battery monitor");
        }
    }
}
