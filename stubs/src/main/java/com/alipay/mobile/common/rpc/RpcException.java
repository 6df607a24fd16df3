package com.alipay.mobile.common.rpc;

/**
 * Stand-in for the framework's RPC failure, with its code.
 */
public class RpcException extends RuntimeException {
    private final int code;

    public RpcException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return getMessage();
    }
}
