package com.alipay.mobile.framework.service;

import com.alipay.mobile.common.lbs.LBSLocationRequest;
import com.alipay.mobile.framework.service.ext.ExternalService;

/**
 * Stand-in for the framework's LBS service interface: one location for a request.
 */
public abstract class LBSLocationManagerService extends ExternalService {
    public abstract void locationWithRequest(LBSLocationRequest request, OnLBSLocationListener listener);
}
