/*
 * Off the main thread, startAction answers a BusGenModel with code bus_gen_code_9004 and a null
 * result; preLoadService does nothing.
 */
package com.alipay.android.phone.inside.service;

import android.content.Context;
import android.os.Looper;

import com.alipay.android.phone.inside.api.model.basemodel.BaseModel;
import com.alipay.android.phone.inside.api.result.OperationResult;

/**
 * Stand-in for the Alipay "inside" bus-code service, a payment service that can't be had: it
 * refuses every action with "Alipay not installed" (code 9004).
 */
public class InsideOperationService {
    public static final String NOT_INSTALLED = "9004";
    private static final InsideOperationService INSTANCE = new InsideOperationService();

    public static InsideOperationService getInstance() {
        return INSTANCE;
    }

    public void preLoadService(Context context, boolean preloadAlipay, boolean preloadBus) {
    }

    public OperationResult startAction(Context context, BaseModel model) throws RunInMainThreadException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RunInMainThreadException();
        }
        return new OperationResult(model.getAction() + "_" + NOT_INSTALLED, "Alipay is not installed", null, model.getAction());
    }

    public static class RunInMainThreadException extends Exception {
        public RunInMainThreadException() {
            super("inside actions can't run on the main thread");
        }
    }
}
