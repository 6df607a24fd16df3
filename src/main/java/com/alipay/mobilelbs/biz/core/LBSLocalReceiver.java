/*
 * Reacts to app background and foreground broadcasts, but only for a logged-in user with location
 * enabled. Leaving the app cancels any pending periodic task and writes the in-memory location
 * cache to shared preferences. Coming to the foreground may schedule a repeating task that
 * requests one-shot locations without address data. The scheduledFuture field holds the single
 * live task, so stopFuture runs before each new schedule, and the task cancels itself after
 * fifteen minutes or once the app is in the background.
 */
package com.alipay.mobilelbs.biz.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.lbs.LBSLocationManagerProxy;
import com.alipay.mobile.common.lbs.LBSLocationRequest;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.util.ReflectUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.app.ui.ActivityHelper;
import com.alipay.mobile.framework.service.LBSLocationManagerService;
import com.alipay.mobile.framework.service.OnLBSLocationListener;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.mobilelbs.biz.cache.CacheManager;
import com.alipay.mobilelbs.biz.util.LBSSwitchConfig;
import com.alipay.tianyan.mobilesdk.TianyanLoggingStatus;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class LBSLocalReceiver extends BroadcastReceiver {
    private static final String TAG = "LBSLocalReceiver";
    /**
     * Current repeating location task, or null when none is scheduled; cleared both by broadcast
     * handling and by the task itself through stopFuture.
     */
    private ScheduledFuture scheduledFuture;
    /**
     * Wall-clock time of the last scheduling; starting at 0 lets the first foreground event pass
     * the gap check.
     */
    private long mLastLocationTime = 0L;

    private static final String LOCATION_BIZTYPE = "non_business_location";
    private static final String CONFIG_PARAM_KEY = "non_business_location_param";
    private static final String AUTH_SERVICE = "com.alipay.mobile.framework.service.ext.security.AuthService";
    private static final String IS_LOGIN = "isLogin";
    /**
     * 15 * 60 * 1000 = 900000 milliseconds.
     */
    private static final long CONSTANT_TIME = (long) (15 * 60 * 1e3);// 定时提交任务持续时间15分钟

    public void onReceive(Context context, Intent intent){
        if (intent == null) {
            LoggerFactory.getTraceLogger().info(TAG, "onReceive, intent == null");
            return;
        }

        if (TextUtils.isEmpty(intent.getAction())) {
            LoggerFactory.getTraceLogger().info(TAG, "onReceive, intent.getAction is empty");
            return;
        }

        // Login and location availability are checked before the action is read, so neither event
        // is handled for a logged-out user.
        if (!isLogin()
                || (!LBSLocationManagerProxy.getInstance().isEnable())) {
            return;
        }
        try{
            if ("com.alipay.mobile.framework.USERLEAVEHINT".equals(intent.getAction())) {
                doUserLeaveHintEvent();
            } else if ("com.alipay.mobile.framework.BROUGHT_TO_FOREGROUND".equals(intent.getAction())) {
                doBroughtToForeGroundEvent();
            }
        }catch (Throwable throwable){
            LoggerFactory.getTraceLogger().error(TAG, "onReceive error, msg=" + throwable);
        }
    }

    /**
     * 处理USERLEAVEHINT事件
     */
    private void doUserLeaveHintEvent() {
        LoggerFactory.getTraceLogger().info(TAG, "doUserLeaveHintEvent");
        stopFuture();
        // 内存直接写入磁盘
        CacheManager.getInstance().saveCacheToSharedPreference();
    }

    /**
     * 停止上报
     */
    private void stopFuture() {
        // The field is cleared before cancelling, so a second call (for example from inside the
        // task) finds null and does nothing; cancel(true) may interrupt a run in progress.
        ScheduledFuture future = scheduledFuture;
        if(future != null) {
            LoggerFactory.getTraceLogger().info(TAG, "stopFuture,scheduledFuture != null");
            scheduledFuture = null;
            future.cancel(true);
        }
    }

    /**
     * 处理BROUGHT_TO_FOREGROUND事件
     */
    private void doBroughtToForeGroundEvent() {
        long[] timeValue = LBSSwitchConfig.getNonBusinessParamFromConfig(CONFIG_PARAM_KEY);
        // A non-positive first value disables scheduling entirely. Example: with timeValue[1] =
        // 60000 and the last schedule 30 seconds ago, nothing happens and any running task
        // continues.
        if(timeValue[0] > 0) {
            if((System.currentTimeMillis() - mLastLocationTime) > timeValue[1]) {
                // The timestamp is updated before the service lookup, so even a failed schedule
                // blocks new attempts until the gap passes again.
                mLastLocationTime = System.currentTimeMillis();
                TaskScheduleService service = (TaskScheduleService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(TaskScheduleService.class.getName());
                // Cancels the previous task so only one runs after scheduling.
                stopFuture();
                scheduledFuture = service.scheduleAtFixedRate(new Runnable() {
                    // Zero marks the first run; elapsedRealtime keeps the limit unaffected by
                    // wall-clock changes.
                    private long startTime;
                    @Override
                    public void run() {
                        if(startTime > 0) {
                            // Example: first run at elapsed 1000 ms; a later run at 902000 ms sees
                            // 901000 > 900000 and stops without locating.
                            if(SystemClock.elapsedRealtime() - startTime > CONSTANT_TIME) {
                                stopFuture();
                                return;
                            }
                        }else{
                            startTime = SystemClock.elapsedRealtime();
                        }

                        boolean flag = ActivityHelper.isBackgroundRunning();
                        boolean flag1 = TianyanLoggingStatus.isMonitorBackground();
                        LoggerFactory.getTraceLogger().info(TAG, "scheduledFuture run, flag=" + flag + ",flag1="+flag1);
                        // Either condition stops the task for good; it is only rescheduled by a
                        // later foreground event.
                        if (flag || flag1) {
                            stopFuture();
                            return;
                        }
                        startLocation();
                    }
                }, "non_business_location_thread", timeValue[0], timeValue[2], TimeUnit.MILLISECONDS);
            }
        }
    }

    private boolean isLogin(){
        Object object = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(AUTH_SERVICE);
        boolean flag = false;
        try {
            if (object != null) {
                // If the reflected call returns null, unboxing throws and the catch below leaves
                // flag false.
                flag = (Boolean) ReflectUtil.invokeMethod(object.getClass(), IS_LOGIN, null, object, null);
            }
            LoggerFactory.getTraceLogger().info(TAG, "isLogin="+flag);
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().warn(TAG,e);
        }
        return flag; //true:登录 false:未登录
    }

    /**
     * 开始定位
     */
    private void startLocation(){
        LoggerFactory.getTraceLogger().info(TAG, "startLocation");
        LBSLocationManagerService service = (LBSLocationManagerService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(LBSLocationManagerService.class.getName());
        if(service == null) {
            LoggerFactory.getTraceLogger().info(TAG, "service is null");
            return;
        }

        LBSLocationRequest request = new LBSLocationRequest();
        request.setNeedAddress(false);
        request.setOnceLocation(true);
        // 600000 * 6 = 3600000.
        request.setTimeOut(600000 * 6);
        request.setCacheTimeInterval(0);
        request.setBizType(LOCATION_BIZTYPE);
        request.setRequestRule(2);
        // Each run issues a separate one-shot request, so requests repeat at the schedule's
        // period.
        service.locationWithRequest(request,initOnLBSLocationListener());
    }

    /**
     * 初始化定位回调
     */
    private OnLBSLocationListener initOnLBSLocationListener() {
        // The callbacks only log; the location result is not kept or passed on here.
        return new OnLBSLocationListener(){
            @Override
            public void onLocationUpdate(LBSLocation lbsLocation) {
                LoggerFactory.getTraceLogger().info(TAG, "onLocationUpdate, success");
            }

            @Override
            public void onLocationFailed(int i) {
                LoggerFactory.getTraceLogger().info(TAG, "onLocationFailed, failed");
            }
        };
    }
}
