package com.alipay.mobileappcommon.biz.rpc.dynamic;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceRequest;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceResult;

/**
 * Stand-in for the dynamic release server's RPC facade.
 */
public interface UnionResourceFacade {
    @OperationType("alipay.client.getUnionResource.pb")
    UnionResourceResult getUnionResource(UnionResourceRequest request);
}
