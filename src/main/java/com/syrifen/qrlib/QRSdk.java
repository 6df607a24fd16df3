package com.syrifen.qrlib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The QR code SDK's shared card state: "cardId" and "balance" of the current card.
 */
public class QRSdk {
    private static final Map<String, Object> MAP = new ConcurrentHashMap<>();

    public static Map<String, Object> getMap() {
        return MAP;
    }
}
