/*
 * Shows the feedback photos, where an item of type "0" is the add cell and any other item is a
 * photo. A tap on the add cell opens a chooser dialog. The camera choice tells the listener a new
 * cache file path and then starts the camera with request 2. The gallery choice starts the photo
 * picker with request 1 and a maximum of 3. A photo's delete removes it, puts an add cell back at
 * the end if none is there, redraws, and reports the new photo count.
 */
package com.syrifen.cloudcard.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syrifen.cloudcard.ui.R;
import com.syrifen.cloudcard.ui.activity.PhotoPickActivity;
import com.syrifen.cloudcard.ui.bean.PhotoUpLoadEnitity;
import com.syrifen.cloudcard.ui.widget.ChoosePicFromDialog;

import java.io.File;

/**
 * The feedback photos: a tap on the add cell chooses the gallery (request 1, which replaces the
 * photos with up to 3 chosen) or the camera (request 2, to a path told through getImagePath); a
 * photo's delete removes it.
 */
public class PhotoListAdapter extends BaseRecyclerAdapter<PhotoUpLoadEnitity> {
    /**
     * The most photos the gallery picker lets the user check.
     */
    public static final int MAX = 3;
    /**
     * May be null; each call on it is guarded.
     */
    private OnPhotoNumChangeListener listener;

    public interface OnPhotoNumChangeListener {
        void photoNum(int num);

        void getImagePath(String imagePath);
    }

    public void setOnPhotoNumChangeListener(OnPhotoNumChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected int layout() {
        return R.layout.photo_list_item;
    }

    /**
     * Counts every item except add cells. Example: two photos and an add cell give 2.
     */
    private int photoCount() {
        int n = 0;
        for (PhotoUpLoadEnitity item : data) {
            if (!"0".equals(item.getType())) {
                n++;
            }
        }
        return n;
    }

    @Override
    protected void bind(Holder holder, final PhotoUpLoadEnitity item, final int position) {
        ImageView image = holder.get(R.id.iv_photo_upload);
        View delete = holder.get(R.id.iv_photo_upload_delete);
        // Type "0" marks the add cell, which has no delete button.
        boolean add = "0".equals(item.getType());
        delete.setVisibility(add ? View.GONE : View.VISIBLE);
        if (add) {
            image.setImageResource(R.drawable.no_image_bg);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose();
                }
            });
        } else {
            Glide.with(context).load(new File(item.getImagePath())).into(image);
            // Clears a click listener left from an earlier bind of this holder as the add cell.
            image.setOnClickListener(null);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by object, not by position, so a position that changed since binding
                    // does not matter.
                    data.remove(item);
                    // Example: [p1, p2, p3] with no add cell; deleting p2 leaves [p1, p3], whose
                    // last item is a photo, so an add cell is appended. [p1, add] minus p1 leaves
                    // [add], and nothing is appended.
                    if (!data.isEmpty() && !"0".equals(data.get(data.size() - 1).getType())) {
                        PhotoUpLoadEnitity addCell = new PhotoUpLoadEnitity();
                        addCell.setType("0");
                        data.add(addCell);
                    }
                    // The whole list is redrawn because an add cell may have been appended after
                    // the removal.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.photoNum(photoCount());
                    }
                }
            });
        }
    }

    private void choose() {
        // The context kept by addAll must be an Activity, because the results go to that activity.
        final Activity activity = (Activity) context;
        ChoosePicFromDialog dialog = new ChoosePicFromDialog(activity, Gravity.BOTTOM);
        dialog.setOnClickListener(new ChoosePicFromDialog.OnClickListener() {
            @Override
            public void cameraClick(ChoosePicFromDialog dialog) {
                // The file name carries the current time, so each capture gets a new file in the
                // app's external cache.
                File file = new File(activity.getExternalCacheDir(), "feedback_" + System.currentTimeMillis() + ".jpg");
                if (listener != null) {
                    // The path is sent before the camera starts, since the camera's result for
                    // request 2 does not say where it wrote the image.
                    listener.getImagePath(file.getPath());
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                activity.startActivityForResult(intent, 2);
            }

            @Override
            public void picClick(ChoosePicFromDialog dialog) {
                Intent intent = new Intent(activity, PhotoPickActivity.class);
                intent.putExtra(PhotoPickActivity.EXTRA_MAX, MAX);
                activity.startActivityForResult(intent, 1);
            }
        });
        dialog.show();
    }
}
