/*
 * Wraps the RPC proxy for MobileService. create() finds the framework's RpcService and asks it for
 * a MobileService proxy. Every interface method here forwards its arguments to that proxy and
 * returns the proxy's result unchanged. Because the class implements MobileService itself, callers
 * such as LoginLogoutPush can use it wherever the interface is expected. create() needs the
 * launcher's micro-application context to be available.
 */
package com.syrifen.cloudcard.api.mpaas;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.RpcService;

public class LoginLogoutPushApi implements MobileService {

    public static LoginLogoutPushApi create() {
        RpcService rpcService = (RpcService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(RpcService.class.getName());
        MobileService mobileService = rpcService.getRpcProxy(MobileService.class);
        return new LoginLogoutPushApi(mobileService);
    }

    /**
     * Private, so the proxy can only come from create().
     */
    private LoginLogoutPushApi(MobileService mobileService) {

        mServiceImpl = mobileService;
    }

    @Override
    public String login(String appid, String workspaceId, String username, String deviceId) {
        return mServiceImpl.login(appid, workspaceId, username, deviceId);
    }

    @Override
    public void logout(String appid, String workspaceId, String username) {
        mServiceImpl.logout(appid, workspaceId, username);
    }

    @Override
    public String[] members(String appid, String workspaceId) {
        return mServiceImpl.members(appid, workspaceId);
    }

    @Override
    public Boolean sendMessage(String appid, String workspaceId, String toUsername, String content) {
        return mServiceImpl.sendMessage(appid, workspaceId, toUsername, content);
    }

    @Override
    public String rpcTest(JSONObject jsonObject) {
        return mServiceImpl.rpcTest(jsonObject);
    }

    private final MobileService mServiceImpl;

}
