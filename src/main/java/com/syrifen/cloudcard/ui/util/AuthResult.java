package com.syrifen.cloudcard.ui.util;

import android.text.TextUtils;

import java.util.Map;

/**
 * A sign-in answer: its resultStatus and memo, and from its result the auth_code, result_code
 * and alipay_open_id, unquoted when asked.
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;
    private String alipayOpenId;

    public AuthResult(Map<String, String> raw, boolean removeBrackets) {
        if (raw == null) {
            return;
        }
        resultStatus = raw.get("resultStatus");
        result = raw.get("result");
        memo = raw.get("memo");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String value : result.split("&")) {
            int eq = value.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = value.substring(0, eq);
            String v = removeBrackets ? value.substring(eq + 1).replace("\"", "") : value.substring(eq + 1);
            if ("alipay_open_id".equals(key)) {
                alipayOpenId = v;
            } else if ("auth_code".equals(key)) {
                authCode = v;
            } else if ("result_code".equals(key)) {
                resultCode = v;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getAlipayOpenId() {
        return alipayOpenId;
    }
}
