/*
 * Records app analytics events (page views, clicks, timings, log lines and errors) and posts each
 * one as a single comma-separated record to every configured server. Each public event method
 * fills a Data object. remoteLog then merges shared context into its extra map, _packFinalData
 * flattens everything into a fixed-order field list, and _send hands one doPost per server to
 * Task.execute. The singleton's state is read when each event is packed: the session id, the
 * current and previous page, the send counters and the device id. Either install form should
 * therefore run first, because it sets the app id and adds the server addresses that events are
 * sent to.
 */
package com.syrifen.trackerlib;

import android.app.Application;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 中间件
 */

public class Tracker {

    /**
     * Created by the first getInstance call; main uses the package-private constructor directly,
     * so separate instances are also possible.
     */
    private static Tracker instance;
    public static final String mtrVer = "1.0.0";
    private final String type = "Android";
    private final String bizType = "AndroidBehavior";

    /**
     * Seed ids mark the event kind and are written twice into each record, at the ninth and
     * fifteenth fields.
     */
    public static final String pageSeedId = "MTRACKER_AP_PAGE";
    public static final String clkSeedId = "MTRACKER_AP_CLK";
    public static final String expoSeedId = "MTRACKER_AP_EXPO";
    public static final String calcSeedId = "MTRACKER_AP_CALC";
    public static final String syslogSeedId = "MTRACKER_AP_SYSLOG";

    private Logger mLogger; // 日志实现
    private String mUUid; // 用户设备唯一标识
    /**
     * A random id made once per instance, used as the device id whenever mUUid is null.
     */
    private String mDevTempUUid;
    /**
     * Generated once in the constructor, so every event from one instance shares the same session
     * id.
     */
    private String mSessionId;
    private String mPageState;
    private String mPlatformType;

    /**
     * Timestamp for the second field of each record, with millisecond precision; Locale.US keeps
     * the digits ASCII whatever the device locale is.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    /**
     * When title is non-null, it is added to every event's extra map as mPageTitle.
     */
    public static class Document {
        public String title;
    }
    private Document doc = new Document();
    /**
     * Filled by Utils.getScreen during install(Application) and written as "x" joined with "y";
     * untouched it gives "0x0".
     */
    private Point screen = new Point();
    private Map<String, Object> expoObj = new HashMap<>(); // 扩展
    /**
     * Each event is posted once per entry, so adding the same address twice sends every record
     * twice.
     */
    private List<String> servers = new ArrayList<>(); // 上报地址

    /**
     * Event payload: seedId is the kind, param1 the page, param2 the action or message, param3 a
     * numeric value, and param4 extra key-value pairs.
     */
    public static class Data {
        private String seedId;
        private String param1;
        private String param2;
        private String param3;
        private Map<String, String> param4;

        public String getSeedId() {
            return seedId;
        }

        public void setSeedId(String seedId) {
            this.seedId = seedId;
        }

        public String getParam1() {
            return param1;
        }

        public void setParam1(String param1) {
            this.param1 = param1;
        }

        public String getParam2() {
            return param2;
        }

        public void setParam2(String param2) {
            this.param2 = param2;
        }


        public String getParam3() {
            return param3;
        }

        public void setParam3(String param3) {
            this.param3 = param3;
        }

        public Map<String, String> getParam4() {
            return param4;
        }

        public void setParam4(Map<String, String> param4) {
            this.param4 = param4;
        }
    }

    public static class Router {

    }


    private String appVersion = null;
    private boolean mtrDebug = false; // 调试模式，会打印调试信息到控制台
    private String userId;
    private String bizScenario = null; // 业务场景
    public void setUserId(String user){
        this.userId = user;
    }
    public boolean isMtrDebug() {
        return mtrDebug;
    }
    public void setMtrDebug(boolean debug){
        this.mtrDebug = debug;
    }
    public String getPageState() {
        return mPageState;
    }
    public void setPageState(String pageState){
        this.mPageState = pageState;
    }
    /**
     * 单例
     * @return
     */
    public static Tracker getInstance(){
        // The first call creates the instance and later calls return that same object.
        if (instance == null){
            instance = new Tracker();
        }
        return instance;
    }

