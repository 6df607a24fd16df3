package com.mpaas.tinyapi;

/**
 * The kinds of request a mini-app page makes of the app.
 */
public enum RequestType {
    CHOOSE_CITY
}
