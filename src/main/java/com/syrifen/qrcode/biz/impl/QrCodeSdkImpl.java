/*
 * Implements the QR code SDK on top of InsideOperationService and keeps a small amount of state in
 * memory and in shared preferences. install picks a server base URL, preloads the service in the
 * background and restores a saved CardDetail; every call after it relies on the context it stores.
 * Status checks, bus authorization, code generation and card listing each wrap their service call
 * in a Callable, submit it to Executor and block on get(), so the public methods wait for the
 * background work. generateQrCode needs the success status before it asks for a code, and on
 * certain result codes it may unauthorize and re-authorize, or request a card. Fields such as
 * errCode, authCode and alipayUserId are written inside those worker tasks and read later by the
 * calling thread.
 */
package com.syrifen.qrcode.biz.impl;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.inside.api.model.basemodel.CheckAlipayStatusModel;
import com.alipay.android.phone.inside.api.model.buscode.BusAuthModel;
import com.alipay.android.phone.inside.api.model.buscode.BusCardListModel;
import com.alipay.android.phone.inside.api.model.buscode.BusGenModel;
import com.alipay.android.phone.inside.api.model.buscode.BusReceiveCardModel;
import com.alipay.android.phone.inside.api.model.buscode.BusUnauthModel;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.service.InsideOperationService;
import com.syrifen.qrcode.api.Auth;
import com.syrifen.qrcode.api.CardDetail;
import com.syrifen.qrcode.api.QrCodeSdkApi;
import com.syrifen.qrcode.biz.ServerConfig;
import com.syrifen.qrcode.biz.logger.DefaultLogAdapter;
import com.syrifen.qrcode.biz.logger.FormattedLogAdapter;
import com.syrifen.qrcode.biz.logger.LogFormat;
import com.syrifen.qrcode.biz.logger.SdkLogger;
import com.syrifen.qrcode.biz.utils.Executor;
import com.syrifen.qrcode.biz.utils.qrgen.QRCode;
import com.ut.device.UTDevice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import okio.ByteString;

public class QrCodeSdkImpl implements QrCodeSdkApi {

    /**
     * Set only by install to the Application; getPrefs and every startAction call depend on it.
     */
    protected Context context;
    /**
     * Used as the token when auth is null; clearData resets it to null.
     */
    private String authToken = null;
    /**
     * Used as the user id when auth is null; doBusAuth replaces it with the uid that auth maps
     * from a fresh auth code, and clearData resets it.
     */
    private String alipayUserId = null;
    /**
     * Set by doBusAuth whenever the authorization succeeds, including when the later uid lookup
     * fails; returned as is by getAuthCode.
     */
    private String authCode = null;
    /**
     * Pixel side of the bitmap for qrType 1, passed as both width and height.
     */
    private int qrSize = 500;
    /**
     * When set, supplies the uid, token and card type for code generation and card receipt, and it
     * is the only source of auth info for doBusAuth.
     */
    private Auth auth;
    private CardDetail cardDetail;
    /**
     * Last code returned by checkAlipayStatus; it changes only when the status task returns a
     * result, so a failed check keeps the earlier value.
     */
    private String alipayStatus;
    /**
     * Last status or generation code, reported by getQRCode when no code is produced.
     */
    private String errCode;
    private String utdid;
    /**
     * Holds the last value passed to setEnable.
     */
    private boolean enabled = false;

    /**
     * 功能介绍：sdk的初始化
     *
     * @param env 环境配置
     */
    @Override
    public int install(Application application, int env, Auth authInfo) {

        // Stored before delegating, so auth is kept even when install then returns 99 in a
        // non-main process.
        this.auth = authInfo;
        return install(application, env);
    }


