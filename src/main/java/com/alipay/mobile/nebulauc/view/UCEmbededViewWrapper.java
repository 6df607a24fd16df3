/*
 * Adapts a plain Android View to the UC web view's embed-view interface, handing back the wrapped
 * view and never supplying a snapshot bitmap.
 */
package com.alipay.mobile.nebulauc.view;

import android.graphics.Bitmap;
import android.view.View;

import com.uc.webview.export.extension.IEmbedView;

public class UCEmbededViewWrapper implements IEmbedView {
    private View mRealView;
    public UCEmbededViewWrapper(View view){
        this.mRealView = view;
    }

    @Override
    public View getView() {
        return mRealView;
    }


    @Override
    public Bitmap getSnapShot() {
        return null;
    }
}
