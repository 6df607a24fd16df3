/*
 * Callbacks for an HTTP request: start, a next result, and an error, each receiving an int code.
 */
package com.syrifen.cloudcard.api;

public interface HttpCallBack {
    void onNext(int result, Object reqCode);

    void onError(int result, Throwable e);

    Object onStart(int result);
}
