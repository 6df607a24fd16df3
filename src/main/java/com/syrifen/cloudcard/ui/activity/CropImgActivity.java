/*
 * Lets the user crop a picture and returns the result to the caller. onCreate decodes the file
 * named by the "imagePath" extra and sizes the image view to the screen width. It overlays a
 * CropCoverDrawable square of widthPixels by widthPixels and hands the image to CropHelper for
 * dragging and zooming, with that cover as the crop target. On confirm, onClick writes
 * helper.crop() as a JPEG to external storage, compresses it with Luban and finishes with result
 * code 10005 and the compressed path in "imagePath".
 */
package com.syrifen.cloudcard.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrifen.cloudcard.ui.R;
import com.syrifen.cloudcard.ui.base.CloudCardBaseActivity;
import com.syrifen.cloudcard.ui.helper.CropHelper;
import com.syrifen.cloudcard.ui.luban.Luban;
import com.syrifen.cloudcard.ui.widget.CropCoverDrawable;
import com.syrifen.cloudcard.ui.widget.statusbar.StatusBarUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * @描述：图片裁切
 */

public class CropImgActivity extends CloudCardBaseActivity implements View.OnClickListener {
    private TextView mCropBtn;
    private View mCropView;
    private ImageView mCorpImg;
    private Bitmap mCropBitmap;
    private CropCoverDrawable bg;
    private int top, left;
    private final int ZOOM = 1;
    private final int DRAG = 0;
    private int state;
    private boolean isMain;
    private RelativeLayout mCropLayout;
    private boolean isPointer;
    private float downX, downY;



    private TextView tvCropSrue;
    private DisplayMetrics metrics;
    private CropHelper helper;

    private float oldSpacing = 1f;
    private PointF mid = new PointF();
    private String imgPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_img);

        showContentView();
        mCropBtn = (TextView) findViewById(R.id.tv_crop_sure);
        mCropView = findViewById(R.id.crop_handler_select);
        mCorpImg = (ImageView) findViewById(R.id.crop_handler_img);
        mCropLayout = (RelativeLayout) findViewById(R.id.crop_handler_layout);
        tvCropSrue = (TextView) findViewById(R.id.tv_crop_cancel);
        tvCropSrue.setOnClickListener(this);

        //获取屏幕分辨率
        Display display = getWindowManager().getDefaultDisplay();
        metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        StatusBarUtil.setTransparentForImageView(this, null);

        // Giving the image view the full screen width makes it match the width of the square cover
        // built below.
        android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mCorpImg.getLayoutParams();
        params.width = metrics.widthPixels;
        mCorpImg.setLayoutParams(params);

        try {
            imgPath = getIntent().getStringExtra("imagePath");

            mCropBitmap = BitmapFactory.decodeFile(imgPath);

            mCorpImg.setImageBitmap(mCropBitmap);

            mCropBtn.setOnClickListener(this);

            bg = new CropCoverDrawable(metrics.widthPixels, metrics.widthPixels);


            bg.setShape(1);
            mCropView.setBackgroundDrawable(bg);

            //将图片拖动放大，与控件绑定
            helper = new CropHelper().attractTo(mCorpImg);
            //设置裁切的目标位置
            helper.setCropPath(bg);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 两点的距离
     */
    private float spacing(MotionEvent event) {
        // Euclidean distance between the first two pointers, so for example (0,0) and (3,4) give
        // 5; the event must hold at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 两点的中点
     */
    private void midPoint(PointF point, MotionEvent event) {
        // Writes the average of the first two pointers into point, so for example (0,0) and (4,6)
        // give (2,3).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 裁切图片方法实现
     */
    private Bitmap getBitmap() {
        // Copies the crop box out of the layout's drawing cache, insetting each side by 2dp
        // converted to pixels. At density 3 that is 6px, so a 1080px box gives a 1068px bitmap
        // starting at (left+6, top+6).
        mCropLayout.setDrawingCacheEnabled(true);

        mCropLayout.buildDrawingCache();
        int BS = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // 去掉选框边线的宽度
        Bitmap finalBitmap = Bitmap.createBitmap(mCropLayout.getDrawingCache(), left + BS, top + BS, mCropView.getWidth() - BS * 2, mCropView.getHeight() - BS * 2);
        // 使用完后销毁cache
        mCropLayout.destroyDrawingCache();
        return finalBitmap;
    }

    private String getSDCardPath() {
        // Returns the external storage root only when its state is MEDIA_MOUNTED, and null
        // otherwise.
        boolean sdcardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdcardExist) {
            return Environment.getExternalStorageDirectory().toString();
        } else {
            return null;
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_crop_sure) {
            Bitmap bitmap = helper.crop();
            // The file name carries a timestamp in yyyyMMddHHmmss form, so crops saved in
            // different seconds get distinct names.
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
            String imageFileName = "cropTemp_" + timeStamp + ".jpg";
            FileOutputStream fos = null;
            try {
                String mSaveRootPath = getSDCardPath();
                File tempFile = new File(mSaveRootPath);
                if (!tempFile.exists()) {
                    tempFile.mkdirs();
                }
                File file = new File(mSaveRootPath + File.separator + imageFileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                fos = new FileOutputStream(file);
                if (null != fos) {
                    // The cropped bitmap is written at JPEG quality 90, and the stream is closed
                    // before Luban reads the file.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.close();
                }
                List<File> files = new ArrayList<>();
                // Luban's get() compresses synchronously, and ignoreBy(500) leaves files under
                // that size, which Luban counts in kilobytes, uncompressed. An empty result list
                // sends back an empty path.
                files.addAll(Luban.with(this).load(file).ignoreBy(500).get());
                Intent intent = new Intent();
                if (files.size() != 0) {
                    intent.putExtra("imagePath", files.get(0).getAbsolutePath());
                } else {
                    intent.putExtra("imagePath", "");
                }
                setResult(10005, intent);
                finish();

            } catch (Exception e) {
                // Any exception in the save path is only printed, so the screen stays open and no
                // result is set.
                e.printStackTrace();
            }
        } else if (id == R.id.tv_crop_cancel) {
            // Cancel finishes without calling setResult, so the caller receives RESULT_CANCELED
            // with no data.
            finish();
        }
    }
}
