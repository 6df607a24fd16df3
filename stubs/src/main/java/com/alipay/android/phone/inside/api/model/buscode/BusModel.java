/*
 * Holds the user id, token and card type, each null until set, beside the action that each
 * subclass's constructor fixes.
 */
package com.alipay.android.phone.inside.api.model.buscode;

import com.alipay.android.phone.inside.api.model.basemodel.BaseModel;

/**
 * Stand-in for the Alipay "inside" bus-code requests: the user, token and card type they carry.
 */
public abstract class BusModel extends BaseModel {
    private String alipayUserId;
    private String authToken;
    private String cardType;

    protected BusModel(String action) {
        super(action);
    }

    public String getAlipayUserId() {
        return alipayUserId;
    }

    public void setAlipayUserId(String alipayUserId) {
        this.alipayUserId = alipayUserId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
