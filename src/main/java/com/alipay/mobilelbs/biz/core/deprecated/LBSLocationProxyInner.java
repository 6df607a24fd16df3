/*
 * Adapts the framework's location proxy interface onto a core implementation. Each proxy takes the
 * core returned by LBSLocationCoreImpl.getInstance() when it is constructed and holds no state of
 * its own. Every method forwards to that core, either directly or through another overload here.
 * One-shot requests and their removal go to the core's once-location calls. Continuous requests
 * and their removal go to its continuous calls. The enable flag and the failure-source flag are
 * read and written on the core itself.
 */
package com.alipay.mobilelbs.biz.core.deprecated;

import android.content.Context;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.lbs.LBSLocationListener;
import com.alipay.mobile.framework.service.LBSLocationProxyInterface;

public class LBSLocationProxyInner implements LBSLocationProxyInterface {
    /**
     * 核心实现类
     */
    private LBSLocationCoreImpl mLocationCoreImpl;

    public LBSLocationProxyInner() {
        // The core is fetched once here and the field is never reassigned, so every later call on
        // this proxy reaches the same core.
        mLocationCoreImpl = LBSLocationCoreImpl.getInstance();
    }

    /**
     * 单次定位请求
     *
     * @param context
     * @param gpsEnable        是否使用 GPS
     * @param locationListener 结果回调
     * @param miniInterval
     * @param overtime         定位超时时间
     * @param isNeedAddress    是否需要地址信息
     * @param bizType
     * @param needSpeed
     * @param isH5
     * @param wifiscan
     */
    @Override
    public void doRequestLocationUpdates(Context context, boolean gpsEnable,
            LBSLocationListener locationListener, long miniInterval, long overtime, boolean isNeedAddress,
            String bizType, boolean needSpeed, String isH5, boolean wifiscan) {

        // The core takes the listener before gpsEnable, so the order differs from this method's
        // signature. A trailing false is added that callers of this interface cannot set.
        mLocationCoreImpl.requestOnceLocation(context, locationListener, gpsEnable, miniInterval, overtime,
                isNeedAddress, bizType, needSpeed, isH5, wifiscan, false);
    }

    /**
     * 移除定位请求
     *
     * @param context
     * @param listener 结果回调
     */
    @Override
    public void removeUpdates(Context context, LBSLocationListener listener) {
        // The context is ignored; the listener alone identifies which one-shot request to cancel.
        mLocationCoreImpl.removeOnceLocation(listener);
    }

    @Override
    public LBSLocation getLastKnownLocation(Context context) {
        return mLocationCoreImpl.getLastKnownLocation(context);
    }

    /**
     * 连续定位, 以 listener 的类名作为 bizType
     *
     * @param context
     * @param gpsEnable
     * @param minTime     定位时间间隔ms
     * @param minDistance 定位距离间隔米
     * @param listener    结果回调
     */
    @Deprecated
    public void requestLocationUpdatesContinuous(Context context, boolean gpsEnable, long minTime,
            float minDistance, LBSLocationListener listener) {
        String bizType = null;
        if (listener != null) {
            // The listener's runtime class name becomes the business type, so an anonymous
            // listener yields a name such as Outer$1. A null listener leaves bizType null, and it
            // is still passed on.
            bizType = listener.getClass().getName();
        }
        // This calls the core's shorter overload, which takes no needSpeed or isH5 arguments, and
        // adds a trailing false.
        mLocationCoreImpl.requestContinousLocation(context, gpsEnable, minTime, minDistance, listener,
                bizType, false);
    }

    @Override
    @Deprecated
    public void requestLocationUpdatesContinuous(Context context, boolean gpsEnable, long minTime,
            float minDistance, LBSLocationListener listener, String bizType, boolean needSpeed,
            String isH5) {
        mLocationCoreImpl.requestContinousLocation(context, gpsEnable, minTime, minDistance, listener,
                bizType, needSpeed, isH5, false);
    }

    @Deprecated
    public void requestLocationUpdatesContinuous(Context context, boolean gpsEnable, long minTime,
            float minDistance, LBSLocationListener listener, String bizType) {
        // needSpeed defaults to false and isH5 to the string "F", then the call reaches the core
        // through the interface overload above.
        this.requestLocationUpdatesContinuous(context, gpsEnable, minTime, minDistance, listener, bizType,
                false, "F");
    }

    /**
     * 移除连续定位
     *
     * @param context
     * @param listener
     */
    @Override
    @Deprecated
    public void removeUpdatesContinuous(Context context, LBSLocationListener listener) {
        // The context is ignored here too; removal is keyed by the listener alone.
        mLocationCoreImpl.removeContinuousLocation(listener);
    }

    @Override
    public void setSdkLocationFailedisFromAPP(boolean sdkLocationFailedisFromAPP) {
        mLocationCoreImpl.setSdkLocationFailedisFromAPP(sdkLocationFailedisFromAPP);
    }

    @Override
    public boolean isEnable() {
        return mLocationCoreImpl.isEnable();
    }

    @Override
    public void setEnable(boolean enable) {
        mLocationCoreImpl.setEnable(enable);
    }
}
