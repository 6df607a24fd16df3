package com.mpaas.tinyapi;

import android.content.Context;

/**
 * Carries out requests of one type; the answer goes back to the request's listener.
 */
public abstract class RequestProcessor {
    public abstract boolean process(Context context, RequestEntity entity);

    protected boolean sendResponse(ResponseModel response) {
        return RequestEntity.answer(response);
    }
}
