/*
 * Runs an HttpCallBack request through a jdeferred DeferredManager. onStart produces the result,
 * and the promise then routes it to onNext or routes the failure to onError. Each call is tagged
 * with the same what code, so one callback can serve several requests. The class itself is a
 * stateless, lazily created singleton.
 */
package com.syrifen.cloudcard.ui.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.syrifen.cloudcard.api.HttpCallBack;

import java.util.concurrent.Callable;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class AddRequestUtil {

    /**
     * volatile so that the double-checked read in getInstance never sees a partly built instance.
     */
    private static volatile AddRequestUtil instance;

    private AddRequestUtil() {
    }

    public static AddRequestUtil getInstance() {
        // if already inited, no need to get lock everytime
        if (instance == null) {
            synchronized (AddRequestUtil.class) {
                if (instance == null) {
                    instance = new AddRequestUtil();
                }
            }
        }
        return instance;
    }

    public <T> void addRequest(DeferredManager dm, final int what, final HttpCallBack callBack) {
        dm.when(new Callable<T>() {
            @Override
            public T call() throws Exception {
                Log.i("start==","==");
                // The cast is unchecked, so T is only as right as the caller's choice; a mismatch
                // shows up as ClassCastException where onNext uses the result.
                return (T) callBack.onStart(what);
            }
        }).done(new DoneCallback<T>() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onDone(T result) {
                callBack.onNext(what, result);
            }
        }).fail(new FailCallback<Throwable>() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onFail(Throwable result) {
                callBack.onError(what, result);
            }
        });
    }
}
