/*
 * Lazily created holder for one CallBackInterface, kept in a static field that every instance
 * shares; doCallBackMethod forwards the argument to it and returns its reply.
 */
package com.syrifen.cloudcard.ui.util;

public class CallBackUtil {

    public static CallBackUtil single = null;
    public static  CallBackInterface callBackInterface;

    public static synchronized CallBackUtil getInstance() {
        if (single == null) {
            single = new CallBackUtil();
        }
        return single;
    }

    public void setCallBack(CallBackInterface callBack) {
        this.callBackInterface = callBack;
    }

    /**
     * setCallBack must run first; with no hook set this throws NullPointerException.
     */
    public String doCallBackMethod(String arg)
    {
        String result = callBackInterface.onCallBack(arg);
        return  result;
    }
}
