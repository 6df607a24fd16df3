package com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb;

import java.util.List;

/**
 * Stand-in for the resources of one kind in a dynamic release request.
 */
public class UnionResourceParam {
    public UnionResourceBizType bizType;
    public List<UnionResourceIdv> resourceIdv;
}
