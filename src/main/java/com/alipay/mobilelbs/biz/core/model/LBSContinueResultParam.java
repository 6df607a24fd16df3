/*
 * Collects the outcome of a continuous-location session and turns it into an LBS_CONTINUE log
 * record. A caller fills the public fields, then calls initLocationLog, which copies them across,
 * turns the timestamps into strings, and writes the location list either encrypted or plain. Which
 * form is used depends on the encryption switch and on whether encryption returned any text.
 */
package com.alipay.mobilelbs.biz.core.model;

import android.text.TextUtils;

import com.alipay.mobile.common.lbs.encrypt.Wrapper;
import com.alipay.mobilelbs.biz.core.log.LBSBaseLocationLog;
import com.alipay.mobilelbs.biz.core.log.LBSContinueLocationLog;
import com.alipay.mobilelbs.biz.util.LBSSwitchConfig;

public class LBSContinueResultParam implements LBSBaseResultParam {
    public long       mStartTime          = 0;   // 连续定位开始时间
    public long       mEndTime            = 0;   // 连续定位结束时间
    public long       mSucCount           = 0;   // 定位成功次数
    public long       mFailCount          = 0;   // 定位失败次数
    public long       mTotalCount         = 0;   // 定位总次数
    public long       mErrorAccount       = 0;
    public String     isH5                = "F";
    public String     mBizType            = "";  // 功能关键字
    public String     mErrorCode          = "";  // 错误码
    public String     isLocationSuccess   = "F"; // 定位是否成功
    public String     mLocationListStr    = "";
   	public String     mLocatingInterval   = "";                           // 定位耗时

    /**
     * 初始化埋点日志
     */
    @Override
    public LBSBaseLocationLog initLocationLog() {
        LBSContinueLocationLog locationLog = new LBSContinueLocationLog("LBS_CONTINUE");
        locationLog.bizType = mBizType;
        locationLog.locatingInterval = mLocatingInterval;
        locationLog.isLocationSuccess = isLocationSuccess;
        // encrypt
        boolean switchClose = LBSSwitchConfig.isEncryptLocationClose();

        // Encryption is tried only while the switch is open; an empty result from miscEncrypt sets
        // switchClose and drops into the plain branch below, and whichever branch runs clears the
        // other location field to an empty string.
        if (!switchClose) {
            String encryptLocationStr = Wrapper.miscEncrypt(mLocationListStr);
            if (TextUtils.isEmpty(encryptLocationStr)) {
                switchClose = true;
            } else {
                locationLog.locations = "";
                locationLog.encryptLocation = encryptLocationStr;
            }
        }

        // Reached when the switch is closed or encryption produced nothing, so the raw list is
        // logged and encryptLocation is emptied.
        if (switchClose) {
            locationLog.locations = mLocationListStr;
            locationLog.encryptLocation = "";
        }

        // Times are logged as decimal strings, so the default of 0 becomes "0".
        locationLog.start_timestamp = String.valueOf(mStartTime);
        locationLog.end_timestamp = String.valueOf(mEndTime);
        locationLog.errorcode = mErrorCode;
        locationLog.isH5 = isH5;
        locationLog.totalAccount = mTotalCount;
        locationLog.successAccount = mSucCount;
        locationLog.failAccount = mFailCount;
        locationLog.dataErrorAccount = mErrorAccount;
        
        return locationLog;
    }
}
