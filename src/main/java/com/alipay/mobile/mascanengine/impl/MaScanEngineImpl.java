/*
 * Wraps the parent engine's frame decoding with per-session performance counting, a candidate and
 * blacklist filter on decoded codes, and building of report data. init reads a parameter map and
 * routes the keys it knows to a new ScanStrategy, to flags and to the blur detectors; it passes
 * every other key to the parent's init. Each process call goes to a doProcess override, which
 * creates a RecognizedPerformance on first use, lets the parent decode, then counts the frame and
 * adds blur time. onProcessFinish runs each result through the strategy, may hold one back as a
 * candidate, and hands the final code to maCallback. destroy reports decode info and performance,
 * caches the ext info and clears session state; start clears the candidate and the stats so the
 * next session starts from zero.
 */
package com.alipay.mobile.mascanengine.impl;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alipay.ma.MaBuryPoint;
import com.alipay.ma.MaLogger;
import com.alipay.ma.decode.MaDecode;
import com.alipay.ma.decode.MaSdkConfigManager;
import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.BQCScanResult;
import com.alipay.mobile.bqcscanservice.MPaasLogger;
import com.alipay.mobile.mascanengine.MaEngineService;
import com.alipay.mobile.mascanengine.MaUtils;
import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.alipay.mobile.strategies.ScanStrategy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MaScanEngineImpl extends MaEngineService {
    /**
     * Parameter key read by init; a String value equal to "yes", ignoring case, turns inDebugMode
     * on.
     */
    public static final String KEY_IN_DEBUG_MODE = "in_debug_mode";
    /**
     * Replaced with a new instance on every init, so blacklists and lazy settings do not carry
     * over; it is null before the first init, which the code checks for.
     */
    private ScanStrategy scanStrategy;
    /**
     * A result that the strategy marked as a candidate and that was kept from the callback; it is
     * cleared by init, by start, once it is returned or dropped, and when a later result gets
     * through.
     */
    private MultiMaScanResult  candidateResult;
    /**
     * startElapsedRealtime is set in init and both values are zeroed there or in destroy; no other
     * code in this class reads them.
     */
    private long startElapsedRealtime, lastScanTimestamp;
    /**
     * Set from the "diagnose_scan_focus" parameter and cleared in destroy.
     */
    private boolean diagnoseScanFocus; //if diagnose scan is triggered
    /**
     * Built once by getResultExtInfo or destroy; nothing in this class sets it back to null, so
     * after the first successful build every call returns the same map.
     */
    private volatile Map<String, String> resultExtInfo;

    /**
     * Wall-clock milliseconds at which candidateResult was stored; onProcessFinish compares it
     * against a 100 ms window.
     */
    private long candidateTimestamp = Long.MAX_VALUE; //能扫到码的时间

    /**
     * Set only from the "scan_upload_image" parameter; no other code in this class reads it.
     */
    private boolean uploadScanImage = false; //是否上传扫码图片

    private boolean camera2UploadImage = false; //camera2上传图片

    /**
     * One map, reused on every call; getRunningInfo returns this map itself, so destroy's clear()
     * also empties a map a caller got earlier.
     */
    private Map<String, String> runningInfo = new HashMap<>(); //MAScanEngine获取上报信息

    /**
     * Makes sure markFirstFrameIn passes only the first frame of a session to MaDecode; init and
     * destroy set it back to false.
     */
    public boolean mEngineFirstFrameMarked;

    /**
     * Stats for the current session; null until the first frame after init or start, and set to
     * null again by destroy once they have been uploaded.
     */
    public RecognizedPerformance mRecognizedPerformance;

    /**
     * Counters for one scan session, filled by the doProcess overrides, copied as a string onto
     * each result and uploaded from destroy.
     */
    public static class RecognizedPerformance {
        /**
         * Key under which getRunningInfo reports durationOfBlur.
         */
        public static final String DURATION_BLUR = "DurationOfBlur";
        public String type;
        public int scanType;
        public int unrecognizedFrame;
        public long sumDurationOfUnrecognized;
        public long durationOfRecognized;
        public long durationOfBlur;
        public long durationOfBlurSVM;
        public long lastEngineTimestamp;
        public JSONObject perfJson;
        public long detectFrameCountBlurSVM; //blurSVM分类帧数
        public float detectAvgDurationBlurSVM;//blurSVM分类平均耗时
        public long durationOfNoNeedCheckBlurSVM; //blurSVM免检时间

        public boolean whetherGetTheSameLaplaceValue; //是否出现多帧Laplace值都相同的情况
        public int sameLaplaceValueCount;//多帧Laplace值相同的次数
        /**
         * Wall-clock time of construction; destroy uses it for the 8000 ms no-recognition rule.
         */
        public long startScanTimestamp;

        /**
         * A duration of zero or less, such as the -1 that doProcess can pass, is ignored.
         * Unrecognized frames add to a count and a sum, and the cap keeps the sum from
         * overflowing; near the cap, frames are no longer counted either. A recognized frame
         * overwrites the field, so only the last one is kept. Example: unrecognized 30 and 40,
         * then recognized 50, gives unrecognizedFrame=2, sum=70 and durationOfRecognized=50.
         */
        public void increaseFrame(boolean recognized, long duration) {
            if (duration > 0) {
                if (!recognized) {
                    if (sumDurationOfUnrecognized < Long.MAX_VALUE - 1000) {
                        unrecognizedFrame++;
                        sumDurationOfUnrecognized += duration;
                    }
                } else {
                    durationOfRecognized = duration;
                }
            }
        }

        /**
         * reset runs first so perfJson is a new object; type and scanType are set after it because
         * reset nulls them.
         */
        public RecognizedPerformance(String type, int scanType){
            reset();
            this.type = type;
            this.scanType = scanType;
            this.startScanTimestamp = System.currentTimeMillis();
        }


        /**
         * Only the fields listed here are cleared; the SVM detection counters, the Laplace fields
         * and startScanTimestamp keep their values.
         */
        public void reset() {
            type = null;
            scanType = 0;
            unrecognizedFrame = 0;
            sumDurationOfUnrecognized = 0;
            durationOfRecognized = 0;
            durationOfBlur = 0;
            lastEngineTimestamp = 0;
            perfJson = new JSONObject();
            durationOfBlurSVM = 0;
            MaLogger.d("MaScanEngineImpl", "reset perf object");
        }

        @Override
        public String toString() {
            // Each field is written as name=value followed by '^', for example
            // "type=Normal^scanType=0^unrecognizedFrame=2^...", and the doProcess overrides attach
            // this text to each result.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("type=").append(type).append("^");
            stringBuilder.append("scanType=").append(scanType).append("^");
            stringBuilder.append("unrecognizedFrame=").append(unrecognizedFrame).append("^");
            stringBuilder.append("sumDurationOfUnrecognized=").append(sumDurationOfUnrecognized).append("^");
            stringBuilder.append("durationOfRecognized=").append(durationOfRecognized).append("^");
            stringBuilder.append("durationOfBlur=").append(durationOfBlur).append("^");
            stringBuilder.append("durationOfBlurSVM=").append(durationOfBlurSVM).append("^");
            stringBuilder.append("detectFrameCountBlurSVM=").append(detectFrameCountBlurSVM).append("^");
            stringBuilder.append("detectAvgDurationBlurSVM=").append(detectAvgDurationBlurSVM).append("^");
            stringBuilder.append("durationOfNoNeedCheckBlurSVM=").append(durationOfNoNeedCheckBlurSVM).append("^");
            stringBuilder.append("whetherGetTheSameLaplaceValue=").append(whetherGetTheSameLaplaceValue).append("^");
            stringBuilder.append("sameLaplaceValueCount=").append(sameLaplaceValueCount).append("^");
            return stringBuilder.toString();
        }

        public void uploadRecognized() {
            // Uploads only if at least one frame was counted, so a session with no frames sends
            // nothing.
            if (durationOfRecognized > 0 || unrecognizedFrame > 0) {
                MaBuryPoint.recordPerformance(this);
            }
        }

        /**
         * Does anything only when statisticsPerfData is on, which init sets from
         * "scan_statistics_perf". Every value in MaDecode's info map is cast to byte[] and turned
         * into a string. Timing entries go through the microseconds-to-milliseconds helper; counts
         * and flags are copied as they are. Any exception, for example a value that is not a
         * byte[], is logged and stops the merge, and the keys already written stay in perfJson.
         * doProcess(Point) calls it only on a successful decode.
         */
        public void mergeMaSdkParameters(){
            MaLogger.d("MaScanEngineImpl", "mergeMaSdkParameters: " + statisticsPerfData);
            if (statisticsPerfData) {
                Map decodeResultInfo = MaDecode.getDecodeInfoJ();
                if (decodeResultInfo == null) {
                    MaLogger.d("MaScanEngineImpl", "decodeResultInfo: null");
                } else {
                    MaLogger.d("MaScanEngineImpl", "decodeResultInfo: " + decodeResultInfo + ", size=" + decodeResultInfo.size());
                    try {
                        String decodeThreadTimeStr = MaUtils.microsecondsStringToMilliSeconds(MaUtils.utfBytesToString((byte[]) decodeResultInfo.get("decodeThreadTime")));
                        perfJson.put("decodeThreadTime", decodeThreadTimeStr);

                        String wholeRealTimeCostStr = MaUtils.microsecondsStringToMilliSeconds(MaUtils.utfBytesToString((byte[]) decodeResultInfo.get("wholeRealTimeCost")));
                        perfJson.put("wholeRealTimeCost", wholeRealTimeCostStr);

                        String wholeThreadTimeStr = MaUtils.microsecondsStringToMilliSeconds(MaUtils.utfBytesToString((byte[]) decodeResultInfo.get("wholeThreadTime")));
                        perfJson.put("wholeThreadTime", wholeThreadTimeStr);

                        String scanNothingDurationStr = MaUtils.microsecondsStringToMilliSeconds(MaUtils.utfBytesToString((byte[]) decodeResultInfo.get("scanNothingDuration")));
                        perfJson.put("scanNothingDuration", scanNothingDurationStr);

                        String firstFrameInDurationTimeStr = MaUtils.microsecondsStringToMilliSeconds(MaUtils.utfBytesToString((byte[]) decodeResultInfo.get("firstFrameInDurationTime")));
                        perfJson.put("firstFrameInDurationTime", firstFrameInDurationTimeStr);

                        // The zoom factor is copied without unit conversion, unlike the timing
                        // entries above.
                        String cameraZoomFactorStr = MaUtils.utfBytesToString((byte[]) decodeResultInfo.get("cameraZoomFactor"));
                        perfJson.put("cameraZoomFactor", cameraZoomFactorStr);

                        Object decodeFindDetectorResultObj = decodeResultInfo.get("DecodeStep_find_DetectorResult");
                        perfJson.put("DecodeStep_find_DetectorResult", MaUtils.utfBytesToString((byte[]) decodeFindDetectorResultObj));

                        String xNNStartTimeStr = MaUtils.microsecondsStringToMilliSeconds(MaUtils.utfBytesToString((byte[]) decodeResultInfo.get("xNNStartTime")));
                        perfJson.put("xNNStartTime", xNNStartTimeStr);

                        String xNNRectTotalFrameStr = MaUtils.utfBytesToString((byte[]) decodeResultInfo.get("xNNRectTotalFrame"));
                        perfJson.put("xNNRectTotalFrame", xNNRectTotalFrameStr);

                        Object isAIDetectedObj = decodeResultInfo.get("isAIDetected");
                        perfJson.put("isAIDetected", MaUtils.utfBytesToString((byte[]) isAIDetectedObj));

                        // The source key is "xnnFrameCount" but it is stored as "xNNFrameCount";
                        // consumers of perfJson read the stored name.
                        String xNNFrameCountStr = MaUtils.utfBytesToString((byte[]) decodeResultInfo.get("xnnFrameCount"));
                        perfJson.put("xNNFrameCount", xNNFrameCountStr);

                        String decodeFrameCountStr = MaUtils.utfBytesToString((byte[]) decodeResultInfo.get("decodeFrameCount"));
                        perfJson.put("decodeFrameCount", decodeFrameCountStr);

                        String usingBinaryIDStr = MaUtils.utfBytesToString((byte[]) decodeResultInfo.get("usingBinaryID"));
                        perfJson.put("usingBinaryID", usingBinaryIDStr);

                        // CROP_H and CROP_W are stored under the keys cropH and cropW.
                        Object cropHObj = decodeResultInfo.get("CROP_H");
                        perfJson.put("cropH", MaUtils.utfBytesToString((byte[]) cropHObj));

                        Object cropWObj = decodeResultInfo.get("CROP_W");
                        perfJson.put("cropW", MaUtils.utfBytesToString((byte[]) cropWObj));

                    } catch (Exception e) {
                        MaLogger.e("MaScanEngineImpl", "mergeSdkParameters: " + e.getMessage());
                    }
                }
            }
        }

    }

    @Override
    public void setResultCallback(BQCScanEngine.EngineCallback engineCallback) {
        // Only defers to the parent; the callback that onProcessFinish uses is the parent's
        // maCallback.
        super.setResultCallback(engineCallback);
    }

    @Override
    public boolean init(Context context, Map<String, Object> parameters) {
        startElapsedRealtime = SystemClock.elapsedRealtime(); //直接取开机时间，防止系统时间被更改后出现问题
        lastScanTimestamp = 0L;
        mEngineFirstFrameMarked = false;
        String scanUIType = "oldUI";
        String scanSourceId = "null";
        //set log
        MaLogger.setLogger(new com.alipay.mobile.MaLogAdapter());
        // The recorder class is loaded by reflection; if it is missing or cannot be created, the
        // exception is logged and init goes on without a recorder. The instance is installed only
        // if it implements MaBuryPoint.Recorder.
        try {
            Class<?> recordLogClass = Class.forName("com.alipay.mobile.mascanengine.BuryRecord");
            if (recordLogClass != null) {
                Object newRecordLogClazz = recordLogClass.newInstance();
                if (newRecordLogClazz instanceof MaBuryPoint.Recorder) {
                    MaBuryPoint.setRecorder((MaBuryPoint.Recorder) newRecordLogClazz);
                }
            }
        } catch (ClassNotFoundException e) {
            MaLogger.logException("MaScanEngineImpl", e);
        } catch (IllegalAccessException e) {
            MaLogger.logException("MaScanEngineImpl", e);
        } catch (InstantiationException e) {
            MaLogger.logException("MaScanEngineImpl", e);
        }

        // A new strategy each session drops the blacklist entries added before.
        scanStrategy = new ScanStrategy();
        candidateResult = null;

        String multiCodesConfig = null;
        Map<String, Object> parametersForBinder = new HashMap<>();
        // Null values are skipped and not forwarded. The first three keys cast their value to
        // String without a check. The other keys match only with a String value; otherwise they
        // fall to the last branch and go to the parent. Boolean flags are true only for "yes" in
        // any case, so "YES" turns one on and "true" leaves it off.
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                Object object = parameters.get(key);
                if (object != null) {
                    if (TextUtils.equals(key, "scan_lazy_recognize_time")) {
                        scanStrategy.setLazyRecognizeTime((String)object);
                    } else if (TextUtils.equals(key, "scan_black_list")) {
                        // The scan blacklist is split on ';' and the sync blacklist on ','.
                        scanStrategy.addBlackList((String) object, ";");
                    } else if (TextUtils.equals(key, "sync_black_list")) {
                        scanStrategy.addBlackList((String) object, ",");
                    } else if (TextUtils.equals(key, "scan_upload_image") && object instanceof String) {
                        uploadScanImage = "yes".equalsIgnoreCase((String)object);
                    } else if (TextUtils.equals(key, "camera2_upload_image") && object instanceof String) {
                        camera2UploadImage = "yes".equalsIgnoreCase((String)object);
                    } else if (TextUtils.equals(key, "diagnose_scan_focus") && object instanceof String) {
                        diagnoseScanFocus = "yes".equalsIgnoreCase((String)object);
                    } else if (TextUtils.equals(key, KEY_IN_DEBUG_MODE) && object instanceof String) {
                        inDebugMode = "yes".equalsIgnoreCase((String)object);
                    } else if (TextUtils.equals(key, "key_enable_blur") && object instanceof String) {
                        com.alipay.ma.statistics.blur.BlurDetector.setEnabled("yes".equalsIgnoreCase((String)object));
                    } else if (TextUtils.equals(key, "key_enable_blur_svm") && object instanceof String) {
                        com.alipay.ma.statistics.blur.BlurSvmDetector.setEnabled("yes".equalsIgnoreCase((String)object));
                    } else if (TextUtils.equals(key, "key_blur_svm_params")&& object instanceof String) {
                        com.alipay.ma.statistics.blur.BlurSvmDetector.setParams((String) object);
                    } else if (TextUtils.equals(key, "scan_statistics_perf") && object instanceof String) {
                        MaLogger.d("MaScanEngineImpl", "scan_statistics_perf=" + object);
                        statisticsPerfData = "yes".equalsIgnoreCase((String)object);
                    } else if (TextUtils.equals(key, "callback_pace_second") && object instanceof String) {
                        adjustCallbackPaceSecond((String)object);
                    } else if (TextUtils.equals(key, "scanUIType") && object instanceof String) {
                        scanUIType = (String)object;
                    } else if (TextUtils.equals(key, "scan_SourceId") && object instanceof String) {
                        scanSourceId = (String)object;
                    } else if (TextUtils.equals(key, "masdk_filter_config") && object instanceof String) {
                        multiCodesConfig = (String) object;
                    } else {
                        // Keys not handled above are the only parameters the parent's init
                        // receives.
                        parametersForBinder.put(key, object);
                    }
                }
            }
        }
        MaLogger.d("MaScanEngineImpl", "MultiCodesConfigManager multiCodesConfig= " + multiCodesConfig);
        // Called even when no filter config was given, in which case null is passed.
        MaSdkConfigManager.refreshConfig(multiCodesConfig);
        MaDecode.scanUIType = scanUIType;
        // scanSourceId defaults to the text "null", which is not empty, so MaDecode's value keeps
        // its old content only when a caller passes an empty string.
        if(!TextUtils.isEmpty(scanSourceId))
            MaDecode.scanSourceId = scanSourceId;
        MaLogger.d("MaScanEngineImpl", "scanUiType= " + scanUIType+ ",scanSourceId=" + scanSourceId);
        super.init(context, parametersForBinder);

        // Runs after super.init so the reader parameters are refreshed with the parent already set
        // up.
        if (statisticsPerfData) {
            MaDecode.refreshInitedReaderParams();
        }

        // Drops the decode info and stats of any earlier session; both are created again on later
        // calls.
        mDecodeInfo = null;
        mRecognizedPerformance = null;
        return true;
    }

    @Override
    public Class<? extends BQCScanEngine> getEngineClazz() {
        return MaScanEngineImpl.class;
    }

    @Override
    public void destroy() {
        MaLogger.d("MaScanEngineImpl", "MaScanEngine Destroy");
        startElapsedRealtime = 0L;
        lastScanTimestamp = 0L;
        diagnoseScanFocus = false;

        //保存decodeInfo信息
        if (resultExtInfo == null)
            resultExtInfo = buildResultExtInfo();

        mEngineFirstFrameMarked = false; //destroy时把首帧标志位给置零

        // Decode info is recorded when the session ran at least 8000 ms by wall clock without a
        // recognized frame. A failure event is sent when the decode info is not empty, nothing was
        // recognized, and the exit was not for album decoding. Example: started at T, destroyed at
        // T+9000 with durationOfRecognized 0 and no album exit, so both reports go out.
        if(mRecognizedPerformance != null && mDecodeInfo != null ) {
            long currentTime = System.currentTimeMillis();
            if((currentTime - mRecognizedPerformance.startScanTimestamp) >= 8000 && mRecognizedPerformance.durationOfRecognized == 0){
                MaBuryPoint.recordDecodeInfo(mDecodeInfo);
            }
            if (mDecodeInfo != null && mDecodeInfo.size() != 0 && (mRecognizedPerformance.durationOfRecognized == 0) && !isExitForAlbumDecode()) {
                MaBuryPoint.recordEvent("SCAN_CODE_FAILED", "SCAN_CODE_FAILED", mDecodeInfo);
            }
        }

        // Runs before the blur SVM figures are copied, so mBlurSVM is read after the parent's
        // destroy.
        super.destroy();

        if (mRecognizedPerformance != null) {
            // 收集模糊检测统计信息
            if (mBlurSVM != null) {
                mRecognizedPerformance.detectFrameCountBlurSVM = mBlurSVM.getDetectFrameCount();
                mRecognizedPerformance.detectAvgDurationBlurSVM = mBlurSVM.getDetectAvgDuration();
                mRecognizedPerformance.durationOfNoNeedCheckBlurSVM = mBlurSVM.getDurationOfNoNeedCheck();
                mRecognizedPerformance.whetherGetTheSameLaplaceValue = mBlurSVM.hasSameLaplaceValue();
                mRecognizedPerformance.sameLaplaceValueCount = mBlurSVM.getSameLaplaceValueCount();
            }
            mRecognizedPerformance.uploadRecognized();
        }

        // Clears the map that getRunningInfo hands out, so a reference a caller holds is emptied
        // as well.
        if (runningInfo != null) runningInfo.clear();
        mRecognizedPerformance = null;

        // Logger and event state are cleared last, after every report above has been made.
        MaLogger.clear();
        MaBuryPoint.clear();
    }

    @Override
    public void start() {
        MaLogger.d("MaScanEngineImpl", "MaScanEngine Start");
        // The parent starts first; the stats are then nulled so the next processed frame creates a
        // fresh RecognizedPerformance.
        super.start();
        candidateResult = null;
        mRecognizedPerformance = null;
    }

    @Override
    protected MultiMaScanResult doProcessBinary(byte[] data, Camera camera, Rect cropRect, int binarizeMethod, Camera.Size previewSize, int previewFormat, int avgGray, float zoomFactor) {
        if(data == null){
            return null;
        } else {
            long start =  System.currentTimeMillis();
            if(mRecognizedPerformance == null){
                mRecognizedPerformance = new RecognizedPerformance("", recognizeType == null ? 0 : recognizeType.getType());
            }
            MultiMaScanResult result = super.doProcessBinary(data, camera, cropRect, binarizeMethod, previewSize, previewFormat, avgGray, zoomFactor);

            long duration = start > 0 ? (System.currentTimeMillis() - start) : -1;
            if (result == null) {
                mRecognizedPerformance.increaseFrame(false, duration);
            } else {
                mRecognizedPerformance.increaseFrame(true, duration);
            }

            // Blur time grows by one check interval per new lastCallbackTimestamp; frames that
            // share a timestamp add nothing. Example: an interval of 200 over three frames with
            // one timestamp adds 200 once. Only whetherBlur counts on this path.
            if(whetherBlur && mRecognizedPerformance.lastEngineTimestamp != lastCallbackTimestamp) {
                if (MaLogger.isDebugEnabled()) {
                    MaLogger.d("MaScanEngineImpl", "doProcessBinary: whetherBlur=true, blurInterval=" + mBlurCheckInterval);
                }
                mRecognizedPerformance.durationOfBlur += mBlurCheckInterval;
                mRecognizedPerformance.lastEngineTimestamp = lastCallbackTimestamp;
            }

            if(mRecognizedPerformance != null && result != null){
                result.recognizedPerformance = mRecognizedPerformance.toString();
            }
            return result;
        }
    }

    @Override
    protected MultiMaScanResult doProcess(byte[] data, Camera camera, Rect cropRect, Camera.Size previewSize, int previewFormat) {
        if(data == null){
            return null;
        } else {
            if(mRecognizedPerformance == null){
                mRecognizedPerformance = new RecognizedPerformance("Normal", recognizeType == null ? 0 : recognizeType.getType());
            }
            MultiMaScanResult result = super.doProcess(data, camera, cropRect, previewSize, previewFormat);

            // Either blur flag can trigger the update, but lastEngineTimestamp advances once, so
            // each callback timestamp adds at most one interval to each total.
            if ((whetherBlur || whetherBlurSVM) && mRecognizedPerformance.lastEngineTimestamp != lastCallbackTimestamp) {
                if(MaLogger.isDebugEnabled()){
                    MaLogger.d("MaScanEngineImpl", "doProcess: whetherBlur="+whetherBlur+ ", whetherBlurSVM="+ whetherBlurSVM + ",blurInterval=" + mBlurCheckInterval);
                }
                if (whetherBlur) {
                    mRecognizedPerformance.durationOfBlur += mBlurCheckInterval;
                }
                if(whetherBlurSVM) {
                    mRecognizedPerformance.durationOfBlurSVM += mBlurCheckInterval;
                }
                mRecognizedPerformance.lastEngineTimestamp = lastCallbackTimestamp;
            }
            if(mRecognizedPerformance != null && result != null){
                result.recognizedPerformance = mRecognizedPerformance.toString();
            }
            return result;
        }
    }

    @Override
    protected MultiMaScanResult doProcess(byte[] data, Rect cropRect, Point previewSize, int strideWidth, int imageFormat) {
        if(data == null){
            return null;
        } else {
            long start = System.currentTimeMillis();
            if(mRecognizedPerformance == null){
                mRecognizedPerformance = new RecognizedPerformance("Normal", recognizeType == null ? 0 : recognizeType.getType());
            }
            MultiMaScanResult result = super.doProcess(data, cropRect, previewSize, strideWidth, imageFormat);

            long duration = start > 0 ? (System.currentTimeMillis() - start) : -1;
            if (result == null) {
                mRecognizedPerformance.increaseFrame(false, duration);
            } else {
                mRecognizedPerformance.increaseFrame(true, duration);

                // Runs only when a code was decoded, so perfJson holds SDK figures only from
                // successful frames.
                mRecognizedPerformance.mergeMaSdkParameters();
            }

            if ((whetherBlur || whetherBlurSVM) && mRecognizedPerformance.lastEngineTimestamp != lastCallbackTimestamp) {
                if(MaLogger.isDebugEnabled()){
                    MaLogger.d("MaScanEngineImpl", "doProcess: whetherBlur="+whetherBlur+ ", whetherBlurSVM="+ whetherBlurSVM  + ",blurInterval=" + mBlurCheckInterval);
                }
                if (whetherBlur) {
                    mRecognizedPerformance.durationOfBlur += mBlurCheckInterval;
                }
                if(whetherBlurSVM) {
                    mRecognizedPerformance.durationOfBlurSVM += mBlurCheckInterval;
                }
                mRecognizedPerformance.lastEngineTimestamp = lastCallbackTimestamp;
            }
            if (mRecognizedPerformance != null && result != null) {
                result.recognizedPerformance = mRecognizedPerformance.toString();
            }
            return result;
        }
    }

    @Override
    public BQCScanResult process(byte[] data, Rect cropRect, Point previewSize, int strideWidth, int imageFormat) {
        // Both process overloads forward straight to the matching doProcess, which returns a
        // MultiMaScanResult.
        return doProcess(data, cropRect, previewSize, strideWidth, imageFormat);
    }

    @Override
    public BQCScanResult process(byte[] data, Camera camera, Rect cropRect, Camera.Size previewSize, int previewFormat){
        return doProcess(data, camera, cropRect, previewSize, previewFormat);
    }

    @Override
    public boolean onProcessFinish(BQCScanResult result) {
        if (result == null && maCallback != null) {
            // Result type 0 tells the callback that this frame produced nothing.
            maCallback.onScanResultType(0, null);
        }

        // 扫码码返回不为空，且用户没有拦截结果回调
        boolean bqcScanResult = false;
        // Short-circuiting means translate2MaCodeList runs only when both a result and a callback
        // exist; an intercepted result skips the strategy, and false is returned.
        if (result != null && maCallback != null && maCallback.onMaCodeInterceptor(translate2MaCodeList(result))) {
            MaLogger.d("MaScanEngineImpl", "scan ma code is intercepted,result=" + result);
        } else {
            boolean hasCandidate = false ;
            //0. check api
            if (scanStrategy != null) {
                //1. check blacklist,candidate
                if (result != null) {
                    // The cast assumes every non-null result comes from this class's doProcess
                    // overrides.
                    MultiMaScanResult multiMaScanResult = (MultiMaScanResult) result;
                    if (multiMaScanResult.maScanResults != null && multiMaScanResult.maScanResults.length > 0) {
                        //check candidate and blacklist
                        MultiMaScanResult newResult = scanStrategy.checkResult(multiMaScanResult);
                        // A candidate is held rather than delivered: the result becomes null, the
                        // engine API's recognize results are reset, and the callback gets type 1.
                        // Any other result, possibly changed by checkResult, carries on with type
                        // 2.
                        if (newResult != null && newResult.candidate) {
                            candidateResult = newResult;
                            candidateTimestamp = System.currentTimeMillis();
                            result = null;

                            if(mEngineApi != null) {
                                mEngineApi.resetRecognizeResults();
                            }

                            if (maCallback != null) {
                                maCallback.onScanResultType(1, newResult);
                            }
                        } else {
                            result = newResult;
                            if (maCallback != null) {
                                maCallback.onScanResultType(2, newResult);
                            }
                        }
                    }
                }
                //2. get candidate result if not null
                if(scanStrategy.shouldReturnCandidate() && result == null && candidateResult != null) {
                    long diff = System.currentTimeMillis() - candidateTimestamp;
                    if (diff <= 100) result = candidateResult;
                    MaBuryPoint.recordCandidate(candidateResult.candidate, candidateResult.maScanResults[0].text);
                    candidateResult = null;
                }
                hasCandidate = scanStrategy.hasCandidate;
            }
            if (result != null && maCallback != null && result instanceof MultiMaScanResult) {
                try {
                    // The blacklist figures are filled in only when the strategy saw a candidate;
                    // otherwise they stay null and 0.
                    long firstEngineScanBlackCost2Success = 0;
                    String firstEngineScanBlackCode = null;
                    if (scanStrategy != null && hasCandidate) {
                        firstEngineScanBlackCode = scanStrategy.lastBlackCode;
                        firstEngineScanBlackCost2Success = System.currentTimeMillis() - scanStrategy.firstBlackCodeTimestamp;
                    }
                    String successEngineScanCode = "";
                    boolean successCodeIsBlackCode = false;
                    if (scanStrategy != null) {
                        successEngineScanCode = ((MultiMaScanResult) result).maScanResults[0].text;
                        successCodeIsBlackCode = scanStrategy.isBlackCode(successEngineScanCode);
                    }
                    MaLogger.d("MaScanEngineImpl", "recordScanSuccessResult, finalCode=" + successEngineScanCode + ",lastBlackCode=" + firstEngineScanBlackCode + ",firstScanBlackCode2SuccessDuration=" + firstEngineScanBlackCost2Success + ",isFinalBlackCode=" + successCodeIsBlackCode);
                    MaBuryPoint.recordScanSuccess(((MultiMaScanResult) result).maScanResults[0], hasCandidate, firstEngineScanBlackCode, firstEngineScanBlackCost2Success, successCodeIsBlackCode);
                } catch (Throwable e) {
                }
                if (maCallback != null) {
                    maCallback.onResultMa((MultiMaScanResult) result);
                }
                bqcScanResult = true;
            } else {
                // Reached when there is no callback or the result is of another type; a non-null
                // result still counts as handled and clears the held candidate.
                bqcScanResult = result != null;

                //reset candidate result
                if (bqcScanResult) {
                    candidateResult = null;
                }
            }
        }
        return bqcScanResult;
    }

    @Override
    public void setWhetherFirstSetup(boolean whetherFirstSetup) {
    }

    @Override
    public void markFirstFrameIn(long milliSeconds) {
        if(!mEngineFirstFrameMarked) {
            MaDecode.markFirstFrameIn(milliSeconds);
            mEngineFirstFrameMarked = true;
        }
    }

    @Override
    public void markEachEngineFrameIn(long milliSeconds) {
        // Every engine frame is passed on, unlike the first-frame mark above.
        MaDecode.markEngineFrameIn(milliSeconds);
    }

    /**
     * 获取扫码部分分帧数据
     */
    @Override
    public long[] getRecognizeResult(){
        long result[] = new long[5];
        if(mRecognizedPerformance != null) {
            result[0] = mRecognizedPerformance.unrecognizedFrame;
            if (mRecognizedPerformance.durationOfRecognized > 0) {
                result[0] += 1;
            }
        } else {
            result = null;
        }

        return result;
    }

    /**
     * 判断是否注册了回调函数
     */
    @Override
    public boolean whetherBqcScanCallbackRegisted() {
        return (maCallback != null);
    }

    /**
     *  build AP result info
     */
    private Map<String, String> buildResultExtInfo() {
        Map<String, String> extInfo = null;
        try {
            if (mDecodeInfo == null) {
                mDecodeInfo = MaDecode.getDecodeInfoJ();
            }
            if (mDecodeInfo == null) return null;
            Object durationInfo = mDecodeInfo.get("scanNothingDuration");
            if (durationInfo != null) {
                extInfo = new HashMap<String, String>();

                // The bytes are decoded with the platform default charset.
                String scanCodeUnusefulCost = new String((byte[]) durationInfo);
                JSONObject extMsgJson = new JSONObject();
                extMsgJson.put("type", "COST");
                // Removing the last three digits divides by 1000 and truncates: "12345" gives
                // "12", and three digits or fewer give "0".
                if (scanCodeUnusefulCost.length() <= 3) {
                    extMsgJson.put("value", "0");
                } else {
                    //drop the last three digits
                    String wantToReportTime = scanCodeUnusefulCost.substring(0, scanCodeUnusefulCost.length() - 3);
                    extMsgJson.put("value", wantToReportTime);
                }
                extInfo.put("PHASE_SCAN_CODE_IND_USELESS", extMsgJson.toString());

                //wholeRealTimeCost - lastHasCodeDuration2 as new useless cost time
                try {
                    Object wholeRealTimeCost = mDecodeInfo.get("wholeRealTimeCost");
                    Object lastHasCodeCost2 = mDecodeInfo.get("lastHasCodeDuration2");
                    // Both values must parse as int; if one is missing or cannot be parsed, only
                    // this entry is skipped and logged. Example: 5600000 - 1200000 gives 4400000 /
                    // 1000 = 4400.
                    int wholeTime = Integer.parseInt(new String((byte[]) wholeRealTimeCost));
                    int last2StreamTime= Integer.parseInt(new String((byte[]) lastHasCodeCost2));
                    int uselessTime = (wholeTime - last2StreamTime) / 1000;
                    JSONObject extMsgJson2 = new JSONObject();
                    extMsgJson2.put("type", "COST");
                    extMsgJson2.put("value", String.valueOf(uselessTime));
                    extInfo.put("PHASE_SCAN_CODE_IND_USELESS2", extMsgJson2.toString());
                } catch (Exception e) {
                    MPaasLogger.e("MaScanEngineImpl", new Object[]{"PHASE_SCAN_CODE_IND_USELESS2 error:"}, e);
                }

                JSONObject extMsgJson3 = new JSONObject();
                extMsgJson3.put("type", "env");
                // Without a strategy this entry reports "false" rather than being left out.
                String scanLazyConfig =  (scanStrategy == null) ? "false" : String.valueOf(scanStrategy.hitBlackList);
                extMsgJson3.put("value", scanLazyConfig);
                extInfo.put("PHASE_SCAN_CODE_IND_IN_BLACKLIST", extMsgJson3.toString());
            }
        } catch (Exception e) {
            extInfo = null;
        }
        return extInfo;
    }

    @Override
    public Map<String, String> getResultExtInfo() {
        // Built on first use; if the build returns null, the next call tries again.
        return resultExtInfo != null ? resultExtInfo :  (resultExtInfo = buildResultExtInfo());
    }


    @Override
    public Map<String, String> getRunningInfo() {
        // Writes into the shared runningInfo map; it adds nothing while there are no stats, so the
        // map may be empty or keep its earlier entries.
        if (mRecognizedPerformance != null) {
            runningInfo.put(RecognizedPerformance.DURATION_BLUR,
                    String.valueOf(mRecognizedPerformance.durationOfBlur));
            MPaasLogger.d("MaScanEngineImpl", new Object[]{"getEngineRunningInfo: perfJson=", mRecognizedPerformance.perfJson == null ? "null" : mRecognizedPerformance.perfJson.toString()});
            if (mRecognizedPerformance.perfJson != null) {
                runningInfo.put("key_engine_perf", mRecognizedPerformance.perfJson.toString());
            }
        }
        return runningInfo;
    }

    /**
     * 获取模糊时长
     */
    @Override
    public long getDurationOfBlur() {
        // Returns the SVM blur time, not durationOfBlur, and -1 when the session has no stats yet.
        return mRecognizedPerformance != null ? mRecognizedPerformance.durationOfBlurSVM : -1L;
    }

    /**
     * 获取模糊检测免检时长
     */
    @Override
    public long getDurationOfNonNeedCheckBlur() {
        // Returns 0 when there is no SVM detector or when reading it throws.
        try {
            if (mBlurSVM != null) {
                return mBlurSVM.getDurationOfNoNeedCheck();
            }
        } catch (Throwable err) {
            MPaasLogger.e("MaScanEngineImpl", new Object[]{"getDurationOfNonNeedCheckBlur:" + err.toString()});
        }
        return 0;
    }

}
