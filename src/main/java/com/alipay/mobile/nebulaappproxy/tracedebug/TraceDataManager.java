/*
 * Runs a trace-debug session for a mini-program page: it samples FPS, memory and CPU on a timed
 * background loop and buffers the samples as strings. It streams them as JSON messages over a
 * WebSocket channel and shows connection state in on-screen views. The order is fixed: start
 * connects, the channel callbacks update the UI and send device info, and recv answers commands
 * from the remote side. addContent is where both the collectors and the flush commands meet,
 * sharing one queue under bufferLock. When the connection closes, release stops the loop, clears
 * the tracing flag and drops the singleton, so the next getInstance builds a new manager with a
 * new channel.
 */
package com.alipay.mobile.nebulaappproxy.tracedebug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.mobile.h5container.api.H5BaseFragment;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebulaappproxy.remotedebug.AbstractDataChannel;
import com.alipay.mobile.nebulaappproxy.remotedebug.state.ActionEventListener;
import com.alipay.mobile.nebulaappproxy.tracedebug.bean.DeviceInfo;
import com.alipay.mobile.nebulaappproxy.tracedebug.bean.TraceDebugBean;
import com.alipay.mobile.nebulaappproxy.tracedebug.collector.CpuCollector;
import com.alipay.mobile.nebulaappproxy.tracedebug.collector.DomCollector;
import com.alipay.mobile.nebulaappproxy.tracedebug.collector.FpsCollector;
import com.alipay.mobile.nebulaappproxy.tracedebug.collector.ImageScaleCollector;
import com.alipay.mobile.nebulaappproxy.tracedebug.collector.MemoryCollector;
import com.alipay.mobile.nebulaappproxy.tracedebug.collector.StartUpTimeCollector;
import com.alipay.mobile.nebulaappproxy.tracedebug.utils.TDPageUtil;
import com.alipay.mobile.nebulaappproxy.tracedebug.utils.WebProxyUtil;
import com.alipay.mobile.nebulaappproxy.tracedebug.view.TraceDebugEndView;
import com.alipay.mobile.nebulaappproxy.tracedebug.view.TraceDebugInfoPaneView;
import com.alipay.mobile.nebulaappproxy.tracedebug.websocket.WSTracedebugDataChannel;
import com.alipay.mobile.nebulaappproxy.utils.TinyappUtils;
import com.alipay.mobile.nebulacore.util.H5NebulaUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;

/**
 * Acts as the listener for both the data channel, through the connect callbacks and recv, and the
 * end view, through onExit.
 */
public class TraceDataManager implements AbstractDataChannel.DataStatusChangedListener, ActionEventListener {

    public static final String TAG = "TRACEDEBUG_" + TraceDataManager.class.getSimpleName();
    private WSTracedebugDataChannel channel;
    /**
     * Written by stopTicker and read by the ticker thread on each loop pass, which is why it is
     * volatile.
     */
    private volatile boolean stopped;
    private ChannelConfig config;
    private Object frameLock = new Object();
    /**
     * Wait time in milliseconds between ticks; the loop reads it before every wait, so a change
     * applies from the next tick.
     */
    public int interval = 100;
    public static String TRACE_DEBUG_KEY = "isTraceDebug";
    private final Object bufferLock;
    private ArrayDeque<String> messageQueue;
    /**
     * Byte count of the queued samples, guarded by bufferLock; it drives the 3 KB flush and 2 MB
     * trim thresholds in addContent.
     */
    private int bufferedBytes;
    /**
     * Counts only what addPendingContent queued, so those bytes never push bufferedBytes toward a
     * flush.
     */
    private int pendingBytes;
    private long startTime;
    /**
     * Tick counter advanced by the ticker thread; the FPS and memory intervals below are tested
     * against it.
     */
    private volatile int tick = 0;
    private final int memoryTickInterval = 10;
    private final int fpsTickInterval = 2;
    /**
     * Static, so it is shared across instances; it gates start, evaluateScript and getElapsedTime.
     */
    public static volatile boolean tracing = false;
    /**
     * Held weakly, so the session does not keep the activity alive; the views are built from
     * whatever it still refers to.
     */
    private WeakReference<Activity> activityRef;
    private TraceDebugInfoPaneView infoPane;
    private DeviceInfo deviceInfo;
    private boolean startUpTimeCollected;
    private TraceDebugEndView endView;