    /**
     * 功能介绍：sdk的初始化
     *
     * @param env 环境配置
     */
    @Override
    public int install(Application application, int env) {
        // In any process other than the one named after the package, install returns 99 and sets
        // up nothing else.
        if (!isMainProcess(application)) {
            Log.w("QrCodeSdk", "not MainProcess");
            return 99;
        }
        // The device id is later sent as the push device id in doBusAuth.
        utdid = UTDevice.getUtdid(application);
        context = application;
        // Values 95 to 99 each pick a base URL made of a secure flag, a host, a port and a path;
        // any other value leaves ServerConfig unchanged.
        switch (env) {
            case 95:
                ServerConfig.setBaseUrl(true, "sit-ech5.transit.example", 443, "");
                break;
            case 96:
                ServerConfig.setBaseUrl(true, "10.0.3.116", 443, "");
                break;
            case 97:
                ServerConfig.setBaseUrl(false, "10.0.0.105", 8080, "/dp/");
                break;
            case 98:
                ServerConfig.setBaseUrl(false, "transit.example", 443, "/dp/");
                break;
            case 99:
                ServerConfig.setBaseUrl(true, "transit.example", 443, "/dp/");
                break;
            default:
                break;
        }
        // Preloading and the first status check run on Executor, so install returns 0 without
        // waiting; checkAlipayStatus then submits its own task and waits for it from that worker.
        Executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InsideOperationService.getInstance().preLoadService(context, true, true);
                    checkAlipayStatus();
                } catch (Throwable e) {
                    SdkLogger.error(e, "  fail");
                }
            }
        });
        // Restores the card saved by generateQrCode; clearData stores "", which fails the
        // startsWith("{") check, so cardDetail stays null.
        final String card = getPrefs().getString("CardDetail", null);

        if (card != null && card.startsWith("{")) {
            try {
                cardDetail = JSON.parseObject(card, CardDetail.class);
            } catch (Throwable e) {
                SdkLogger.error(e, "parseObject fail " + card);

            }
        }
        return 0;
    }

    /**
     * The saved CardDetail JSON and the AuthCodeState flag both live in this private "QR_CODE"
     * file.
     */
    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("QR_CODE", Context.MODE_PRIVATE);
    }

    /**
     * 功能介绍：获取二维码
     *
     * @param qrType 二维码类型：0，原始数据 1，bitmap
     * @param force  重试标记
     * @return 二维码结果
     */
    @Override
    public Map<String, Object> getQRCode(Context aContext, int qrType, boolean force) {
        // Blocks until generation ends; null means a failed status check, a non-success generation
        // code or an exception.
        String qrCode = generateQrCode(qrType, force);
        Map<String, Object> result = new HashMap<>();
        if (qrCode != null) {
            // Type 0 gives only the hex string and type 1 also gives a bitmap; any other type gets
            // ret 0 with no "result" entry.
            if (qrType == 0) {
                result.put("result", qrCode);
            } else if (qrType == 1) {
                // The card code is hex; ISO-8859-1 maps each byte to one char of equal value, so
                // all 256 byte values survive. Example: "41ff" gives bytes 0x41 and 0xFF, which
                // become "A" and "ÿ".
                byte[] temp = ByteString.decodeHex(qrCode).toByteArray();
                Bitmap bitmap = QrBitmapEncoder.encode(qrSize, qrSize, new String(temp, Charset.forName("ISO-8859-1")));
                result.put("result", qrCode);
                result.put("bitmap", bitmap);
            }
            result.put("ret", 0);

        } else {
            // errCode is left out when it is null, as after startAction returned null, so the
            // caller then sees only ret 99.
            if (errCode != null) {
                result.put("errCode", errCode);
            }
            result.put("ret", 99);
        }
        return result;
    }

    /**
     * 功能介绍：清除sdk中的缓存
     */
    @Override
    public int clearData() {
        cardDetail = null;
        // Unauthorizes only if a past doBusAuth saved the flag; the call runs in the background,
        // so the flag below is cleared without waiting for it.
        if (isAuthCodeState()) {
            Executor.execute(new Runnable() {
                @Override
                public void run() {
                    busUnauth();
                }
            });
        }
        setAuthCodeState(false);
        alipayUserId = null;
        authToken = null;
        // Writes "" rather than removing the key; install treats that as no saved card.
        getPrefs().edit().putString("CardDetail", "").apply();
        return 0;
    }

    @Override
    public int busAuth() {
        return doBusAuth();
    }


    /**
     * 获取卡列表
     */
    @Override
    public int cardList(Context context, Bundle checkCodes) {
        // Blocks until the list query ends, but its result is only logged; the method always
        // returns 0.
        queryCardList();
        return 0;
    }


    /**
     * 获取支付宝授权码
     */
    @Override
    public String getAuthCode() {
        return authCode;

    }


    /**
     * Its outcome is only logged, so callers cannot tell whether it worked; it runs on the
     * caller's thread, which is a worker thread when doBusAuth or buildBusCode calls it.
     */
    private void busUnauth() {
        BusUnauthModel model = new BusUnauthModel();
        OperationResult result = null;
        try {
            SdkLogger.debug("BusUnauth");
            result = InsideOperationService.getInstance().startAction(context, model);
        } catch (Exception e) {
            SdkLogger.error(e, "startAction fail");

        }
        if (result == null) {
            SdkLogger.info("result null");
            return;
        }

        SdkLogger.json(JSON.toJSONString(result));
    }

    public String generateQrCode(int qrType, final boolean force) {
        // The check is skipped while the cached status is the success code; otherwise it is
        // refreshed once, and its return value, which may be "FAIL" or "FAIL_" plus a message,
        // becomes errCode.
        if (!TextUtils.equals("alipay_status_9000", alipayStatus)) {
            String ret_code = checkAlipayStatus();
            if (!TextUtils.equals("alipay_status_9000", alipayStatus)) {
                errCode = ret_code;
                return null;
            }
        }
        Callable<JSONObject> task = new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                return buildBusCode();
            }

            public JSONObject buildBusCode() {
                BusGenModel model = new BusGenModel();
                // Defaults are the fields and a fixed card type; a non-null auth replaces all
                // three.
                String _alipayUserId = alipayUserId;
                String _authToken = authToken;
                String _cardType = "T0210800";
                if (auth != null) {
                    _alipayUserId = auth.getUid();
                    _authToken = auth.getAuthToken();
                    _cardType = auth.getCardType();
                }
                model.setAlipayUserId(_alipayUserId);
                model.setAuthToken(_authToken);
                model.setCardType(_cardType);
                JSONObject objToReturn = null;
                OperationResult result = null;
                // At most two attempts; the second one happens only after a 7000 code with force
                // set and a doBusAuth that returned 0.
                for (int i = 0; i < 2; i++) {
                    try {
                        SdkLogger.tag(ServerConfig.sensitiveTag).json(JSON.toJSONString(model));
                        result = InsideOperationService.getInstance().startAction(context, model);
                    } catch (InsideOperationService.RunInMainThreadException e) {
                        SdkLogger.error(e, "startAction fail");
                    }
                    // Clearing errCode makes getQRCode report only ret 99 for a missing result.
                    if (result == null) {
                        errCode = null;
                        SdkLogger.info("result null");
                        break;
                    }
                    SdkLogger.json(JSON.toJSONString(result));
                    JSONObject json = new JSONObject();
                    try {
                        // Every result records its code here, so a failed attempt leaves, for
                        // example, "bus_gen_code_7001" for getQRCode to report.
                        errCode = result.getCodeValue();
                        json.put("code", result.getCodeValue());
                        json.put("msg", result.getCodeMemo());
                        if ("bus_gen_code_9000".equals(result.getCodeValue())) {
                            // Only this branch fills objToReturn; every other code makes the task
                            // return null.
                            json.put("result", JSON.parseObject(result.getResult()));
                            json.put("op", result.getOp());
                            objToReturn = json;
                            break;
                        } else if ("bus_gen_code_7000".equals(result.getCodeValue())) {
                            // 解除授权后重新授权，只重试一次
                            if (i > 0 || !force) {
                                // Trace with force true: the first 7000 unauthorizes, doBusAuth
                                // returns 0 and i becomes 1; a second 7000 then breaks and the
                                // task returns null.
                                break;
                            }
                            busUnauth();
                            // doBusAuth submits its own task and blocks on it while this task is
                            // still running on Executor.
                            boolean b = doBusAuth() == 0;
                            if (b) {
                                continue;
                            } else {
                                break;
                            }
                        } else if ("bus_gen_code_7001".equals(result.getCodeValue())) {
                            // With force, a card request is started in the background and this
                            // call still returns null; the card can only be used by a later call.
                            if (force) {
                                busReceiveCard();
                            }
                            break;

                        } else {
                            break;
                        }
                    } catch (JSONException e) {
                        // The partial json still holds code and msg but no "result", so on a 9000
                        // code the caller finds neither shape, logs "result unknown" and returns
                        // null.
                        SdkLogger.error(e, "JSONException fail");
                        objToReturn = json;
                        break;
                    }


                }
                return objToReturn;
            }
        };
        try {
            // Waits for the task on the calling thread.
            JSONObject callable_result = (JSONObject) Executor.submit(task).get();
            if (null != callable_result) {
                // Any other code falls through to return null; errCode was already set by the
                // task.
                if ("bus_gen_code_9000".equals(callable_result.getString("code"))) {
                    Object object = callable_result.get("result");
                    CardDetail cd = null;
                    // The result may come back as a raw JSON string or as a parsed object, and
                    // both are read as CardDetail.
                    if (object instanceof String) {
                        SdkLogger.tag(ServerConfig.sensitiveTag).json((String) object);
                        cd = JSON.parseObject((String) object, CardDetail.class);
                    } else if (object instanceof JSONObject) {
                        cd = JSON.toJavaObject((JSONObject) object, CardDetail.class);
                        String objStr = JSON.toJSONString(object);
                        SdkLogger.tag(ServerConfig.sensitiveTag).json(objStr);
                    } else {
                        SdkLogger.info("result unknown ");
                        return null;
                    }
                    cardDetail = cd;
                    // Saved so that install can restore the card after a restart.
                    getPrefs().edit().putString("CardDetail", JSON.toJSONString(cardDetail)).apply();
                    // This hex card code is what getQRCode returns and, for type 1, renders.
                    return cd.getCardCode();
                }

            } else {
                SdkLogger.info("callable result null");
            }

        } catch (InterruptedException e) {
            SdkLogger.error(e, "InterruptedException fail");
        } catch (ExecutionException e) {
            SdkLogger.error(e, "ExecutionException fail");
        } catch (Exception e) {
            SdkLogger.error(e, "Exception fail");
        }

        return null;
    }

    /**
     * Returns 0 for bus_auth_9000, 21, 1 or 2 for the three uid failures, and 99 for a null task
     * result, any other code or an exception.
     */
    public int doBusAuth() {
        Callable<JSONObject> task = new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                return authenticate();
            }

            public JSONObject authenticate() throws Exception {
                BusAuthModel model = new BusAuthModel();
                // The fields are sent as user id and token, but the request is only made when auth
                // provides auth info.
                model.setAlipayUserId(alipayUserId);
                model.setAuthToken(authToken);
                String authInfo = null;
                if (auth != null) {
                    authInfo = auth.getAuthInfo();
                }
                // Without auth, or with null auth info, nothing is sent and doBusAuth returns 99.
                if (authInfo == null) {
                    SdkLogger.info("getAuthInfo fail");
                    return null;
                }
                SdkLogger.tag(ServerConfig.sensitiveTag).info(authInfo);

                model.setAuthBizData(authInfo);
                // Device id read in install.
                model.setPushDeviceId(utdid);
                OperationResult result = null;
                try {
                    SdkLogger.tag(ServerConfig.sensitiveTag).json(JSON.toJSONString(model));
                    result = InsideOperationService.getInstance().startAction(context, model);
                } catch (InsideOperationService.RunInMainThreadException e) {
                    SdkLogger.error(e, "startAction fail");
                }
                if (result == null) {
                    SdkLogger.info("bus_auth result null");
                    return null;
                }
                SdkLogger.json(JSON.toJSONString(result));
                JSONObject res = new JSONObject();
                try {
                    res.put("code", result.getCodeValue());
                    res.put("msg", result.getCodeMemo());
                    res.put("op", result.getOp());
                    if ("bus_auth_9000".equals(result.getCodeValue())) {
                        // As in code generation, the result may be a JSON string or an already
                        // parsed object.
                        Object object = result.getResult();
                        JSONObject json = null;
                        if (object instanceof String) {
                            SdkLogger.tag(ServerConfig.sensitiveTag).json((String) object);
                            json = JSON.parseObject((String) object);
                        } else if (object instanceof JSONObject) {
                            json = (JSONObject) object;
                            String objStr = JSON.toJSONString(object);
                            SdkLogger.tag(ServerConfig.sensitiveTag).json(objStr);
                        } else {
                            SdkLogger.info("result unknown ");
                            return null;
                        }
                        // AlipayResult pulls auth_code out of the "result" entry, an &-separated
                        // list of key=value pairs.
                        Map<String, String> resMap = JSON.toJavaObject(json, Map.class);
                        AlipayResult alipayResult = new AlipayResult(resMap, true);
                        authCode = alipayResult.getAuthCode2();
                        res.put("result", authCode);
                        SdkLogger.tag(ServerConfig.sensitiveTag).debug(authCode);

                        JSONObject alipayRes = new JSONObject();
                        alipayRes.put("code", authCode);
                        // An empty code or a missing auth keeps bus_auth_9000, so doBusAuth
                        // returns 0 without checking a uid. Otherwise the flag is saved before the
                        // uid check, so clearData will still unauthorize when the check fails.
                        if (!TextUtils.isEmpty(authCode) && auth != null) {
                            setAuthCodeState(true);
                            // A null uid or either of the two marker values replaces code and msg
                            // and undoes the authorization; any other value becomes alipayUserId.
                            String uid = auth.getUid(authCode);
                            if (uid == null) {
                                res.put("code", "bus_transit_500");
                                res.put("msg", "系统异常，请稍后再试");
                                busUnauth();
                                SdkLogger.debug("系统异常，请稍后再试");
                            } else if ("FAIL1".equals(uid)) {
                                res.put("code", "bus_transit_601");
                                res.put("msg", "支付宝绑定账号不一致，请切换支付宝账号再试");
                                busUnauth();
                                SdkLogger.debug("支付宝绑定账号不一致，请切换支付宝账号再试");
                            } else if ("FAIL2".equals(uid)) {
                                res.put("code", "bus_transit_602");
                                res.put("msg", "支付宝绑定账号不一致，请切换支付宝账号再试");
                                busUnauth();
                                SdkLogger.debug("支付宝绑定账号不一致，请切换支付宝账号再试");
                            } else {
                                alipayUserId = uid;
                            }
                        }


                    }

                } catch (Exception e) {
                    // Any failure while reading the result turns into a null task result, so
                    // doBusAuth returns 99.
                    SdkLogger.error(e, "JSONException fail");
                    return null;
                }
                return res;
            }
        };
        try {
            // Blocks the caller until authorization ends.
            JSONObject callable_result = (JSONObject) Executor.submit(task).get();
            if (null == callable_result) {
                return 99;
            }
            String code = callable_result.getString("code");
            if ("bus_auth_9000".equals(code)) {
                return 0;
            } else if ("bus_transit_500".equals(code)) {
                return 21;
            } else if ("bus_transit_601".equals(code)) {
                return 1;
            } else if ("bus_transit_602".equals(code)) {
                return 2;
            }

        } catch (InterruptedException e) {
            SdkLogger.error(e, "InterruptedException fail");
        } catch (ExecutionException e) {
            SdkLogger.error(e, "ExecutionException fail");
        } catch (Exception e) {
            SdkLogger.error(e, "Exception fail");
        }

        return 99;
    }

    /**
     * 设置是否授权状态
     */
    private void setAuthCodeState(boolean aut) {
        // Saved rather than kept in memory, so clearData knows after a restart whether to
        // unauthorize.
        getPrefs().edit().putBoolean("AuthCodeState", aut).apply();
    }

    /**
     * 是否授权
     */
    private boolean isAuthCodeState() {
        return getPrefs().getBoolean("AuthCodeState", false);
    }

    /**
     * Returns the service status code, "FAIL" when the task returned null, or "FAIL_" plus the
     * exception message; only a returned code updates alipayStatus.
     */
    public String checkAlipayStatus() {
        String res_code;
        Callable<JSONObject> task = new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                return checkStatus();
            }

            public JSONObject checkStatus() throws Exception {
                CheckAlipayStatusModel model = new CheckAlipayStatusModel();
                OperationResult result = null;
                try {
                    SdkLogger.tag(ServerConfig.sensitiveTag).json(JSON.toJSONString(model));
                    result = InsideOperationService.getInstance().startAction(context, model);
                } catch (InsideOperationService.RunInMainThreadException e) {
                    SdkLogger.error(e, "startAction fail");
                }
                // A null result makes the caller report "FAIL" and keep the previous alipayStatus.
                if (result == null) {
                    SdkLogger.info("result null");
                    return null;
                }
                SdkLogger.json(JSON.toJSONString(result));
                JSONObject res = new JSONObject();
                try {
                    res.put("code", result.getCodeValue());
                    res.put("msg", result.getCodeMemo());
                    res.put("result", result.getResult());
                    res.put("op", result.getOp());
                } catch (JSONException e) {
                    // A partly filled object is still returned, so its code, if already set, still
                    // updates alipayStatus.
                    SdkLogger.error(e, "JSONException fail");
                }
                return res;
            }
        };
        try {
            JSONObject callable_result = (JSONObject) Executor.submit(task).get();
            if (null == callable_result) {
                res_code = "FAIL";
            } else {
                res_code = callable_result.getString("code");
                alipayStatus = res_code;
                SdkLogger.debug("AlipayStatus = " + alipayStatus);
            }
        } catch (InterruptedException e) {
            SdkLogger.error(e, "InterruptedException fail");
            res_code = "FAIL_" + e.getLocalizedMessage();
        } catch (ExecutionException e) {
            SdkLogger.error(e, "ExecutionException fail");
            res_code = "FAIL_" + e.getLocalizedMessage();
        } catch (Exception e) {
            SdkLogger.error(e, "Exception fail");
            res_code = "FAIL_" + e.getLocalizedMessage();
        }
        return res_code;
    }

    /**
     * Runs the card list request and waits for it, but only logs the result; nothing is stored or
     * returned.
     */
    public void queryCardList() {
        Callable<JSONObject> task = new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                return queryCards();
            }

            public JSONObject queryCards() throws Exception {
                BusCardListModel model = new BusCardListModel();
                model.setAlipayUserId(alipayUserId);
                model.setAuthToken(authToken);
                OperationResult result = null;
                try {
                    SdkLogger.tag(ServerConfig.sensitiveTag).json(JSON.toJSONString(model));
                    result = InsideOperationService.getInstance().startAction(context, model);
                } catch (InsideOperationService.RunInMainThreadException e) {
                    SdkLogger.error(e, "startAction fail");
                }
                if (result == null) {
                    SdkLogger.info("result null");
                    return null;
                }
                SdkLogger.json(JSON.toJSONString(result));
                JSONObject res = new JSONObject();
                try {
                    res.put("code", result.getCodeValue());
                    res.put("msg", result.getCodeMemo());
                    res.put("result", result.getResult());
                    res.put("op", result.getOp());
                } catch (JSONException e) {
                    SdkLogger.error(e, "JSONException fail");
                }
                return res;
            }
        };
        try {
            // The returned object is discarded; this call only waits for the task to finish.
            Executor.submit(task).get();

        } catch (InterruptedException e) {
            SdkLogger.error(e, "InterruptedException fail");
        } catch (ExecutionException e) {
            SdkLogger.error(e, "ExecutionException fail");
        } catch (Exception e) {
            SdkLogger.error(e, "Exception fail");
        }

    }

    /**
     * 接受持卡
     */
    @Override
    public int busReceiveCard() {
        Executor.execute(new Runnable() {
            @Override
            public void run() {
                BusReceiveCardModel model = new BusReceiveCardModel();
                // Same credential choice as code generation: fields and a fixed card type,
                // replaced by auth when present.
                String _alipayUserId = alipayUserId;
                String _authToken = authToken;
                String _cardType = "T0210800";
                if (auth != null) {
                    _alipayUserId = auth.getUid();
                    _authToken = auth.getAuthToken();
                    _cardType = auth.getCardType();
                }
                model.setAlipayUserId(_alipayUserId);
                model.setAuthToken(_authToken);
                model.setCardType(_cardType);
                OperationResult result = null;
                try {
                    SdkLogger.tag(ServerConfig.sensitiveTag).json(JSON.toJSONString(model));
                    result = InsideOperationService.getInstance().startAction(context, model);
                } catch (InsideOperationService.RunInMainThreadException e) {
                    SdkLogger.error(e, "  fail");
                }
                if (result == null) {
                    SdkLogger.info("result null");
                    return;
                }
                SdkLogger.json(JSON.toJSONString(result));
                JSONObject res = new JSONObject();
                try {
                    res.put("code", result.getCodeValue());
                    res.put("msg", result.getCodeMemo());
                    res.put("result", result.getResult());
                    res.put("op", result.getOp());
                } catch (JSONException e) {
                    SdkLogger.error(e, "  fail");
                }
            }
        });
        // Returned before the request runs, whatever its outcome.
        return 1;
    }

    /**
     * 当前进程是否为应用主进程
     */
    public boolean isMainProcess(Application application) {
        // True only when a running process with this pid is named exactly as the package, so a
        // process such as "pkg:remote" gives false.
        ActivityManager am = ((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = application.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public CardDetail getCardDetail() {
        return cardDetail;
    }

    @Override
    public void setEnable(boolean enable) {
        this.enabled = enable;
        if (enable) {
            // Formatted output without thread info or stack lines, under the "QR_CODE" tag.
            LogFormat config = LogFormat.newBuilder()
                    .showThreadInfo(false)
                    .methodCount(0)
                    .methodOffset(7)
                    .tag("QR_CODE").build();
            SdkLogger.addLogAdapter(new FormattedLogAdapter(config) {
                @Override
                public boolean isLoggable(int logLevel, @Nullable String tag) {
                    // Messages sent through SdkLogger.tag(sensitiveTag), such as models, tokens
                    // and auth info, are dropped here and in the adapter below.
                    return ServerConfig.sensitiveTag.equals(tag) ? false : super.isLoggable(logLevel, tag);
                }
            });
            SdkLogger.addLogAdapter(new DefaultLogAdapter() {
                @Override
                public boolean isLoggable(int logLevel, @Nullable String tag) {
                    return ServerConfig.sensitiveTag.equals(tag) ? false : super.isLoggable(logLevel, tag);
                }
            });

        } else {
            SdkLogger.clearLogAdapters();
        }
    }

    /**
     * Renders the string to an encoded image stream through QRCode, then decodes those bytes back
     * into a Bitmap.
     */
    public static class QrBitmapEncoder {
        public static Bitmap encode(int width, int height, String qr) {
            System.out.println("qr len=" + qr.getBytes().length);
            ByteArrayOutputStream bout = QRCode.from(qr).withSize(width, height).stream();
            // toByteArray is called twice, once for the data and once for its length, which is the
            // full stream size.
            return BitmapFactory.decodeByteArray(bout.toByteArray(), 0, bout.toByteArray().length);
        }
    }

    /**
     * Only the "resultStatus", "result" and "memo" keys of the raw map are read; all other keys
     * are ignored.
     */
    public static class AlipayResult {
        private String authCode;
        private String resultStatus;
        private String result;
        private String memo;
        private String resultCode;
        private String alipayOpenId;

        public AlipayResult(Map<String, String> rawResult, boolean hasAlipayOpenId) {
            if (rawResult == null) {
                return;
            }

            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }

            // Example with hasAlipayOpenId true: "auth_code=\"abc\"&result_code=\"200\"" gives
            // authCode "abc" and resultCode "200".
            String[] resultValue = result.split("&");
            for (String value : resultValue) {
                // Pairs are matched by key prefix, and stripPrefix then cuts a fixed length equal
                // to the key plus "=".
                if (value.startsWith("alipay_open_id")) {
                    alipayOpenId = unquote(stripPrefix("alipay_open_id=", value), hasAlipayOpenId);
                } else if (value.startsWith("auth_code")) {
                    authCode = unquote(stripPrefix("auth_code=", value), hasAlipayOpenId);
                } else if (value.startsWith("result_code")) {
                    resultCode = unquote(stripPrefix("result_code=", value), hasAlipayOpenId);
                }
            }
        }

        // 去掉值两端的双引号
        private String unquote(String str, boolean hasAlipayOpenId) {
            // Quotes are removed only when hasAlipayOpenId is true and the value is non-empty, and
            // only one leading and one trailing quote at most.
            if (hasAlipayOpenId && !TextUtils.isEmpty(str)) {
                if (str.startsWith("\"")) {
                    str = str.replaceFirst("\"", "");
                }
                if (str.endsWith("\"")) {
                    str = str.substring(0, str.length() - 1);
                }
            }
            return str;
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={"
                    + memo + "};result={" + result + "}";
        }

        private String stripPrefix(String prefix, String source) {
            // Removes the first prefix.length() chars without checking that they equal the prefix.
            return source.substring(prefix.length(), source.length());
        }

        /**
         * The only getter; doBusAuth uses it to read the auth code.
         */
        public String getAuthCode2() {
            return authCode;
        }
    }


}
