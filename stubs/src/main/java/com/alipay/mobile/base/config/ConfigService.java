package com.alipay.mobile.base.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.service.ext.ExternalService;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Stand-in for the framework's config service: the keys come from the app's config data file
 * (assets framework/config.json); a user's own keys ("user.&lt;id&gt;") override them after login.
 * Each load tells the app's receivers with the broadcast com.alipay.mobile.client.CONFIG_CHANGE.
 */
public class ConfigService extends ExternalService {
    private static final String TAG = "ConfigService";
    private JSONObject config = new JSONObject();
    private JSONObject userConfig = new JSONObject();

    @Override
    protected void onCreate(Bundle bundle) {
    }

    @Override
    protected void onDestroy(Bundle bundle) {
    }

    public void loadConfig() {
        try (InputStream in = getMicroApplicationContext().getApplicationContext().getAssets().open("framework/config.json")) {
            JSONObject loaded = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            synchronized (this) {
                config = loaded;
            }
            changed();
        } catch (Exception e) {
            Log.w(TAG, "no config data", e);
        }
    }

    private void changed() {
        Context app = getMicroApplicationContext().getApplicationContext();
        app.sendBroadcast(new Intent("com.alipay.mobile.client.CONFIG_CHANGE").setPackage(app.getPackageName()));
    }

    /**
     * The delay is ignored in this stub, which rereads the bundled config file at once, whereas
     * mPaaS's config service fetches its keys from the mPaaS config server.
     */
    public void loadConfigImmediately(long delay) {
        loadConfig();
    }

    public void refreshAfterLogin(String userId) {
        JSONObject user = config.getJSONObject("user." + userId);
        synchronized (this) {
            userConfig = user == null ? new JSONObject() : user;
        }
        changed();
    }

    public synchronized String getConfig(String key) {
        String value = userConfig.getString(key);
        return value != null ? value : config.getString(key);
    }
}