    /**
     * Resets every field to its default. autoStart is true, so either install form calls start.
     * lastPageTime starts now, so the first PAGE_STAY measures from construction.
     */
    Tracker() {
        mUUid = null;
        mSessionId = UUID.randomUUID().toString();
        mPageState = null;
        screen = new Point();
        expoObj = new HashMap<>();
        servers = new ArrayList<>();

        appVersion = null;
        mtrDebug = false;
        userId = null;
        bizScenario = null;

        autoStart = true;
        autoError = true;
        autoClick = true;
        autoExpo = false;
        appId = null;
        viewId = null;
        _ready = false;
        sendSuccess = 0;
        sendCounter = 0;
        mPlatformType = null;
        deviceModel = Build.MODEL;
        workspaceId = "default";

        ref = null;
        language = Locale.getDefault().getLanguage();
        os = "Android";
        osVersion = Build.VERSION.RELEASE;

        expotTimeout = 300;

        mDevTempUUid = UUID.randomUUID().toString();
        lastPageTime = System.currentTimeMillis();

        mLogger = new LoggerImpl();
    }

    /**
     * 通用参数使用内置参数 单次有效
     * @param param4
     * @return
     */
    private Map<String, String> _formatRemoteParam(Map<String, String> param4) {
        // Caller entries are copied first, so the built-in keys put afterwards replace any caller
        // key with the same name; a caller "user_id" is overwritten, for example. A fresh map is
        // built for each event.
        Map<String, String> retParam4 = new HashMap<>();
        if (param4 != null && !param4.isEmpty()) {
            Set<Map.Entry<String, String>> ps = param4.entrySet();
            for (Map.Entry<String, String>  obj: ps) {
                retParam4.put(obj.getKey(), obj.getValue());
            }
        }
        retParam4.put("user_id", _trueUserId());
        if (doc.title != null) {
            retParam4.put("mPageTitle", doc.title); // 页面
        }
        // Snapshots of the counters at packing time. doPost updates them when each send runs, so
        // they reflect sends handled before this event.
        retParam4.put("txSuc", String.valueOf(sendSuccess));
        retParam4.put("txCnt", String.valueOf(sendCounter));
        retParam4.put("bizType", bizType);

        if (appVersion != null) {
            retParam4.put("version", appVersion);
        }
        if (bizScenario != null) {
            retParam4.put("bizScenario", bizScenario);
        }
        if (mPageState != null) {
            retParam4.put("mPageState", mPageState);
        }
        if (mPlatformType != null) {
            retParam4.put("platformType", mPlatformType);
        }
        if(deviceModel != null) {
            retParam4.put("deviceModel", deviceModel);
        }

        return retParam4;
    }

    /**
     * 获取用户信息
     * @return
     */
    private String _trueUserId() {
        return checkNullDefault(userId);
    }

    /**
     * 根据通用数据组装数据
     * @param baseData
     * @return
     */
    private String _packFinalData(Data baseData) {
        // param4 must be non-null here; remoteLog guarantees this by replacing it with the map
        // from _formatRemoteParam.
        baseData.param4.put("mtrVer", mtrVer);
        if (baseData.param2 != null) {
            baseData.param4.put("mtrSeed", baseData.param2);
        }
        if (baseData.param3 != null) {
            baseData.param4.put("mtrValue", baseData.param3);
        }

        // Fields are positional and joined by commas, so free text goes through _encodeStr and
        // missing values become "-". For example, appId "12345" with workspace "default" gives the
        // field "12345_ANDROID-default". param2 is written without escaping because every caller
        // escapes it beforehand.
        String[] s = new String[] {
                "D-VM",
                dateFormat(new Date()),
                appId + "_" + type.toUpperCase() + "-" + workspaceId,
                checkNullDefault(appVersion),
                "2", // pageId 此处暂时固定
                "-", // product，技术域名
                _getSessionId(),
                _trueUserId(),
                checkNullDefault(baseData.seedId),
                "-",
                "-",
                "-",
                "-",
                "-",
                checkNullDefault(baseData.seedId),
                _encodeStr(viewId), // $$page 收集数据的页面
                bizType, // 收集数据的自定义方法
                "c", // 收集数据的操作行为
                _encodeStr(baseData.param1), // $$p1 操作描述 页面id或者场景id
                checkNullDefault(baseData.param2), // seedId
                checkNullDefault(baseData.param3), // $$num 需要记录的数字
                _formatExinfoParam(baseData.param4), // 将内置参数和客户传递内容合并
                checkNullDefault(bizScenario), // bizScenario
                "-", //childProduct
                _getUUid(),
                "-", //b_tag
                "-", //t_tag
                _encodeStr(ref),
                _encodeStr(viewId),
                "-",
                "-",
                "-",
                checkNullDefault(os),
                checkNullDefault(osVersion),
                "-",
                "-",
                "-",
                checkNullDefault(language),
                "-",
                "-",
                "-",
                "-",
                "-",
                "-",
                "-",
                screen.x + "x" +  screen.y,
                "-",
                "-"
        };
// 拼接字符串
        String ret = TextUtils.join(",", s);
        // In debug mode the whole packed record is printed before sending.
        if (mtrDebug){
            logger(ret);
        }
        return ret;
    }

