/*
 * Handles the H5 bridge actions "tradePay" and "pay". For payChannel "alipay" it runs the Alipay
 * PayTask with the page's order string through a DeferredManager, maps the returned resultStatus
 * to a small integer code and sends that code back as a bridge result. PayResult parses the raw
 * semicolon-separated string that PayTask returns. Any other payChannel, including a missing one,
 * gets an immediate failure result.
 */
package com.syrifen.cloudcard.JsApiPlugin;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.sdk.app.PayTask;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.api.mpaas.TrackApi;
import com.syrifen.cloudcard.ui.util.MyDeferredManager;

import java.util.concurrent.Callable;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class TradePay extends H5SimplePlugin {
    public static final String TAG = "TradePay";
    public static final String TradePay = "tradePay";
    public static final String Pay = "pay";

    /**
     * Shared manager that runs the payment callable and delivers its done and fail callbacks.
     */
    protected DeferredManager dm = MyDeferredManager.getInstance(1);

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction(TradePay);
        filter.addAction(Pay);
    }

    @Override
    public boolean handleEvent(H5Event event, final H5BridgeContext context) {
        Log.d(TAG, "handleEvent");
        // Stays false only for actions other than tradePay and pay; both of those always end with
        // a bridge result and a return of true.
        boolean retValue = false;
        if (TradePay.equals(event.getAction()) || Pay.equals(event.getAction())) {
            final String payChannel = H5Utils.getString(event.getParam(), ("payChannel"));
            Log.i(TAG, TradePay + " " + event.getParam().toJSONString());
            if ("alipay".equals(payChannel)) {
                final String urlParams = H5Utils.getString(event.getParam(), ("urlParams"));
                Log.i(TAG, "pay " + " " + payChannel + " " + urlParams);
                final Activity activity = event.getActivity();
                // The page gets its result from the done or fail callback, not from this method's
                // return value.
                dm.when(new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        PayTask alipay = new PayTask(activity);
                        String result = alipay.pay(urlParams, true);
                        PayResult payResult = new PayResult(result);
                        Log.i(TAG, "pay result " + result);
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        int ret = 0;
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                            ret = 0;
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                            ret = 2;
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            // 该笔订单用户取消。
                            ret = 3;
                        } else {
                            // 其他原因该笔订单支付失败
                            ret = 1;
                        }
                        return ret;
                    }
                }).done(new DoneCallback<Integer>() {
                    @Override
                    public void onDone(Integer result) {
                        Log.i(TAG, "TradePay onDone " + result);
                        com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
                        param.put("payResult", result);
                        // Every completed PayTask reports success true, and the outcome is carried
                        // only in payResult; a cancel, for example, arrives as payResult 3 with
                        // success true.
                        param.put("errorMsg", "success");
                        param.put("success", true);
                        context.sendBridgeResult(param);
                    }
                }).fail(new FailCallback<Throwable>() {
                    @Override
                    public void onFail(Throwable result) {
                        // Reached when the callable throws, for example while PayTask runs or
                        // while the result is parsed; no payResult is sent in that case.
                        Log.e(TAG, result);

                        com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
                        param.put("errorMsg", "Fail Throwable " + result.getLocalizedMessage());
                        param.put("success", false);
                        context.sendBridgeResult(param);
                    }
                });
                // Recorded as soon as the payment is scheduled, before its outcome is known.
                TrackApi.notifyJsApiEvent(event.getAction(), "Success");
                retValue = true;
            } else if ("wechatOpenPay".equals(payChannel)) {
            }
            // Example: payChannel "wechatOpenPay" falls into the empty branch above and leaves
            // retValue false, so the page gets "No payChannel wechatOpenPay" with success false.
            if (!retValue) {
                com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
                param.put("errorMsg", "No payChannel " + payChannel);
                param.put("success", false);
                context.sendBridgeResult(param);
                TrackApi.notifyJsApiEvent(event.getAction(), "Fail");
                retValue = true;
            }
        }
        return retValue;
    }

    /**
     * 支付宝支付业务返回码
     */
    public static class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        /**
         * The raw text is split on ";" into key={value} parts, such as
         * "resultStatus={9000};memo={};result={}". Each field is set from a part whose start
         * matches its key. An empty or null string leaves all three fields null.
         */
        PayResult(String rawResult) {

            if (TextUtils.isEmpty(rawResult)) {
                return;
            }

            String[] resultParams = rawResult.split(";");
            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = gatValue(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    result = gatValue(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = gatValue(resultParam, "memo");
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }

        /**
         * Returns the text after "key={" up to the last "}". For "memo={ok}" the prefix has length
         * 6 at index 0, so substring(6, 8) yields "ok".
         */
        private String gatValue(String content, String key) {
            String prefix = key + "={";
            return content.substring(content.indexOf(prefix) + prefix.length(),
                    content.lastIndexOf("}"));
        }

        /**
         * @return the resultStatus
         */
        public String getResultStatus() {
            return resultStatus;
        }

        /**
         * @return the memo
         */
        public String getMemo() {
            return memo;
        }

        /**
         * @return the result
         */
        public String getResult() {
            return result;
        }
    }
}
