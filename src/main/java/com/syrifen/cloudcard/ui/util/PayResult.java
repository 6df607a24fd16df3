/*
 * Reads the three fields of a payment SDK result map into getters.
 */
package com.syrifen.cloudcard.ui.util;

import java.util.Map;

/**
 * A payment answer from the SDK's map: its resultStatus, result and memo.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * A null map leaves all three fields null, and any missing key likewise gives null.
     */
    public PayResult(Map<String, String> raw) {
        if (raw == null) {
            return;
        }
        resultStatus = raw.get("resultStatus");
        result = raw.get("result");
        memo = raw.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
