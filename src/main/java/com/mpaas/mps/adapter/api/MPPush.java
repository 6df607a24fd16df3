/*
 * Static entry points for push. init registers the app ID and the OPPO credentials read from
 * manifest metadata, then creates a default notification channel. setup initializes logging and
 * monitoring. bind, unbind and report each create an RPC service, then log the outcome as a PUSH
 * behavior event with rpcResult, rpcCode and rpcMessage. They rethrow any RpcException after
 * logging it. The overloads without a user ID take it from the logger's log context and throw
 * IllegalArgumentException when it is empty. The remaining methods forward to the message reporter
 * and the badge classes.
 */
package com.mpaas.mps.adapter.api;

import alipay.yunpushcore.rpc.ResultPbPB;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.BizType;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.util.MpaasPropertiesUtil;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.monitor.api.ClientMonitor;
import com.alipay.pushsdk.AliPushInterface;
import com.alipay.pushsdk.badge.BadgeOperator;
import com.alipay.pushsdk.badge.BadgeSetting;
import com.alipay.pushsdk.content.AliPushRcvServiceReporter;
import com.alipay.pushsdk.rpc.BIND;
import com.alipay.pushsdk.rpc.REPORTER;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送相关api
 */
public class MPPush {

    /**
     * Used only as the trace-logger tag when init fails.
     */
    private static final String TAG = "push";

    /**
     * 初始化推送
     *
     * @param context Context
     */
    public static void init(Context context) {
        // Any Throwable is caught and logged, so init never throws. A failure partway skips the
        // later steps: if setOppoAppInfo throws, no default channel is created.
        try {
            AliPushInterface.init(context, MpaasPropertiesUtil.getAppID(context));
            //对OPPO手机设置appkey和appsecret
            AliPushInterface.setOppoAppInfo(context, MpaasPropertiesUtil.getKeyFromManifest(context,
                    "com.oppo.push.app_key"), MpaasPropertiesUtil.getKeyFromManifest(context, "com.oppo.push.app_secret"));
            //创建默认通知渠道，名称和描述未配置时使用"Default"
            String defaultNotificationChannelName = MpaasPropertiesUtil.getKeyFromManifest(context, "mpaas.notification.channel.default.name");
            String defaultNotificationChannelDescription = MpaasPropertiesUtil.getKeyFromManifest(context, "mpaas.notification.channel.default.description");
            // TextUtils.isEmpty treats a missing key (null) and an empty value alike, so either
            // one falls back to "Default".
            if (TextUtils.isEmpty(defaultNotificationChannelName))
                defaultNotificationChannelName = "Default";
            if (TextUtils.isEmpty(defaultNotificationChannelDescription))
                defaultNotificationChannelDescription = "Default";
            AliPushInterface.createDefaultNotificationChannel(context, defaultNotificationChannelName, defaultNotificationChannelDescription);
        } catch (Throwable throwable) {
            LoggerFactory.getTraceLogger().error(TAG, throwable.toString());
        }
    }

    /**
     * 日志和监控的初始化操作
     *
     * @param app Application
     */
    public static void setup(Application app) {
        // Initializes the LoggerFactory that the bind, unbind and report methods later use for the
        // user ID and the behavior events.
        LoggerFactory.initQuinoxless(app);
        ClientMonitor.createInstance(app);
    }

