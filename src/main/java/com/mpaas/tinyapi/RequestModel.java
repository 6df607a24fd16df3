package com.mpaas.tinyapi;

/**
 * A request's parameters, of its type.
 */
public abstract class RequestModel {
    private final RequestType type;

    protected RequestModel(RequestType type) {
        this.type = type;
    }

    public RequestType getType() {
        return type;
    }
}
