/*
 * Static helpers that start tiny apps or H5 pages through framework services and report background
 * and foreground transitions to the logging context. Each method looks up
 * LauncherApplicationAgent's micro-application context when called and keeps no state.
 */
package com.alipay.mobile.nebulaappproxy.inside;

import android.net.Uri;
import android.os.Bundle;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.SchemeService;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.service.H5Service;

public class TinyHelper {

    public static void startTinyAppByScheme(String appid){
        // The appid is joined into the scheme's query string without encoding.
        Uri uri = Uri.parse("alipays://platformapi/startapp?appId=" + appid);
        LauncherApplicationAgent application = LauncherApplicationAgent.getInstance();
        SchemeService schemeService = (SchemeService) application.getMicroApplicationContext().findServiceByInterface(SchemeService.class.getName());
        // The scheme service handles the URI and starts the app it names.
        schemeService.process(uri);
    }

    //直接启动API
    public static void startH5(String urlDemo){
        LauncherApplicationAgent application = LauncherApplicationAgent.getInstance();
        H5Service h5Service = (H5Service) application.getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
        Bundle bundle = new Bundle();
        bundle.putString("url", urlDemo);
        // The page opens with a fixed appId next to the given url, on top of the current top
        // application.
        bundle.putString("appId", "20000067");
        H5Bundle h5Bundle = new H5Bundle(bundle);
        h5Service.startPage(LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopApplication() , h5Bundle);
    }

    public static void startTinyApp(String appid){
        LauncherApplicationAgent application = LauncherApplicationAgent.getInstance();
        Bundle bundle = new Bundle();
        // The "debug" extra is passed to startApp in the bundle, and the first argument is null.
        bundle.putString("debug", "framework");

        application.getMicroApplicationContext().startApp(null, appid, bundle);
    }
    public static void notifyGoToBackground(){
        // Sends a client event named "gotoBackground" with no extra data; the foreground
        // counterpart below uses a different event name.
        LoggerFactory.getLogContext().notifyClientEvent("gotoBackground", null);
    }

    public static void notifyGoToForeground(){
        LoggerFactory.getLogContext().notifyClientEvent("ClientEvent_GotoForeground", null);
    }
}