    /**
     * 上传用户ID和设备推送通道凭证,使用日志上下文中的userId
     */
    public static ResultPbPB bind(Context context, String deliveryToken) {
        // The user ID must already be in the log context. A null or empty one fails here, before
        // any RPC is made.
        String userId = LoggerFactory.getLogContext().getUserId();
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("user id is empty.");
        }
        return bind(context, userId, deliveryToken);
    }

    /**
     * 上传用户ID和设备推送通道凭证
     *
     * @param context       Context
     * @param userId        用户ID
     * @param deliveryToken 设备推送通道凭证
     */
    public static ResultPbPB bind(Context context, String userId, String deliveryToken) {
        ResultPbPB result;
        BIND service = new BIND();
        // Only RpcException is caught, logged and rethrown unchanged, so callers still see the
        // failure. Other exceptions pass through unlogged.
        try {
            result = service.bind(context, userId, deliveryToken);
            // Logged under MPPush_Bind whether the server reports success or failure.
            reportRpcResult(result, "MPPush_Bind");
            return result;
        } catch (RpcException e) {
            reportRpcException("MPPush_Bind", e);
            throw e;
        }
    }

    /**
     * 解绑用户账号，pushToken
     */
    public static ResultPbPB unbind(Context context, String userId, String pushToken) {
        ResultPbPB result;
        BIND service = new BIND();
        try {
            // Same BIND service class as bind, but it calls unBind and logs under MPPush_Unbind.
            result = service.unBind(context, userId, pushToken);
            reportRpcResult(result, "MPPush_Unbind");
            return result;
        } catch (RpcException e) {
            reportRpcException("MPPush_Unbind", e);
            throw e;
        }
    }

    /**
     * 解绑用户账号，pushToken
     */
    public static ResultPbPB unbind(Context context, String pushToken) {
        String userId = LoggerFactory.getLogContext().getUserId();
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("user id is empty.");
        }
        return unbind(context, userId, pushToken);
    }

    public static void showDefaultMsg(Context context) {
        AliPushInterface.showDefaultMsg(context);
    }

    /**
     * 上传设备厂商通道的设备DeviceToken
     *
     * @param context               Context
     * @param pushId                pushId
     * @param vendorId              厂商通道类型
     * @param vendorDeviceTokenName 厂商DeviceToken
     */
    public static ResultPbPB report(Context context, String pushId, int vendorId, String vendorDeviceTokenName) {
        // Needs no user ID, unlike bind and unbind, and logs under MPPush_Report.
        REPORTER service = new REPORTER();
        ResultPbPB result;
        try {
            result = service.report(context, pushId, vendorId, vendorDeviceTokenName);
            reportRpcResult(result, "MPPush_Report");
            return result;
        } catch (RpcException e) {
            reportRpcException("MPPush_Report", e);
            throw e;
        }
    }

    /**
     * Failure event: rpcResult is always "false" and the numeric code is written as a decimal
     * string, so code 2000 becomes "2000".
     */
    private static void reportRpcException(String operationType, RpcException e) {
        Map<String, String> args = new HashMap<>();
        args.put("rpcResult", "false");
        args.put("rpcCode", Integer.toString(e.getCode()));
        args.put("rpcMessage", e.getMsg());
        LoggerFactory.getMpaasLogger().behavior(operationType, BizType.PUSH, args);
    }

    /**
     * Copies the server's success flag, code and message into the event, so a reply with success
     * false still produces an event, with rpcResult "false".
     */
    private static void reportRpcResult(ResultPbPB result, String operationType) {
        Map<String, String> args = new HashMap<>();
        args.put("rpcResult", result.success.toString());
        args.put("rpcCode", result.code);
        args.put("rpcMessage", result.message);
        LoggerFactory.getMpaasLogger().behavior(operationType, BizType.PUSH, args);
    }

    /**
     * 上报消息被打开
     *
     * @param msgId msgId
     * @param url   消息内容
     */
    public static void reportPushOpen(String msgId, String url) {
        AliPushRcvServiceReporter.reportPushOpen(msgId, url);
    }

    /**
     * 上报消息已到达
     *
     * @param msgId msgId
     * @param url   消息内容
     */
    private static void reportPushArrived(String msgId, String url) {
        AliPushRcvServiceReporter.reportPushArrived(msgId, url);
    }

    /**
     * 上报消息被忽略
     *
     * @param msgId msgId
     * @param url   消息内容
     */
    public static void reportPushIgnored(String msgId, String url) {
        AliPushRcvServiceReporter.reportPushIgnored(msgId, url);
    }

    /**
     * 设置是否自动清除Badge。
     *
     * @param context       Context
     * @param autoErasEnabled 是否自动清除Badge
     */
    public static void setBadgeAutoClearEnabled(Context context, boolean autoErasEnabled) {
        BadgeSetting.setAutoClearBadges(context, autoErasEnabled);
    }

    /**
     * 设置显示Badge的Activity的名字。
     *
     * @param context       Context
     * @param activityName Activity的名字
     */
    public static void setBadgeActivityClassName(Context context, String activityName) {
        BadgeSetting.setBadgeActivityClassName(context, activityName);
    }

    public static void clearBadges(Context context) {
        // Sets the count to 0 on the activity class read back from BadgeSetting, so the class set
        // through setBadgeActivityClassName is the one cleared.
        BadgeOperator.setBadgeNumber(context, 0, BadgeSetting.getBadgeActivityClass(context));
    }

}
