package com.alipay.mobile.nebula.process;

import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

/**
 * Stand-in for the H5 container's main-process server that the tiny processes call.
 */
public interface H5IpcServer {
    String getNick();

    String getUserAvatar();

    boolean isLogin();

    String getUserId();

    String getLoginId();

    String getExtern_token();

    boolean getBooleanConfig(String configName, boolean defaultValue);

    String decodeToPath(String localId);

    String getVideoPathById(String id);

    String getAudioPathById(String id);

    String encodeToLocalId(String path);

    int process(Uri uri);

    int process(H5IpcSchemeModel model);

    void startApp(String sourceAppId, String targetAppId, Bundle params);

    boolean containDevAppId(String appId);

    void removeDevApp(String appId);

    String getDevNbsv(String appId);

    String removeApiPermission(String appId, String version);

    String removeAppConfigByte(String appId, String version);

    String getPreferVersion(String appId);

    boolean containPreferAppId(String appId);

    void killTinyOpenMainUrl(String appId, String url);

    boolean hasAccessToDebug(String url);

    void downloadApp(String fileName, String url, String appId);

    boolean isDownloading(String downloadUrl);

    String getStringConfig(String configName, String defaultValue);

    void setStringConfig(String configName, String value);

    String getConfig(String key);

    Map<String, String> getTinyProcessUseConfigList();

    String syncScanBitmapFromPath(String inFilePath);

    boolean enableUCCorePreheadInit();
}
