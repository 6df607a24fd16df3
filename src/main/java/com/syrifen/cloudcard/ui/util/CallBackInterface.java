/*
 * String-in, string-out hook that CallBackUtil stores and invokes.
 */
package com.syrifen.cloudcard.ui.util;

public interface CallBackInterface {

    public String onCallBack(String callbackStr);

}
