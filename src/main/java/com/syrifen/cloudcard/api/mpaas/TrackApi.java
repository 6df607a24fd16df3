/*
 * Static helpers that record named events: each notify method builds a Behavor with the event id
 * as seed and its details as extra parameters, then passes it to the behaviour logger; two flags
 * store auto-tracking choices for other code to read.
 */
package com.syrifen.cloudcard.api.mpaas;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;

/**
 * The app's tracking events, recorded as behaviour events through the framework's logging.
 */
public class TrackApi {
    /**
     * Only stored and read here; setting them starts no tracking in this class.
     */
    private static boolean autoTrackClick;
    private static boolean autoTrackPage;

    public static void autoTrackClick(boolean enable) {
        autoTrackClick = enable;
    }

    public static void autoTrackPage(boolean enable) {
        autoTrackPage = enable;
    }

    public static boolean isAutoTrackClick() {
        return autoTrackClick;
    }

    public static boolean isAutoTrackPage() {
        return autoTrackPage;
    }

    private static void event(String eventId, String... keyValues) {
        Behavor behavor = new Behavor();
        behavor.setSeedID(eventId);
        // Reads the varargs as key, value pairs; a trailing key without a value is dropped, so
        // three arguments give one parameter.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            behavor.addExtParam(keyValues[i], keyValues[i + 1]);
        }
        LoggerFactory.getBehavorLogger().event(null, behavor);
    }

    public static void notifyClientEvent(String event, Object data) {
        LoggerFactory.getLogContext().notifyClientEvent(event, data);
        // The data goes out twice: as given to the log context, and as text in a behaviour event,
        // where null becomes "null".
        event(event, "data", String.valueOf(data));
    }

    public static void notifyChangeCityEvent(String cityName) {
        event("ChangeCity", "city", cityName);
    }

    public static void notifyJsApiEvent(String action, String result) {
        event("JsApi", "action", action, "result", result);
    }

    public static void notifyStartAppEvent(String appId, String url) {
        event("StartApp", "appId", appId, "url", url);
    }

    public static void notifyStartH5AppEvent(String appId, String url) {
        event("StartH5App", "appId", appId, "url", url);
    }

    public static void notifyUpdateQrCodeEvent(String cityName, String result) {
        event("UpdateQrCode", "city", cityName, "result", result);
    }
}