    private static final class InstanceHolder {
        /**
         * Created when the holder class first loads; release sets it to null and getInstance
         * rebuilds it.
         */
        public static TraceDataManager instance = new TraceDataManager();
    }

    @SuppressLint("NewThreadDetector")
    private TraceDataManager() {
        bufferLock = new Object();
        initChannel();
        messageQueue = new ArrayDeque<String>();
    }

    /**
     * The check is not synchronized, so two threads that call this after release can each build
     * their own manager.
     */
    public static TraceDataManager getInstance() {
        if (InstanceHolder.instance == null) {
            InstanceHolder.instance = new TraceDataManager();
        }
        return InstanceHolder.instance;
    }

    private void initChannel() {
        channel = new WSTracedebugDataChannel();
        channel.setDataStatusChangedListener(this);
    }

    public final long getElapsedTime() {
        // Returns 0 while not tracing, so a sample taken after release carries zero timestamps.
        return !tracing ? 0 : System.currentTimeMillis() - startTime;
    }

    public final TraceDataManager start(H5Event event, H5BridgeContext bc) {
        H5Log.d(TAG, "init Tracer...");
        // A second start while a session is live does nothing and just returns this manager.
        if (!this.tracing){
            H5Page page = event.getH5page();
            if (page != null) {
                //这个channelId 和 websocket 地址中的 channelId 是对应的，需要和pc一致。
                String channelId = H5Utils.getString(page.getParams(), "channelId");
                H5Log.d(TAG, "channelId: " + channelId);
                // Without a channelId no session starts and tracing stays false.
                if (TextUtils.isEmpty(channelId)) {
                    H5Log.d(TAG, "initWorker...channelId is null");
                } else {
                    // tracing is set before startTicker, because startTicker reads getElapsedTime,
                    // which only measures while tracing is true.
                    this.tracing = true;
                    startTicker();
                    this.activityRef = new WeakReference<Activity>(event.getActivity());
                    // The channelId from the page params is appended to a fixed socket base
                    // address to form the channel URL.
                    String url = "wss://trace-debug.example/host/" + channelId;
                    this.config = new ChannelConfig();
                    this.config.extras = null;
                    this.config.url = url;
                    // Views must be built on the main thread; the pane is created lazily here and
                    // reused by the connect callbacks.
                    H5Utils.runOnMain(new Runnable() {
                        @Override
                        public final void run() {
                            if (infoPane == null){
                                infoPane = new TraceDebugInfoPaneView(activityRef.get());
                            }
                            infoPane.setStateConnecting();
                        }
                    });
                    WebProxyUtil.getInstance().attach(event.getH5page());
                    this.deviceInfo = DeviceInfo.getDeviceInfo();
                    deviceInfo.setDevBrand(Build.MANUFACTURER);
                    deviceInfo.setAppId(H5Utils.getString(page.getParams(), "appId"));
                    deviceInfo.setAppName(TinyappUtils.getAppName(deviceInfo.getAppId(), page));
                    deviceInfo.setAppVersion(H5Utils.getString(page.getParams(), "appVersion"));
                    deviceInfo.setAppHome(page.getUrl());
                    deviceInfo.setSystemVersion(Build.VERSION.RELEASE);

                    // A failure to read the host app's version is logged and the device info is
                    // sent without it.
                    try{
                        Context ctx = bc.getActivity();
                        if (ctx != null){
                            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                            deviceInfo.setClientVersion(packageInfo.versionName);
                        }
                    }catch (Throwable e){
                        H5Log.e(TAG, e);
                    }

                    H5Log.d(TAG, JSONObject.toJSONString(deviceInfo));
                    // Connects last, after deviceInfo is complete, because onConnectSuccess
                    // uploads it straight away.
                    channel.connect(url, event);
                }
            }
        }
        return this;
    }

