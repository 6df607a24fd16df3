/*
 * Supplies the RPC settings for NebulaCenterOperator's default factory: gateway URL and app key
 * from mPaaS configuration, compression on, and no extra request headers or response-header
 * handling. It owns one HttpManager built from the operator's context. Every NebulaTransport it
 * hands out sends through that same manager.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.nebula;

import com.alipay.android.phone.mobilecommon.dynamicrelease.config.MpaasConfig;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.rpc.Config;
import com.alipay.mobile.common.transport.Transport;
import com.alipay.mobile.common.transport.http.HttpManager;
import com.alipay.mobile.common.transport.http.HttpUrlHeader;
import com.alipay.mobile.common.transport.http.HttpUrlRequest;
import com.alipay.mobile.common.transport.utils.ReadSettingServerUrl;

final class NebulaRpcConfig implements Config {
    final NebulaCenterOperator operator;
    /**
     * Created once per config and shared by every transport from getTransport.
     */
    final HttpManager httpManager;
    NebulaRpcConfig(NebulaCenterOperator operator){
        this.operator = operator;
        httpManager = new HttpManager(this.operator.context);
    }

    /**
     * 网关地址：优先使用mPaaS配置，没有时读取设置中的网关地址
     */
    @Override
    public final String getUrl() {
        String mpaas_url = MpaasConfig.getGatewayUrl(operator.context);
        LoggerFactory.getTraceLogger().debug("DynamicRelease", "mpaas_url = " + mpaas_url);
        // Only null triggers the fallback; an empty string from mPaaS would be returned as the
        // URL.
        if (mpaas_url == null) {
            return ReadSettingServerUrl.getInstance().getGWFURL(operator.context);
        }
        return mpaas_url;
    }

    @Override
    public final Transport getTransport() {
        // A new transport on each call, but all of them send through the same httpManager.
        return new NebulaTransport(this);
    }

    /**
     * No extra headers are added to outgoing requests.
     */
    @Override
    public final void addExtHeaders(HttpUrlRequest httpUrlRequest) {

    }

    @Override
    public final void giveResponseHeader(String operationType, HttpUrlHeader httpUrlHeader) {

    }

    @Override
    public final boolean isCompress() {
        return true;
    }

    @Override
    public final String getAppKey() {
        return MpaasConfig.getAppKey(operator.context);
    }

}
