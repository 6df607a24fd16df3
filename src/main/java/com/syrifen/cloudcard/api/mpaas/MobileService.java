/*
 * Declares the remote calls for push login, logout, member listing, messaging and a test call.
 * Each method's OperationType names the server operation that an RPC proxy built from this
 * interface invokes.
 */
package com.syrifen.cloudcard.api.mpaas;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.service.annotation.OperationType;

public interface MobileService {

    @OperationType("mpaas.ms.login")
    public String login(String appid, String workspaceId, String username, String deviceId);

    @OperationType("mpaas.ms.logout")
    public void logout(String appid, String workspaceId, String username);

    @OperationType("mpaas.ms.members")
    public String[] members(String appid, String workspaceId);

    @OperationType("mpaas.ms.send")
    public Boolean sendMessage(String appid, String workspaceId, String toUsername, String content);

    @OperationType("com.mpaas.hackernews.comment.get4")
    public String rpcTest(JSONObject jsonObject);

}
