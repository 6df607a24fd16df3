package com.alipay.android.phone.inside.api.model.basemodel;

/**
 * Stand-in for the Alipay "inside" status check request.
 */
public class CheckAlipayStatusModel extends BaseModel {
    public CheckAlipayStatusModel() {
        super("alipay_status");
    }
}
