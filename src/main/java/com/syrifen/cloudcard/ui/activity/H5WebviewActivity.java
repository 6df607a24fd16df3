/*
 * Hosts an H5 page inside this activity. The URL from the launching intent's url extra is put into
 * a Bundle and wrapped in an H5Bundle. The H5Service then creates a page from it, and the page's
 * content view fills the h5_container layout.
 */
package com.syrifen.cloudcard.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.util.H5Utils;
import com.syrifen.cloudcard.ui.R;
import com.syrifen.cloudcard.ui.base.BaseActivity;

public class H5WebviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_webview);
        //获取h5Service
        H5Service h5Service = (H5Service) H5Utils.findServiceByInterface(H5Service.class.getName());
        //获取父容器
        LinearLayout llContainer = (LinearLayout) findViewById(R.id.h5_container);
        //创建Bundle
        Bundle param = new Bundle();
        // If the intent carries no url extra, null is what gets stored under the url key.
        String url = getIntent().getStringExtra("url");
        param.putString("url", url);
        //创建H5Bundle
        H5Bundle bundle = new H5Bundle();
        bundle.setParams(param);
        //创建H5Page以及布局设置
        H5Page page = h5Service.createPage(this, bundle);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View pageView = page.getContentView();
        // The page view is added with MATCH_PARENT in both directions, so it takes up the whole
        // container.
        llContainer.addView(pageView, lp);
    }
}
