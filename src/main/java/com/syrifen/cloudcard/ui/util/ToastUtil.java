/*
 * Keeps one shared Toast so that repeated messages reuse it. The first getInstance call creates it
 * from the given context, and later calls only replace its text rather than making a new toast
 * each time. showError maps error code strings to user messages.
 */
package com.syrifen.cloudcard.ui.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static final ToastUtil single = new ToastUtil();
    private Toast toast = null;

    public static ToastUtil getInstance(Context context,String msg) {
        if (single.toast == null)
            single.toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        else {
            single.toast.setText(msg);
        }
        return single;
    }


    public void showToast() {
        // getInstance must have run once first, since until then toast is null.
        toast.show();
    }

    public void showToast(String msg){
        toast.setText(msg);
        toast.show();
    }


    public static String showError(String result) {
        // Unknown codes yield 未知错误, and SMS_AUTH_CODE_ERR returns the code itself.
        String msg = "未知错误";

            if (result.equals("PARAM_ERR")) {
                msg = "参数错误！";

            } else if (result.equals("TIMEOUT_ERR")) {
                msg = "请求超时！";

            } else if (result.equals("CONNECT_ERROR")) {
                msg = "连接错误！";

            } else if (result.equals("NO_DATA")) {
                msg = "没有数据！";

            } else if (result.equals("INTER_ERR")) {
                msg = "网络错误！";

            } else if (result.equals("RESPONSE_UNSUCCESSFUL")) {
                msg = "返回不成功！";

            } else if (result.equals("SMS_AUTH_CODE_ERR")) {   //短信验证码错误
                msg = "SMS_AUTH_CODE_ERR";

            }

            return msg;
    }

}
