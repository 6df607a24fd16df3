/*
 * Shows a full-screen ad image loaded from the "picUrl" extra while an AdCountDownTimer runs on
 * the skip button, then hands off to either the city list or the home screen. The next screen is
 * chosen the same way in two places: in the skip-button click, and in onResume after a tap on the
 * image has started the "point_to_url" page. An empty city code from the REST API selects
 * CityListActivity with FINISH_GO_HOME set; otherwise HomeActivity is used.
 */
package com.syrifen.cloudcard.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.PerfectClickListener;
import com.syrifen.cloudcard.api.mpaas.H5Api;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.ui.CityListActivity;
import com.syrifen.cloudcard.ui.HomeActivity;
import com.syrifen.cloudcard.ui.R;
import com.syrifen.cloudcard.ui.util.AdCountDownTimer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;

public class AdActivity extends Activity {
    private ImageView ivAdPage;
    private Button btnAdGo;
    private String point_to_url;
    private AdCountDownTimer adCountDownTimer;
    /**
     * Set only by the image click after a non-empty target URL has been opened; onResume reads it
     * to forward and finish instead of showing the ad again.
     */
    private boolean isToH5;
    private Intent intent;
    private String picUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.activity_ad);
        super.onCreate(savedInstanceState);
        initView();
        initdata();
        initListener();
    }

    private void initdata() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // False on the first resume after onCreate, so the ad stays up; true only after a tap on
        // the image has started the target page, so the next resume leaves the ad screen.
        if (isToH5) {

            if (TextUtils.isEmpty(API.getRestApi().getCityCode())) {
                intent = new Intent(AdActivity.this, CityListActivity.class);
                intent.putExtra("FINISH_GO_HOME", true);
            } else {
                intent = new Intent(AdActivity.this, HomeActivity.class);
            }
            startActivity(intent);
            finish();
        }
    }

    private void initListener() {
        btnAdGo.setOnClickListener(new PerfectClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Stops the countdown before leaving; the image click does the same before opening
                // its page.
                if (adCountDownTimer != null) {
                    adCountDownTimer.cancel();
                }

                Intent intent;
                if (TextUtils.isEmpty(API.getRestApi().getCityCode())) {
                    intent = new Intent(AdActivity.this, CityListActivity.class);
                    intent.putExtra("FINISH_GO_HOME", true);
                } else {
                    intent = new Intent(AdActivity.this, HomeActivity.class);
                }
                startActivity(intent);
                finish();
            }
        });
        ivAdPage.setOnClickListener(new PerfectClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // A null or empty "point_to_url" makes the image inert: the timer keeps running
                // and isToH5 stays false.
                if (point_to_url == null) return;
                if (!point_to_url.isEmpty()) {
                    if (adCountDownTimer != null) {
                        adCountDownTimer.cancel();
                    }

                    isToH5 = true;
                    H5Api.startPage(point_to_url);
                }
            }
        });
    }

    private void initView() {
        ivAdPage = (ImageView) findViewById(R.id.iv_ad_page);
        btnAdGo = (Button) findViewById(R.id.btn_ad_go);
        intent = getIntent();
        point_to_url = intent.getStringExtra("point_to_url");
        picUrl = intent.getStringExtra("picUrl");

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        Log.d("AdActivity=", "width===" + width + "===height==" + height);

        // Skips the memory cache but keeps the source data on disk, crops to fill the view and
        // requests the image at its original size; if loading fails, the bundled icon_ad_test5
        // drawable is shown instead.
        Glide.with(this)
                .load(picUrl)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .error(ContextCompat.getDrawable(this, R.drawable.icon_ad_test5))
                .into(ivAdPage);

        // Four seconds in one-second ticks; the timer gets the skip button and this activity, and
        // is cancelled by both click handlers and by onDestroy.
        adCountDownTimer = new AdCountDownTimer(4000, 1000, btnAdGo, this);
        adCountDownTimer.start();
    }


    //页面销毁的时候关闭定时器
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adCountDownTimer != null) {
            adCountDownTimer.cancel();
        }
    }
}
