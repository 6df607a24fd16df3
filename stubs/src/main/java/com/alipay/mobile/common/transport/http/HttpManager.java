package com.alipay.mobile.common.transport.http;

import android.content.Context;

import com.alipay.mobile.common.transport.Request;
import com.alipay.mobile.common.transport.Response;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Stand-in for the framework network layer's HTTP client of the mPaaS gateway: the gateway can't
 * be had, so each request's future fails.
 */
public class HttpManager {
    public HttpManager(Context context) {
    }

    public Future<Response> execute(Request request) {
        FutureTask<Response> task = new FutureTask<>(new Callable<Response>() {
            public Response call() throws IOException {
                throw new IOException("no mPaaS gateway");
            }
        });
        task.run();
        return task;
    }
}
