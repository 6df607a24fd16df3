/*
 * Turns a SchemeModule into a platform scheme Uri, choosing a builder by matching its bizType
 * without regard to case. A null module or a null bizType yields null, and so do the web and mspay
 * branches. A webview bizType, or any other value, produces prefix + appId= + appId + &bizType= +
 * bizType + &bizData=, followed by the URI-encoded bizData.
 */
package com.alipay.mobile.scan.scheme;

import android.net.Uri;

import com.alipay.mobile.scan.constant.Constants;

public class SchemeGenerator {

    public static Uri generateScheme(SchemeModule schemeModule) {
        Uri scheme = null;

        if (schemeModule == null || schemeModule.getBizType() == null) {
            return null;
        }

        String bizType = schemeModule.getBizType();

        if (bizType.equalsIgnoreCase(Constants.WEB_VIEW)) {
            scheme = generateWebViewScheme(schemeModule);
        } else if (bizType.equalsIgnoreCase(Constants.METHOD_WEB)) {
            scheme = generateWebScheme();
        } else if (bizType.equalsIgnoreCase(Constants.METHOD_MSPAY)) {
            scheme = generateMspScheme();
        } else {
            scheme = generateNativeScheme(schemeModule);
        }

        return scheme;
    }

    private static Uri generateNativeScheme(SchemeModule schemeModule) {
        // String concatenation turns a null prefix or app id into the text null instead of
        // throwing.
        String nativeSheme = schemeModule.getSchemePrefix() + Constants.APPID_UPPER + schemeModule.getAppId() + Constants.SCHEME_LINKED
                + Constants.BIZ_TYPE + schemeModule.getBizType() + Constants.SCHEME_LINKED + Constants.BIZ_DATA;

        if (schemeModule.getBizData() != null && schemeModule.getBizData().length() > 0) {
            String encodeData = Uri.encode(schemeModule.getBizData());
            nativeSheme += encodeData;
        }

        Uri scheme = Uri.parse(nativeSheme);
        return scheme;
    }

    private static Uri generateWebViewScheme(SchemeModule schemeModule) {
        // Builds the same string as generateNativeScheme; the bizType placed in the URI is the
        // caller's original text, whatever its case.
        String webviewScheme = schemeModule.getSchemePrefix() + Constants.APPID_UPPER + schemeModule.getAppId() + Constants.SCHEME_LINKED
                + Constants.BIZ_TYPE + schemeModule.getBizType() + Constants.SCHEME_LINKED + Constants.BIZ_DATA;

        if (schemeModule.getBizData() != null && schemeModule.getBizData().length() > 0) {
            String encodeData = Uri.encode(schemeModule.getBizData());
            webviewScheme += encodeData;
        }

        Uri scheme = Uri.parse(webviewScheme);
        return scheme;
    }

    private static Uri generateWebScheme() {
        return null;
    }

    private static Uri generateMspScheme() {
        return null;
    }
}
