/*
 * Holds the generic backend reply. data is typed Object, so fastjson fills it with whatever
 * structure the endpoint's JSON holds.
 */
package com.syrifen.cloudcard.biz.rest.json;

/**
 * The backend's reply: a code, a message and the data.
 */
public class ServiceRespond {
    public String code;
    public String msg;
    public Object data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints all three fields, with data in its own toString form.
        return "ServiceRespond{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