    /**
     * 使用用户设置的 或者初始化时uuid 改为初始化时 mUUid 作为设备id
     * @return
     */
    private String _getUUid() {
        // Prefers the id from setDeviceId or install, and otherwise uses the per-instance random
        // id.
        return checkNullDefault(mUUid, mDevTempUUid);
    }

    /**
     * 处理用户自定义参数
     * @param exinfo
     * @return
     */
    private String _formatExinfoParam(Map<String, String> exinfo) {
        // Keys are written raw and values escaped, with pairs joined by "^". For example,
        // {a="x=1", b="y"} gives "a=x%3D1^b=y" in HashMap iteration order. A null or empty map
        // gives "-".
        String ret = "-";
        if (exinfo != null && !exinfo.isEmpty()) {
            Set<Map.Entry<String, String>> ps = exinfo.entrySet();
            List<String> arr = new ArrayList<>(ps.size());

            for (Map.Entry<String, String> stringStringEntry : ps) {
                String params = stringStringEntry.getKey() + "=" + _encodeStr(stringStringEntry.getValue());
                arr.add(params);
            }
            ret = TextUtils.join("^", arr);
        }
        return ret;
    }

    /**
     * 统一编码 字符转成标准编码
     *
     * @param str
     * @return
     */
    private String _encodeStr(String str) {
        // Escapes the record's separators: comma between fields, "^" between pairs, "=" inside
        // pairs, and also "$$". For example, "a,b=c" becomes "a%2Cb%3Dc", and null becomes "-".
        return str != null ? str.replace("=", "%3D").replace(",", "%2C").replace("^", "%5E").replace("$$", "%24%24") : "-";
    }

    private String checkNullDefault(String desc, String defVal) {
        return desc != null ? desc : defVal;
    }

    private String checkNullDefault(String desc) {
        return checkNullDefault(desc, "-");
    }

    private String _getSessionId() {
        return mSessionId;
    }

    private String dateFormat(Date date){
        return dateFormat.format(date);
    }

    private void remoteLog(Data remoteData){
        // Order matters: the shared context must be merged before packing, because _packFinalData
        // writes into this map and reads its values.
        remoteData.param4 = _formatRemoteParam(remoteData.param4);

        String r = _packFinalData(remoteData);
        _send(r);
    }

    private boolean autoStart; // 自动开启PV
    private boolean autoError; // 自动收集Error
    private boolean autoClick; // 自动收集点击事件
    private boolean autoExpo;

    public void setAppId(String appId){
        this.appId = appId;
    }
    public void setWorkspaceId(String workspaceId){
        this.workspaceId = workspaceId;
    }
    public void setDeviceId(String uuid){
        this.mUUid = uuid;
    }

