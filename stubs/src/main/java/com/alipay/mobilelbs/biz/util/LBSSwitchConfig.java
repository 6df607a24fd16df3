package com.alipay.mobilelbs.biz.util;

import android.text.TextUtils;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.util.Arrays;

/**
 * Stand-in for the LBS SDK's switches: each is read from the framework's config service under
 * the switch's name; a biz type list is comma-separated, and the non-business location param is
 * "initial delay,least gap,period" in milliseconds. A missing switch is off.
 */
public class LBSSwitchConfig {
    private static String config(String key) {
        ConfigService config = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(ConfigService.class.getName());
        return config == null ? null : config.getConfig(key);
    }

    private static boolean listed(String key, String bizType) {
        String list = config(key);
        return !TextUtils.isEmpty(list) && bizType != null && Arrays.asList(list.split(",")).contains(bizType);
    }

    public static boolean isCONFIG_KEY_CACHETIME_BIZTYPE_WHITELIST(String bizType) {
        return listed("CONFIG_KEY_CACHETIME_BIZTYPE_WHITELIST", bizType);
    }

    public static boolean isCONFIG_KEY_TIMEOUT_BIZTYPE_WHITELIST(String bizType) {
        return listed("CONFIG_KEY_TIMEOUT_BIZTYPE_WHITELIST", bizType);
    }

    public static boolean isCONFIG_KEY_REQUEST_RULE_VERIFY_KEY(String bizType) {
        return listed("CONFIG_KEY_REQUEST_RULE_VERIFY_KEY", bizType);
    }

    public static boolean isEncryptLocationClose() {
        return "1".equals(config("CONFIG_KEY_ENCRYPT_LOCATION_CLOSE"));
    }

    public static long[] getNonBusinessParamFromConfig(String key) {
        long[] value = new long[3];
        String text = config(key);
        if (!TextUtils.isEmpty(text)) {
            String[] parts = text.split(",");
            for (int i = 0; i < value.length && i < parts.length; i++) {
                value[i] = Long.parseLong(parts[i].trim());
            }
        }
        return value;
    }
}
