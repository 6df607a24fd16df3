/*
 * Hands a dynamic-release (hot patch) check to mPaaS HotPatchUtils, passing the context and the
 * checkoutMpsUrl flag through unchanged.
 */
package com.syrifen.cloudcard.api.mpaas;

import android.content.Context;

import com.alipay.android.phone.mobilecommon.dynamicrelease.HotPatchUtils;

/*
* 热修复
* */
public class HotPatchApi {

    public static final String TAG = "HotPatchApi";

    public static void trigDynamicRelease(Context context, boolean checkoutMpsUrl) {
        HotPatchUtils.trigDynamicRelease(context, checkoutMpsUrl);
    }
}