    /**
     * 从 Application 的 meta-data 加载配置
     * */
    public void install(Application context) {
        // tracker.gateway is appended to servers. tracker.appId and tracker.workspaceId keep their
        // earlier values when the key is absent.
        Bundle option = Utils.getMetaDataConfig(context);
        if (option != null) {
            String gateway = option.containsKey("tracker.gateway") ?
                    option.getString("tracker.gateway") : null;
            if(gateway != null) {
                servers.add(gateway);
            }

            appId = option.containsKey("tracker.appId") ?
                    option.getString("tracker.appId") : appId;

            workspaceId = option.containsKey("tracker.workspaceId") ?
                    option.getString("tracker.workspaceId") : workspaceId;

        }
        // Overrides any id set earlier with setDeviceId.
        mUUid = Utils.getDevUUId(context);
        appVersion = Utils.getVersionName(context);
        Utils.getScreen(context, screen);
        if(autoStart){
            start();
        }
        context.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks(this));
        // mtrDebug must be enabled before install for these values to show; logger skips null
        // strings.
        if(mtrDebug){
            logger(appId);
            logger(workspaceId);
            logger(mUUid);
            logger(appVersion);
        }
    }

    /**
     * server使用具体参数
     * @param appId mtron miniappid
     * @param workspaceId 空间名称
     * @param server
     * @param deviceId
     */
    public void install(String appId, String workspaceId, String server, String deviceId){
        // Skips meta-data and Utils; a null deviceId falls back to the per-instance random id.
        this.appId = appId;
        this.workspaceId = workspaceId;
        servers.add(server);
        mUUid = deviceId;
        if(autoStart){
            start();
        }
    }

    /**
     * 启动
     */
    public void start(){
        // Guarded by _ready, so calls after the first do nothing.
        if(!_ready){
            if(autoError){

            }
            if(autoClick){

            }
            _ready = true;
            if(mtrDebug){
                logger("start ready");
            }
        }
    }

    private String os;
    private String ref;
    private String language;
    private String appId;
    private String viewId; // page
    private String workspaceId;
    private String osVersion;

    // 通用数据
    private boolean _ready;
    private int sendSuccess;
    private int sendCounter;
    private String deviceModel;
    private int expotTimeout;

    private long lastPageTime;


    /**
     * Each server gets its own Runnable carrying the same record; doPost catches I/O failures
     * itself, so one server failing does not stop the others.
     */
    private void _send(String param) {
        if (servers != null && servers.size() > 0) {
            for (final String server : servers) {
                Task.execute(new Runnable() {
                    @Override
                    public void run() {
                        doPost(server, param);
                    }
                });
            }
        }
    }

    /**
     * 执行请求投递服务
     * @param httpUrl
     * @param param data=param
     * @return
     */
    public String doPost(String httpUrl, String param) {
        // Counted before connecting, so txCnt includes failed attempts while txSuc counts only
        // HTTP 200 replies.
        sendCounter++;
        HttpURLConnection connection = null;
        InputStream is = null;
        OutputStream os = null;
        BufferedReader br = null;
        String result = null;
        if (mtrDebug) {
            logger("doPost httpUrl: ");
            logger(httpUrl);
            logger(" param size:");
            logger(param.getBytes().length);
            logger(" param content:");
            logger(param);
        }
        try {
            URL url = new URL(httpUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            os = connection.getOutputStream();

            // The whole record is sent as the single form field data. Text already escaped by
            // _encodeStr is encoded again, so "%2C" goes out as "%252C".
            String sendData = "data=" + URLEncoder.encode(param, "UTF-8");

            os.write(sendData.getBytes());
            // getResponseCode sends the request and waits for the reply; only exactly 200 counts
            // as success.
            if (connection.getResponseCode() == 200) {
                sendSuccess++;
                is = connection.getInputStream();
                br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                StringBuffer sbf = new StringBuffer();
                String temp = null;
                // Response lines are rejoined with CRLF, including after the last line.
                while ((temp = br.readLine()) != null) {
                    sbf.append(temp);
                    sbf.append("\r\n");
                }
                result = sbf.toString();
                if (mtrDebug) {
                    logger("doPost Response: ");
                    logger(result);
                }
            } else {
                if (mtrDebug) {
                    logger("doPost getResponseCode ");
                    logger(connection.getResponseCode());
                }
            }
        } catch (MalformedURLException e) {
            logger(e);
        } catch (IOException e) {
            logger(e);
        } finally {
            // Each resource is closed in its own try, so a failing close still lets the remaining
            // ones close.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    logger(e);
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    logger(e);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    logger(e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Returns null when the status is not 200 or an IOException was caught.
        return result;
    }

    private void logger(int info) {
        if (mLogger != null)
            mLogger.info(String.valueOf(info));
    }

    private void logger(String info) {
        if (mLogger != null && info != null)
            mLogger.info(info);
    }

    private void logger(Throwable err) {
        if (mLogger != null && err != null)
            mLogger.error(err);
    }

    /**
     * The current page becomes param1, and the escaped action id becomes both the seed field and
     * mtrSeed.
     */
    public void click(String actId, Map<String, String> extData){
        Data baseData = new Data();
        baseData.seedId = clkSeedId;
        baseData.param1 = viewId;
        baseData.param2 = _encodeStr(actId);
        baseData.param4 = extData;
        remoteLog(baseData);
    }

    /**
     * spend goes into param3 and mtrValue as plain digits; logJump passes milliseconds.
     */
    public void calc(String apiId, long spend, Map<String, String> extData) {
        Data baseData = new Data();
        baseData.seedId = calcSeedId;
        baseData.param1 = viewId;
        baseData.param2 = _encodeStr(apiId);
        baseData.param3 = String.valueOf(spend);
        baseData.param4 = extData;
        remoteLog(baseData);
    }

    /**
     * For example, with viewId "A", pagePv("B") first sends PAGE_STAY with currentPage=A and
     * nextPage=B, then sets ref to "A" and viewId to "B". On the very first call the old page is
     * null, so the record shows "currentPage=-".
     */
    public void pagePv(String pageId, Map<String, String> extData){
        Data baseData = new Data();
        baseData.seedId = pageSeedId;
        baseData.param1 = pageId;
        baseData.param2 = _encodeStr(pageId);
        baseData.param4 = extData;
        // The stay-time event is sent before this page view. When extData is non-null, logJump
        // writes currentPage and nextPage into that same map, so they also appear in this
        // page-view record.
        if(!TextUtils.equals(viewId, pageId)){
            logJump(viewId, pageId, extData);
        }
        ref = viewId;
        viewId = pageId;
        remoteLog(baseData);
    }

    private void logJump(String curPage, String nextPage, Map<String, String> extData){
        long last = this.lastPageTime;
        long now = System.currentTimeMillis();
        // Time spent since the previous page change, or since construction for the first change.
        long spend = now - last;
        this.lastPageTime = now;
        Map<String, String> m = extData;
        if(m == null){
            m = new HashMap<>();
        }
        m.put("currentPage", curPage);
        m.put("nextPage", nextPage);
        this.calc("PAGE_STAY", spend, m);
    }

    public void log(String msg, Map<String, String> extData){
        Data baseData = new Data();
        baseData.seedId = syslogSeedId;
        baseData.param1 = viewId;
        try {
            // URL-encoding removes commas and other separators from msg. null becomes the text
            // "null", and an encoding failure leaves param2 null, which is packed as "-".
            baseData.param2 = msg == null ? "null" : URLEncoder.encode(msg, "UTF-8");
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        baseData.param4 = extData;
        remoteLog(baseData);
    }

    public void err(String errId, String msg, Map<String, String> extData){
        Data baseData = new Data();
        // For example, appId "12345" and errId "hello4" give "MTRERR_12345_hello4"; a null appId
        // gives "MTRERR_null_hello4".
        baseData.seedId = "MTRERR" + "_" + appId + "_" + errId;
        baseData.param1 = viewId;
        try {
            baseData.param2 = msg == null ? "null" : URLEncoder.encode(msg, "UTF-8");
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        Map<String, String> m = extData;
        if(m == null){
            m = new HashMap<>();
        }
        // Put last, so it replaces any "type" the caller supplied.
        m.put("type", "error");
        baseData.param4 = m;
        remoteLog(baseData);
    }

    public void err(String errId, Throwable t, Map<String, String> extData){
        Data baseData = new Data();
        baseData.seedId = "MTRERR" + "_" + appId + "_" + errId;
        baseData.param1 = viewId;

        // A null throwable leaves param2 null, so the record holds "-" and no mtrSeed entry is
        // added.
        if (t != null) {
            try {
            // 这里把异常堆栈信息转换成一个字符串
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                t.printStackTrace(pw);
                baseData.param2 = URLEncoder.encode(sw.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }
        }

        Map<String, String> m = extData;
        if(m == null){
            m = new HashMap<>();
        }
        m.put("type", "error");
        baseData.param4 = m;
        remoteLog(baseData);
    }

    /**
     * Sends one event of each kind to a local server; debug is turned on after install, so only
     * the events' own logging is printed.
     */
    public static void main(String[] args) {
        Tracker tracker = new Tracker();
        tracker.install("12345", "default", "http://127.0.0.1:3000/weblog", null);

        tracker.setMtrDebug(true);
        tracker.pagePv("myView", null);
        tracker.click("hello1", null);
        tracker.calc("hello2", 1, null);
        tracker.log("hello3", null);
        tracker.err("hello4", "dd", null);
        tracker.err("hello5", new Exception(), null);
    }


}
