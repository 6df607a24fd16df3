/*
 * Supplies account, token, city and card values through getters, with a per-country uid lookup.
 */
package com.syrifen.qrcode.api;

public interface Auth {

    String getUid();

    String getUid(String country);

    String getAuthToken();

    String getCityCode();

    String getCardType();

    String getCardDetailUrl();

    String getAuthInfo();
}
