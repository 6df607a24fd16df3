package com.alipay.mobile.h5container.service;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.mobile.framework.LauncherApplicationAgent;

/**
 * Stand-in for the H5 container's page screen: it shows the page for its url and tells the
 * plugins of the page's events (h5PageStarted, h5PageResume, h5PagePause, h5PageBack,
 * h5PageClose, h5PageClosed).
 */
public class H5PageActivity extends Activity {
    private H5Service service;
    private H5PageImpl page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(H5Service.class.getName());
        Bundle params = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        page = new H5PageImpl(this, params, service);
        service.setTopH5Page(page);
        service.addPage(page);
        setContentView(page.getContentView());
        page.dispatch("h5PageStarted", null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        service.setTopH5Page(page);
        page.dispatch("h5PageResume", null, null);
    }

    @Override
    protected void onPause() {
        page.dispatch("h5PagePause", null, null);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        page.dispatch("h5PageBack", null, null);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        page.dispatch("h5PageClose", null, null);
        page.destroy();
        page.dispatch("h5PageClosed", null, null);
        super.onDestroy();
    }
}