    @Override
    public void onConnectSuccess(String channelId) {
        H5Log.d(TAG, "onConnectSuccess");

        H5Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (infoPane == null){
                    infoPane = new TraceDebugInfoPaneView(activityRef.get());
                }
                infoPane.setStateConnected();
            }
        });

        // Sends the device info as soon as the socket is up; the remote side can ask again with a
        // getDeviceInfo command.
        upload("getDeviceInfo", deviceInfo);
    }

    @Override
    public void onConnectClosed(String channelId) {
        H5Log.d(TAG, "onConnectClosed");

        // On close it marks the pane as failed, shows the end view with this manager as its action
        // listener, then calls release.
        H5Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (infoPane == null){
                    infoPane = new TraceDebugInfoPaneView(activityRef.get());
                }
                infoPane.setStateConnectFailed();

                if (endView == null){
                    endView = new TraceDebugEndView(activityRef.get());
                    endView.setActionEventListener(TraceDataManager.this);
                }
                endView.show();

                release();
            }
        });
    }

    /**
     * Uses the top fragment's page when there is one, else the top mini-program page; null if the
     * service is missing or any lookup throws.
     */
    private static H5Page getTopH5Page2() {
        H5Page h5Page = null;
        try {
            H5Service h5Service = LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
            if (h5Service == null) {
                H5Log.d(TAG, "getTopH5Page ");
            } else {
                H5BaseFragment h5BaseFragment = h5Service.getTopH5BaseFragment();
                if (h5BaseFragment != null && h5BaseFragment.getH5Page() != null) {
                    h5Page = h5BaseFragment.getH5Page();
                } else {
                    h5Page = h5Service.getTopH5PageForTiny();
                }
            }
        } catch (Throwable e) {
            H5Log.d(TAG, "getTopH5Page...e:" + e);
        }
        return h5Page;
    }

    @Override
    public final void onExit() {
        // Called from the end view; it sends exitSession to the top page, if one is found, so that
        // page can end itself.
        H5Page h5Page = TraceDataManager.getTopH5Page2();
        if (h5Page != null) {
            h5Page.sendEvent("exitSession", null);
        }
    }

    @Override
    public void onConnectError(String channelId, int errorCode, String reason) {
        // Only logs the error; recv also routes JSON parse failures here, with code 1.
        H5Log.d(TAG, "onConnectError...error:" + errorCode + ",errorMessage:" + reason);
    }

    @Override
    public void recv(String data) {
        H5Log.d(TAG, "recv..." + data);
        // A null or empty message is logged and ignored.
        if (TextUtils.isEmpty(data)) {
            H5Log.d(TAG, "recv...message is null");
        } else {
            try {
                JSONObject message = JSONObject.parseObject(data);
                H5Log.d(TAG, message.toJSONString());

                if (message.containsKey("type")) {
                    String type = message.getString("type");
                    switch (type) {
                        case "refresh":
                            // Forces a flush of the queue with no new content, so the remote side
                            // gets whatever has been buffered so far.
                            this.addContent(null, true);
                            break;
                        case "disconnect":
                            // Closing the channel should lead to onConnectClosed, which calls
                            // release.
                            channel.close(0, "user close connection.");
                            break;
                        case "getDeviceInfo":
                            upload("getDeviceInfo", deviceInfo);
                            break;
                        // Unknown types, and messages with no type key, are ignored.
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                //消息解析异常
                onConnectError("", 1, String.format("data parse error, message=%s", data));
            }
        }
    }

    @Override
    public void recv(byte[] data) { this.recv(new String(data)); }

    private void startTicker() {
        // On a fresh instance startTime is 0 and tracing is already true, so this stores the
        // current time in milliseconds; later timestamps are offsets from it.
        this.startTime = this.getElapsedTime();
        this.stopped = false;
        FpsCollector.getInstance().start();
        ((TaskScheduleService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(TaskScheduleService.class.getName())).acquireExecutor(TaskScheduleService.ScheduleType.URGENT).execute(
                new Runnable() {
                    @Override
                    public final void run() {
                        // Exits only after stopTicker; the check runs after each wait, so the loop
                        // ends within about one interval.
                        while (!stopped) {
                            synchronized (frameLock){
                                try {
                                    // A timed wait on a private lock serves as a sleep of interval
                                    // ms; an interrupt just starts the next tick early.
                                    frameLock.wait(interval);
                                } catch (InterruptedException e) {/**/}
                            }

                            // With interval 100, FPS is taken on even ticks, which works out to
                            // about every 200 ms.
                            if (tick % fpsTickInterval == 0){
                                collectFps();
                            }

                            // Starting from tick 0, memory runs at tick 0, then tick is reset to 1
                            // and raised to 2. It runs again at 10, so after the first pass it
                            // repeats every 8 ticks, about every 800 ms.
                            if (tick % memoryTickInterval == 0){
                                collectMemory();

                                if (CpuCollector.getInstance().isAvailable()) {
                                    collectCpu();
                                }

                                // Resetting keeps tick small so it never overflows; the tick++
                                // below then makes it 2.
                                tick = 1;
                            }

                            tick++;
                        }
                    }
                }
        );
    }
    private void stopTicker() {
        // stopped is set before the FPS collector stops, so the loop ends after its current wait.
        this.stopped = true;
        FpsCollector.getInstance().stop();
    }

    // FPS
    private void collectFps() {
        // Each sample is a pooled bean: the getter is timed with elapsed start and end, its value
        // is wrapped as detail JSON, and the bean is turned into a string, queued and recycled.
        try {
            TraceDebugBean bean = TraceDebugBean.obtain();
            bean.name = "FPS";
            bean.startTime = String.valueOf(getElapsedTime());

            int fps = FpsCollector.getInstance().getFps();

            bean.endTime = String.valueOf(getElapsedTime());

            JSONObject detail = new JSONObject();
            detail.put(bean.name, fps);

            bean.detail = detail.toJSONString();

            String rs = bean.covertToString();
            this.addContent(rs, false);

            bean.recycle();
        } catch (Throwable t) {
            H5Log.e(TAG, t);
        }
    }

    // MEMORY
    private void collectMemory() {
        try {
            TraceDebugBean bean = TraceDebugBean.obtain();
            bean.name = "MEMORY";
            bean.startTime = String.valueOf(getElapsedTime());

            String mem = MemoryCollector.getInstance().getMemory();

            bean.endTime = String.valueOf(getElapsedTime());

            JSONObject detail = new JSONObject();
            // The memory string is parsed as an integer; a value that is not a number throws, is
            // logged, and that sample is dropped.
            detail.put(bean.name, Integer.valueOf(mem));
            detail.put("page", TDPageUtil.getCurrentPage());

            bean.detail = detail.toJSONString();

            String rs = bean.covertToString();
            this.addContent(rs, false);

            bean.recycle();

        } catch (Throwable t) {
            H5Log.e(TAG, t);
        }
    }

    // CPU
    private void collectCpu() {
        try {
            TraceDebugBean bean = TraceDebugBean.obtain();
            bean.name = "CPU";
            bean.startTime = String.valueOf(getElapsedTime());

            String cpuRate = CpuCollector.getInstance().getCpuUsage();

            // When the collector returns null, no CPU sample is queued for this tick.
            if (cpuRate != null) {
                bean.endTime = String.valueOf(getElapsedTime());

                JSONObject detail = new JSONObject();
                detail.put(bean.name, Double.valueOf(cpuRate));

                bean.detail = detail.toJSONString();

                String rs = bean.covertToString();
                this.addContent(rs, false);

                bean.recycle();
            }
        } catch (Throwable t) {
            H5Log.e(TAG, t);
        }
    }

    /**
     * Null or empty content with forceFlush false returns at once.
     */
    public final void addContent(String content, boolean forceFlush) {
        if (forceFlush || !TextUtils.isEmpty(content)) {
            synchronized (this.bufferLock) {
                if (!TextUtils.isEmpty(content)) {
                    this.messageQueue.offer(content);
                    // Size is counted in default-charset bytes, not characters.
                    this.bufferedBytes += content.getBytes().length;
                }

                // Flushes when forced or when the buffer passes 3 KB. For example, three samples
                // of about 1.1 KB each trigger the flush on the third call.
                if (forceFlush || bufferedBytes > 3*1024) {
                    // A failed upload keeps the queue and its byte count, so those samples go out
                    // with the next flush.
                    if (this.channel.isConnected()) {
                        if (this.upload("traceData", this.messageQueue))
                        {
                            messageQueue.clear();
                            bufferedBytes = 0;
                        }
                    } else if (bufferedBytes > 2*1024*1024) {
                        // if the socket connect fails, we'd like to keep last items
                        int oldSize = this.messageQueue.size();
                        // Drops the oldest tenth, so 50 queued items lose 5. With fewer than 10
                        // items nothing is dropped, even past 2 MB.
                        for (int i = 0, removeSize = oldSize / 10; i < removeSize; i++)
                            bufferedBytes -= messageQueue.removeFirst().getBytes().length;
                    }
                }
            }
        }
    }

    public final void addPendingContent(String content) {
        // The limit is checked outside the lock, and pendingBytes is only ever raised here. Once
        // the total passes 10 KB, later content is dropped.
        if (this.pendingBytes <= 10*1024) {
            synchronized (this.bufferLock) {
                if (!TextUtils.isEmpty(content)) {
                    // Shares the sample queue, so these items go out with the next addContent
                    // flush.
                    this.messageQueue.offer(content);
                    this.pendingBytes += content.getBytes().length;
                }
            }
        }
    }

    public final void collectStartUpTime() {
        // Repeats the collection on each call until the collector reports it is done.
        if (!startUpTimeCollected) {
            StartUpTimeCollector.collect();
            startUpTimeCollected = StartUpTimeCollector.isCollected();
        }
    }

    /**
     * Synchronized on this, not on bufferLock. A caller inside addContent holds both locks while
     * the queue is turned into JSON before it is cleared.
     */
    private synchronized boolean upload(String type, Object data) {
        try {
            JSONObject msg = new JSONObject();
            // The message shape is {"type": type, "data": data}; the data key is left out when
            // data is null.
            msg.put("type", type);

            if (data != null)
                msg.put("data", data);

            this.channel.send(msg.toJSONString());
            H5Log.debug(TAG, "upload[" + type + "]=>" + msg.toJSONString());
            return true;
        } catch (Exception e) {
            H5Log.d(TAG, e.toString());
            // A send failure is logged and reported as false, which tells addContent to keep its
            // queue.
            return false;
        }
    }

    /**
     * Holds the URL built in start; the connection itself is made straight from the local url
     * value.
     */
    private static final class ChannelConfig {
        String url;
        JSONObject extras;
        private ChannelConfig() {
        }
    }

    public final void evaluateScript(String functionName, String js) {
        // Does nothing unless tracing is on and a web view is available.
        if (tracing){
            APWebView webView = TDPageUtil.getWebView();
            if (webView != null){
                webView.evaluateJavascript(js, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                        // The script result is cast to a String and routed by functionName.
                        // imageScale goes to the image collector, domSize and domWidthDepth go to
                        // the DOM collector, and any other name is ignored.
                        handleResult((String)o);
                    }

                    private void handleResult(String result){
                        try{
                            switch (functionName){
                                case "imageScale":
                                    ImageScaleCollector.collect(result);
                                    break;
                                case "domSize":
                                case "domWidthDepth":
                                    DomCollector.getInstance().collect(functionName, result);
                                    break;
                            }
                        }catch (Throwable t){
                            H5Log.e(TAG, "evaluateJavascript onReceiveValue error. name is " + functionName);
                            H5Log.e(TAG, t.toString());
                        }
                    }
                });
            }
        }
    }

    public final void release() {
        // Clearing the holder makes the next getInstance build a new manager with a new channel.
        InstanceHolder.instance = null;
        this.tracing = false;
        H5Page h5Page = H5NebulaUtil.getH5Service().getTopH5Page();
        if (h5Page != null && h5Page.getWebView() != null){
            H5Log.d(TAG, "clear page cache:" + h5Page.toString() + " , webview:" + h5Page.getWebView().toString());
            // Clears the top page's web view cache, including disk files, so the next session does
            // not reuse cached resources.
            h5Page.getWebView().clearCache(true);
        }

        // Stops sampling last; the ticker may still run one more tick, and its samples then carry
        // zero timestamps because tracing is already false.
        this.stopTicker();
    }
}
