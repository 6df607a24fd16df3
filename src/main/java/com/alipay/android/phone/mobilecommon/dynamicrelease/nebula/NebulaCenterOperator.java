/*
 * Queries the union-resource RPC for H5 (Nebula) resources. Callers pass a map from app id to
 * current version and get back the server's UnionResourceResult, or null on any failure.
 * rpcRequest fills in missing arguments: runtime info from the log context, an empty map, and a
 * factory from getDefaultRpcFactory. It then builds a request describing the device and build,
 * wraps the map as a single NEBULA parameter and calls the facade through a background RPC proxy.
 * The default factory ties together NebulaRpcConfig, its NebulaTransport and
 * ServerTimeHeaderListener, all of which read this operator's context field. Each outcome is
 * reported to DynamicReleaseBehaveLogger as Start|Success or Start|Fail.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.nebula;

import android.content.Context;

import com.alipay.android.phone.mobilecommon.dynamicrelease.DynamicReleaseBehaveLogger;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.CpuInstructionUtil;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.RuntimeInfo;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.VmTypeUtil;
import com.alipay.mobile.common.info.DeviceInfo;
import com.alipay.mobile.common.logging.api.LogContext;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.rpc.Config;
import com.alipay.mobile.common.rpc.RpcFactory;
import com.alipay.mobileappcommon.biz.rpc.dynamic.UnionResourceFacade;
import com.alipay.mobileappcommon.biz.rpc.dynamic.WireLiteWrapper;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionPlatformType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceBizType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceIdv;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceParam;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceRequest;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NebulaCenterOperator{

    /**
     * Package-visible so that the config and header listener in this package can read it; it is
     * set only in the constructor.
     */
    Context context;

    public NebulaCenterOperator(Context context){
        this.context = context;
    }

    /**
     * 返回一个缺省的RpcFactory
     */
    public RpcFactory getDefaultRpcFactory(){
        // Each call builds a new config (with its own HttpManager), factory and header listener. A
        // factory passed into rpcRequest avoids this.
        Config config = new NebulaRpcConfig(this);
        RpcFactory rpcFactory = new RpcFactory(config);
        rpcFactory.addRpcHeaderListener(new ServerTimeHeaderListener(this));
        rpcFactory.setContext(this.context);
        return rpcFactory;
    }

    /**
     * 查询h5相关资源列表
     */
    public UnionResourceResult rpcRequest(Map<String, String> types) {
        // Passes null runtime info and a null factory, so rpcRequest fills in both.
        return rpcRequest(null, null, types);
    }

    /**
     * 查询的资源分组列表
     *
     * @param runtimeInfo 当前的一些运行时参数，如ProductId base缺省产品id
     * @param types       应用id到版本号的映射
     */
    public UnionResourceResult rpcRequest(RuntimeInfo runtimeInfo,
                                               RpcFactory rpcFactory, Map<String, String> types) {
        if (runtimeInfo == null) {
            LogContext logContext = LoggerFactory.getLogContext();
            // User id, product id, product version and channel come from the current log context.
            // The fifth argument is left null.
            runtimeInfo = new RuntimeInfo(
                    logContext.getUserId(), //
                    logContext.getProductId(), //
                    logContext.getProductVersion(), //
                    logContext.getChannelId(), null);
        }
        LoggerFactory.getTraceLogger().debug("DynamicRelease",
                "DynamicReleaseCenterOperator.rpcRequest(runtimeInfo=" + runtimeInfo + ", types=" + types);
        // A null map becomes empty, so the request still carries one NEBULA parameter with no
        // resource ids.
        if (types == null) {
            types = new HashMap<String, String>();
        }
        if (rpcFactory == null) {
            rpcFactory = getDefaultRpcFactory();
        }

        UnionResourceRequest request = new UnionResourceRequest();
        request.platform = UnionPlatformType.android;
        request.productId = runtimeInfo.getProductId();
        request.productVersion = runtimeInfo.getProductVersion();
        // Unlike the product fields, the release code is always taken from the log context, even
        // when runtimeInfo is supplied.
        request.releaseVersion = LoggerFactory.getLogContext().getReleaseCode();
        request.utdid = DeviceInfo.createInstance(context).getmDid();
        request.clientId = DeviceInfo.createInstance(context).getClientId();
        request.phoneBrand = android.os.Build.BRAND;
        request.phoneModel = android.os.Build.MODEL;
        request.vmType = WireLiteWrapper.toUnionAndroidVmType(VmTypeUtil.getVmType());
        request.channel = runtimeInfo.getChannel();
        // The SDK level is sent as a decimal string; for example, SDK_INT 28 becomes "28".
        request.apiLevel = "" + android.os.Build.VERSION.SDK_INT;
        request.netType = DeviceInfo.createInstance(context).getAccessPoint();
        request.uid = runtimeInfo.getUserId();
        request.cpuInstructionList = CpuInstructionUtil.getCpuInstructionList();
        request.manufacturer = android.os.Build.MANUFACTURER;
        request.extraInfo = runtimeInfo.getExtraInfo();
        request.resourceParam = getH5ResourceParams(types);
        // osVersion is filled last, inside its own try. If reading it fails, the field stays unset
        // and the request is still sent.
        try {
            request.osVersion = android.os.Build.VERSION.RELEASE;
        } catch (Throwable thr) {
            LoggerFactory.getTraceLogger().error("DynamicRelease", thr);
        }
        LoggerFactory.getTraceLogger().warn("DynamicRelease", "rpc request: " + request);
        try {
            UnionResourceFacade facade = rpcFactory.getBgRpcProxy(UnionResourceFacade.class);
            UnionResourceResult result = facade.getUnionResource(request);
            LoggerFactory.getTraceLogger().warn("DynamicRelease", "rpc result: " + result);
            // A null result, success=false and a thrown error all log Start|Fail and fall through
            // to return null. Callers therefore cannot tell these cases apart; only a successful
            // result is returned.
            if (result == null) {
                IllegalStateException thr = new IllegalStateException("result == null");
                DynamicReleaseBehaveLogger.writeRPCLog("Start|Fail", thr);
            } else {
                if (result.success) {
                    DynamicReleaseBehaveLogger.writeRPCLog("Start|Success", null);
                    return result;
                } else {
                    IllegalStateException thr = new IllegalStateException("result.success=false");
                    DynamicReleaseBehaveLogger.writeRPCLog("Start|Fail", thr);
                }
            }
        } catch (Throwable thr) {
            DynamicReleaseBehaveLogger.writeRPCLog("Start|Fail", thr);
            LoggerFactory.getTraceLogger().error("DynamicRelease", thr);
        }
        return null;
    }

    /**
     * Always returns a one-element list holding a single NEBULA parameter, whose resourceIdv has
     * one entry per map pair. For example, {"appA"->"1.2.0", "appB"->"3.0"} gives one parameter
     * with two entries, and a null or empty map gives one parameter with an empty entry list.
     */
    protected List<UnionResourceParam> getH5ResourceParams(Map<String, String> types) {
        if (types == null || types.size() == 0) {
            types = new HashMap<String, String>();
        }
        List<UnionResourceParam> resourceParams = new ArrayList<UnionResourceParam>();
        UnionResourceParam resourceParam = new UnionResourceParam();
        resourceParam.bizType = UnionResourceBizType.NEBULA;
        List<UnionResourceIdv> resourceIdvs = new ArrayList<UnionResourceIdv>();
        // The list is attached before it is filled, so entries added in the loop below end up in
        // the parameter.
        resourceParam.resourceIdv = resourceIdvs;
        resourceParams.add(resourceParam);
        // Entry order follows the map's iteration order, which is unspecified for a HashMap.
        for (Map.Entry<String, String> entry : types.entrySet()) {
            LoggerFactory.getTraceLogger().info("DynamicRelease", "appid:" + entry.getKey() + " ,appversion:" + entry.getValue());
            UnionResourceIdv idv = new UnionResourceIdv();
            idv.resId = entry.getKey();
            idv.resVersion = entry.getValue();
            resourceIdvs.add(idv);
        }
        return resourceParams;
    }

}
