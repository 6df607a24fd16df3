package com.alipay.edge;

import com.alipay.mobile.framework.service.ext.ExternalService;

import java.util.Map;

/**
 * Stand-in for the device risk service: it checks content for risk.
 */
public abstract class EdgeRiskService extends ExternalService {
    public abstract String getRiskResult(String ua, Map<String, String> params, int timeout);
}
