package com.mpaas.tinyapi;

/**
 * A request's answer, naming the request it answers.
 */
public abstract class ResponseModel {
    public final String serviceId;

    protected ResponseModel(String serviceId) {
        this.serviceId = serviceId;
    }
}
