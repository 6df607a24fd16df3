package com.alipay.mobile.h5container.service;

import android.os.Bundle;

import com.alipay.mobile.framework.service.ext.ExternalService;

/**
 * Stand-in for the H5 container's lite-process event service: the start params of the lite process.
 */
public abstract class H5EventHandlerService extends ExternalService {
    public abstract Bundle getStartParams();
}
