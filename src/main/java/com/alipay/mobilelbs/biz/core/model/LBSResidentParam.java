/*
 * Copies its five string fields unchanged into a USER_RESIDENT_LOCATE log record, built with "LBS"
 * as the second argument, when initLocationLog is called.
 */
package com.alipay.mobilelbs.biz.core.model;

import com.alipay.mobilelbs.biz.core.log.LBSBaseLocationLog;
import com.alipay.mobilelbs.biz.core.log.LBSResidentLog;

/**
 * 驻留/用户感知埋点参数
 */
public class LBSResidentParam implements LBSBaseResultParam {
  public String mBizType = "";      // 业务标示
  public String mFlag = "";         // 是否可用标示
  /**
   * Defaults to "0" rather than an empty string, so an unset usage still logs a value.
   */
  public String mUsage = "0";       // 使用页面
  public String mCityAdcode = "";   // 地址的城市码
  public String mCountryAdCode = "";// 地址的区县码
  
  @Override
  public LBSBaseLocationLog initLocationLog() {
    LBSResidentLog logContext = new LBSResidentLog("USER_RESIDENT_LOCATE", "LBS");
    logContext.mBizType = this.mBizType;
    logContext.mFlag = this.mFlag;
    logContext.mUsage = this.mUsage;
    logContext.mCityAdcode = this.mCityAdcode;
    logContext.mCountryAdCode = this.mCountryAdCode;
    return logContext;
  }

}
