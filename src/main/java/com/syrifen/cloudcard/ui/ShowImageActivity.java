/*
 * Shows one image full screen from the URL in the "images" extra, loaded with Glide into a
 * PhotoImageView with zoom and rotation turned on. Tapping the image or pressing back closes the
 * screen with the window's content transition.
 */
package com.syrifen.cloudcard.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.syrifen.cloudcard.ui.base.BaseActivity;
import com.syrifen.cloudcard.ui.widget.PhotoImageView;
import com.syrifen.cloudcard.ui.widget.statusbar.StatusBarUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ShowImageActivity extends BaseActivity {
    private PhotoImageView iv_show_image;
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this call comes
        // before setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.activity_show_image);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparentForImageView(this, null);

        imageUrl = getIntent().getStringExtra("images");
        initView();
        // DiskCacheStrategy.RESULT makes Glide cache the fitted, transformed image on disk rather
        // than the source.
        Glide.with(this).load(imageUrl).fitCenter().diskCacheStrategy(DiskCacheStrategy.RESULT).into(iv_show_image);

        initListener();
    }

    private void initListener() {
        // 关闭
        iv_show_image.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                finishAfterTransition();
            }
        });
    }

    private void initView() {
        iv_show_image = (PhotoImageView) findViewById(R.id.iv_show_image);
        iv_show_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // initView must run before the Glide load and initListener, since both use iv_show_image.
        iv_show_image.enable();
        iv_show_image.enableRotate();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishAfterTransition();
    }
}
