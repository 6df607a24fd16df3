package com.alipay.android.phone.inside.api.model.basemodel;

/**
 * Stand-in for the Alipay "inside" service's request model: the action it asks for.
 */
public abstract class BaseModel {
    private final String action;

    protected BaseModel(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
