/*
 * Listens for the client's config-change broadcast. Off the main thread, it copies two hot-patch
 * settings from the framework's config service into the private "DynamicRelease"
 * SharedPreferences. The config service is reached entirely by reflection: launcher agent, then
 * micro-application context, then findServiceByInterface. syncHotpatchConfig reads
 * hotpatch_isforce and then hotpatch_clean_pattern, and writes each one only when the remote value
 * is non-empty and differs from the stored one. A changed clean pattern is also handed to
 * AlipayAndfixManager at once. Every failure is logged as a warning and otherwise ignored.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.hotpatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alipay.euler.andfix.AlipayAndfixManager;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.quinox.asynctask.AsyncTaskExecutor;
import com.alipay.mobile.quinox.utils.ReflectUtil;

import java.lang.reflect.Method;

public class RealTimeReceiver extends BroadcastReceiver {
    public static final String ACTION_CONFIG_CHANGED = "com.alipay.mobile.client.CONFIG_CHANGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LoggerFactory.getTraceLogger().info("DynamicRelease", "hotpatch.RealTimeReceiver.onReceive() action=" + action);
        // Other actions are logged above and then dropped.
        if (ACTION_CONFIG_CHANGED.equals(action)) {
            // The reflective lookups and preference reads run on the async executor rather than in
            // onReceive, which runs on the main thread.
            AsyncTaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    syncHotpatchConfig();
                }
            }, "hotpatch.RealTimeReceiver.syncDynamicReleaseConfig");
        }
    }

    /**
     * Public and static, so it can also be called directly without a broadcast.
     */
    public static void syncHotpatchConfig() {
        try {
            Object launcherApplicationAgent = ReflectUtil.invokeMethod("com.alipay.mobile.framework.LauncherApplicationAgent", "getInstance");
            Object microApplicationContext = ReflectUtil.invokeMethod(launcherApplicationAgent, "getMicroApplicationContext");
            Object configService = ReflectUtil.invokeMethod(microApplicationContext, "findServiceByInterface", new Class[]{String.class}, new String[]{"com.alipay.mobile.base.config.ConfigService"});
            // The service may not be registered yet; in that case nothing is synced.
            if (configService == null) {
                LoggerFactory.getTraceLogger().debug("DynamicRelease", "syncDynamicReleaseConfig configService = null");
                return;
            }
            Method getConfigMethod = configService.getClass().getMethod("getConfig", String.class);
            getConfigMethod.setAccessible(true);

            Context context = (Context) ReflectUtil.invokeMethod(microApplicationContext, "getApplicationContext");
            SharedPreferences sp = context.getSharedPreferences("DynamicRelease", Context.MODE_PRIVATE);
            // One editor is shared by both syncs, and each one applies its own change separately.
            SharedPreferences.Editor editor = sp.edit();
            // Both calls sit in one try, so if syncIsForce2 throws, syncCleanPattern is skipped
            // for this broadcast.
            try {
                syncIsForce2(configService, sp, editor, getConfigMethod);
                syncCleanPattern(configService, sp, editor, getConfigMethod);
            } catch (Throwable thr) {
                LoggerFactory.getTraceLogger().warn("DynamicRelease", thr);
            }
        } catch (Throwable thr) {
            LoggerFactory.getTraceLogger().warn("DynamicRelease", thr);
        }
    }

    private static void syncIsForce2(Object configService, SharedPreferences sp, SharedPreferences.Editor editor, Method getConfigMethod) throws Throwable {
        String strIsForce = (String) getConfigMethod.invoke(configService, "hotpatch_isforce");
        LoggerFactory.getTraceLogger().debug("DynamicRelease", "syncIsForce(newIsForce=" + strIsForce + ")");
        if (!TextUtils.isEmpty(strIsForce)) {
            // The default is true when nothing is stored. So on a first sync a remote "true"
            // writes nothing, while a remote "false" is stored.
            boolean oldIsForce = sp.getBoolean("hotpatch_isforce", true);
            LoggerFactory.getTraceLogger().debug("DynamicRelease", "syncIsForce(oldIsForce=" + oldIsForce + ")");
            // parseBoolean ignores case and returns false for anything other than "true". For
            // example, "TRUE" gives true, while "1" or "yes" gives false.
            boolean newIsForce = Boolean.parseBoolean(strIsForce);
            if (newIsForce != oldIsForce) {
                editor.putBoolean("hotpatch_isforce", newIsForce).apply();
            }
        }
    }

    private static void syncCleanPattern(Object configService, SharedPreferences sp, SharedPreferences.Editor editor, Method getConfigMethod) throws Throwable {
        String newPattern = (String) getConfigMethod.invoke(configService, "hotpatch_clean_pattern");
        LoggerFactory.getTraceLogger().debug("DynamicRelease", "syncPattern(newPattern=" + newPattern + ")");
        if (!TextUtils.isEmpty(newPattern)) {
            String oldPattern = sp.getString("hotpatch_clean_pattern", null);
            LoggerFactory.getTraceLogger().debug("DynamicRelease", "syncPattern(oldPattern=" + oldPattern + ")");
            // TextUtils.equals treats a stored null as unequal to any non-empty string, so the
            // first non-empty pattern is always stored and applied.
            if (!TextUtils.equals(newPattern, oldPattern)) {
                editor.putString("hotpatch_clean_pattern", newPattern).apply();
                // Called only on change, so repeated broadcasts with the same pattern do not
                // re-apply it.
                AlipayAndfixManager.getInstance().setCleanPatchPattern(newPattern);
            }
        }
    }
}
