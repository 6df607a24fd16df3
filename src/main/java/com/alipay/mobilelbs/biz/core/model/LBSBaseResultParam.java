/*
 * Contract for result holders that build their own tracking-log record.
 */
package com.alipay.mobilelbs.biz.core.model;

import com.alipay.mobilelbs.biz.core.log.LBSBaseLocationLog;

public interface LBSBaseResultParam {
  /**
   * 初始化埋点日志
   */
  public LBSBaseLocationLog initLocationLog();
}
