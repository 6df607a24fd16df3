package com.alipay.mobile.tinyappcommon.api;

import com.alipay.mobile.h5container.api.H5Page;

/**
 * Stand-in for the tiny-app content risk service.
 */
public interface TinyAppEdgeRiskService {
    void checkTextRisk(H5Page h5Page, String contentUrl, String contentText);

    void checkImageRisk(H5Page h5Page, String contentUrl, byte[] contentPictureData);

    void checkBinaryRisk(H5Page h5Page, String scenesId, byte[] data, String url);

    void checkTextRiskNow(H5Page h5Page, String contentUrl, String contentText);

    void checkImageRiskNow(H5Page h5Page, String contentUrl, byte[] contentPictureData);

    void checkBinaryRiskNow(H5Page h5Page, String scenesId, byte[] data, String url);

    boolean shouldCheckRiskNow(H5Page h5Page);
}
