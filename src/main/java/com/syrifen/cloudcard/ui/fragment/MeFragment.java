package com.syrifen.cloudcard.ui.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.HttpCallBack;
import com.syrifen.cloudcard.biz.rest.MyRestApplication;
import com.syrifen.cloudcard.ui.ActivityRouter;
import com.syrifen.cloudcard.ui.FeedbackActivity;
import com.syrifen.cloudcard.ui.MessageCenterActivity;
import com.syrifen.cloudcard.ui.R;
import com.syrifen.cloudcard.ui.SettingActivity;
import com.syrifen.cloudcard.ui.activity.CardPackageActivity;
import com.syrifen.cloudcard.ui.activity.CropImgActivity;
import com.syrifen.cloudcard.ui.activity.OrderListActivity;
import com.syrifen.cloudcard.ui.base.BaseFragment;
import com.syrifen.cloudcard.ui.util.AddRequestUtil;
import com.syrifen.cloudcard.ui.util.ImgLoadUtil;
import com.syrifen.cloudcard.ui.util.ToastUtil;
import com.syrifen.cloudcard.ui.widget.ChoosePicFromDialog;
import com.syrifen.cloudcard.ui.widget.CustomDialog;
import com.syrifen.trackerlib.Tracker;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;


/**
 * Profile tab. It shows the masked phone number, the unread-message badge and the avatar, and runs
 * the avatar flow: camera or gallery, then CropImgActivity (request 1003), then file upload
 * (callback what 2), then avatar submit (callback what 3).
 */
@SuppressWarnings("all")
public class MeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes shared by startActivityForResult and the permission requests. CODE_PICK and
     * CODE_PHOTO are matched in onActivityResult alongside the literal 1003 used for cropping.
     */
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    public static final int CODE_LOGIN = 102;
    public static final int CODE_PICK = 1;
    public static final int CODE_PHOTO = 2;

    /**
     * Request code for the combined storage and camera permission request in chooseCamera.
     */
    private static final int STORAGE = 3;

    private boolean hasStoragePermission;

    private boolean hasCameraPermission;


    private String[] images;
    /**
     * Debounce flag. It is set on the first tap and cleared only in onResume, when the picture
     * dialog is dismissed, or by the profile row, so further taps are ignored until the launched
     * screen returns.
     */
    private boolean isOnceClick;
    private ImageView ivAvthor;
    private ChoosePicFromDialog dialog;

    private ProgressDialog progressDialog;

    private ArrayList<File> files;

    /**
     * Path of the cropped image. The file is deleted once the upload finishes, whether it
     * succeeded or failed.
     */
    private String picDeletePath = "";
    /**
     * Camera output path. cameraChoose reads the capture from this field, not from the returned
     * intent.
     */
    private String picPath = "";

    private static final int MAX_IMG_BYTE = 200 * 1024;

    private TextView tvMessage;
    TextView mTextViewPhone;
    /**
     * Dispatches on the request id: 1 fetches user info for the message badge, 2 uploads files, 3
     * submits the uploaded avatar URI. Every UI change is posted through runOnUiThread so these
     * callbacks can run off the main thread.
     */
    private HttpCallBack callback = new HttpCallBack() {

        @Override
        public Object onStart(int what) {
            Object func = null;
            if (what == 1) {
                func = API.getRestApi().getuserinfo1(null);
            } else if (what == 2) {
                JSONObject jsonObject = new JSONObject();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(getContext());
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setMessage("正在上传图片");
                            progressDialog.show();
                        } else {
                            progressDialog.setMessage("正在上传图片");
                            progressDialog.show();
                        }
                    }
                });
                // Uploads whatever files holds. onActivityResult sets it to the single cropped
                // image before queueing request 2.
                func = API.getRestApi().uploadFile(jsonObject, files);
            } else if (what == 3) {
                JSONObject jsonObject = new JSONObject();
                // Only the first URI returned by the upload becomes the avatar.
                jsonObject.put("avatar_uri", images[0]);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A dialog still showing from the upload is reused with a new message.
                        // Otherwise a fresh one is created.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.setMessage("正在提交");
                        } else {
                            progressDialog = new ProgressDialog(getContext());
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setMessage("正在提交……");
                            progressDialog.show();
                        }
                    }
                });
                func = API.getRestApi().uploadAvatar(jsonObject);
            }
            return func;
        }

        @Override
        public void onError(int what, Throwable ex) {
            // A failed user-info fetch hides the badge rather than leaving an old count visible.
            if (what == 1) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvMessage.setVisibility(View.GONE);
                    }
                });

            } else if (what == 2) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cropped file is removed on failure too, so repeated attempts don't
                        // leave files behind.
                        if (picDeletePath != null && !picDeletePath.equals("")) {
                            File file = new File(picDeletePath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), "图片上传失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (what == 3) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getContext(), "头像提交失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onNext(int what, final Object object) {
            if (object != null) {
                if (what == 1) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (object != null) {

                                String msg_count = "";
                                try {
                                    // If this read throws, msg_count stays empty and the badge is
                                    // hidden.
                                    msg_count = ((JSONObject) object).getString("msg_count");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The badge appears for any value other than "" or "0", e.g. "3".
                                // The count itself is not shown here.
                                if (!msg_count.equals("") && !msg_count.equals("0")) {
                                    tvMessage.setVisibility(View.VISIBLE);
                                } else {
                                    tvMessage.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                } else if (what == 2) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("=====", object.toString());
                            // The upload result is either a marker string, "NO_DATA" or "FAIL", or
                            // a JSON array of URI strings. Only the array case continues to
                            // request 3.
                            if (object.toString().equals("NO_DATA")) {
                                progressDialog.dismiss();
                            } else if (object.toString().equals("FAIL")) {
                                progressDialog.dismiss();
                                Toast.makeText(getContext(), "图片上传失败！", Toast.LENGTH_SHORT).show();
                            } else {
                                JSONArray jsonArray = JSONArray.parseArray((String) object);
                                String[] image = new String[jsonArray.size()];
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    image[i] = (String) jsonArray.get(i);
                                }
                                Toast.makeText(getContext(), "上传图片成功！", Toast.LENGTH_SHORT).show();
                                // Chains straight into request 3 with the returned URIs.
                                uploadAvatar(image);
                            }
                            if (picDeletePath != null && !picDeletePath.equals("")) {
                                File file = new File(picDeletePath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    });

                } else if (what == 3) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (object != null) {
                                if (object.toString().equals("NO_DATA")) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                } else if (object.toString().equals("FAIL")) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                        Toast.makeText(getContext(), "头像提交失败！", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // Saves the returned avatar value and persists it with store()
                                    // before the image view is refreshed from getAvatar().
                                    API.getRestApi().saveAvatar(object.toString());
                                    API.getRestApi().store();
                                    if (API.getRestApi().getAvatar() != null) {
                                        String avatar = API.getRestApi().getAvatar();
                                        ImgLoadUtil.displayCircle(ivAvthor, avatar, R.mipmap.icon_author);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_me, container, false);
        ImageView iv_app_bg = (ImageView) inflate.findViewById(R.id.iv_app_bg);
        tvMessage = (TextView) inflate.findViewById(R.id.tv_message_count);
        // The theme colour string goes through Color.parseColor, which accepts forms like
        // "#RRGGBB" and throws on anything it can't parse.
        if (appTheme != null) {
            iv_app_bg.setBackgroundColor(Color.parseColor(appTheme.getAppColor()));
        }
        inflate.findViewById(R.id.layout_item_cards).setOnClickListener(this);
        inflate.findViewById(R.id.iv_message).setOnClickListener(this);
        inflate.findViewById(R.id.layout_item_news).setOnClickListener(this);
        inflate.findViewById(R.id.layout_item_order).setOnClickListener(this);
        inflate.findViewById(R.id.layout_item_setup).setOnClickListener(this);
        inflate.findViewById(R.id.layout_my_profile).setOnClickListener(this);
        ivAvthor = (ImageView) inflate.findViewById(R.id.iv_author);
        ivAvthor.setOnClickListener(this);
        mTextViewPhone = (TextView) inflate.findViewById(R.id.tv_phone);
        return inflate;
    }

    @Override
    public void onClick(View v) {
        if (!isOnceClick) {
            isOnceClick = true;
            int id = v.getId();
            if (id == R.id.layout_item_cards) {

                try {

                    // Tracking is wrapped so an analytics failure never blocks the navigation that
                    // follows.
                    Map<String, String> map = new HashMap<>();
                    map.put("mtr-group", "我的卡包");
                    Tracker.getInstance().click("我的模块-我的卡包点击", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Logged-out users are sent to login instead. onResume clears the debounce flag
                // when they come back.
                if (!API.getRestApi().isLogin()){
                    ActivityRouter.startLogin(getActivity());
                }else {
                    startActivity(new Intent(getContext(), CardPackageActivity.class));
                }
            } else if (id == R.id.iv_message) {
                try {

                    Map<String, String> map = new HashMap<>();
                    map.put("mtr-group", "消息");
                    Tracker.getInstance().click("我的模块-消息按钮点击", map);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!API.getRestApi().isLogin()){
                    ActivityRouter.startLogin(getActivity());
                }else {
                    startActivity(new Intent(getContext(), MessageCenterActivity.class));
                }
            } else if (id == R.id.layout_item_news) {
                try {

                    Map<String, String> map = new HashMap<>();
                    map.put("mtr-group", "意见反馈");
                    Tracker.getInstance().click("我的模块-意见反馈点击", map);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!API.getRestApi().isLogin()){
                    ActivityRouter.startLogin(getActivity());
                }else {
                    startActivity(new Intent(getContext(), FeedbackActivity.class));
                }
            } else if (id == R.id.layout_item_order) {
                try {

                    Map<String, String> map = new HashMap<>();
                    map.put("mtr-group", "交易记录");
                    Tracker.getInstance().click("我的模块-交易记录点击", map);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!API.getRestApi().isLogin()){
                    ActivityRouter.startLogin(getActivity());
                }else {
                    startActivity(new Intent(getContext(), OrderListActivity.class));
                }
            } else if (id == R.id.layout_item_setup) {

                try {

                    Map<String, String> map = new HashMap<>();
                    map.put("mtr-group", "设置");
                    Tracker.getInstance().click("我的模块-设置点击", map);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Settings is the only entry here that opens without a login check.
                startActivity(new Intent(getContext(), SettingActivity.class));
            } else if (id == R.id.layout_my_profile) {
                // The profile row does nothing except release the debounce flag.
                isOnceClick = false;
            } else if (id == R.id.iv_author) {
                try {

                    Map<String, String> map = new HashMap<>();
                    map.put("mtr-group", "头像");
                    Tracker.getInstance().click("我的模块-头像点击", map);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!API.getRestApi().isLogin()){
                    ActivityRouter.startLogin(getActivity());
                }else {
                    // The dialog is built once and reused on later taps.
                    if (dialog == null) {
                        dialog = new ChoosePicFromDialog((Activity) getContext(), Gravity.BOTTOM);
                        dialog.setOnClickListener(new ChoosePicFromDialog.OnClickListener() {
                            @Override
                            public void cameraClick(ChoosePicFromDialog dialog) {
                                chooseCamera();
                            }

                            @Override
                            public void picClick(ChoosePicFromDialog dialog) {
                                pickImage(CODE_PICK);
                            }
                        });
                    }
                    dialog.show();
                    // The listener is set on every show. Dismissing the dialog, including after a
                    // source is chosen, re-enables taps.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            isOnceClick = false;
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isOnceClick = false;


        if (API.getRestApi().getUserName() != null) {
            String MobilePhone = API.getRestApi().getUserName();
            // For example, "13812345678" becomes "138****5678". Characters after the eleventh are
            // dropped, and shorter names are shown unmasked.
            if (MobilePhone.length() >= 11) {
                // mask the middle digits of the phone number
                MobilePhone = MobilePhone.substring(0, 3) + "****" + MobilePhone.substring(7, 11);
                mTextViewPhone.setText(MobilePhone);
            }
            else {
                mTextViewPhone.setText(API.getRestApi().getUserName());
            }
        } else {
            mTextViewPhone.setText("");
        }

        if (API.getRestApi().getAvatar() != null) {
            String avatar = API.getRestApi().getAvatar();
            ImgLoadUtil.displayCircle(ivAvthor, avatar, R.mipmap.icon_author);
        } else {
            ImgLoadUtil.displayCircle(ivAvthor, "", R.mipmap.icon_author);
        }
        // The message count is refetched on every resume, but only for logged-in users.
        if (API.getRestApi().isLogin()) {
            initData();
        }
    }

    private void initData() {
        AddRequestUtil.getInstance().addRequest(dm, 1, callback);
    }

    private void upLoadPhoto() {
        AddRequestUtil.getInstance().addRequest(dm, 2, callback);
    }

    private void uploadAvatar(String[] images) {
        this.images = images;
        AddRequestUtil.getInstance().addRequest(dm, 3, callback);
    }


    /**
     * Returns null when the lookup fails. getAppPackageName catches the resulting exception and
     * falls back to "".
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS | PackageManager.GET_SIGNATURES);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }


    private static String getAppPackageName() {
        String packageName = "";
        try {
            Context context = MyRestApplication.getInstance().getApplicationContext();
            context.getPackageName();
            PackageInfo pi = getPackageInfo(context);
            packageName = pi.packageName;
        } catch (Exception ex) {

        }
        return packageName;
    }


    private void chooseCamera() {
        try {
            Log.e("take==", "000");




                hasStoragePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED;
                hasCameraPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED;
                // On API 23+ any missing permission is requested here. The check below still uses
                // the values read before that request, so capture starts only if camera was
                // already granted. After granting, the user must tap again.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    if (!hasStoragePermission||!hasCameraPermission)
                    {
                        ActivityCompat.requestPermissions((Activity) getContext(),new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA},STORAGE);
                    }
                }
                if(hasCameraPermission){


            {
                // The timestamped name gives each capture a new file under images/ in external
                // storage.
                String fileName = "Author" + System.currentTimeMillis();
                String path = getSDCardPath() + File.separator
                        + "images/" + fileName + ".jpg";
                File file = new File(path);
                File parentFile = file.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                if (file.exists()) {
                    file.delete();
                }
                try {
                    file.createNewFile();
                } catch (IOException e) {

                }
                // This authority must match the FileProvider declared in the manifest: the package
                // name plus ".fileprovider".
                String authority = getAppPackageName() + ".fileprovider";
                Uri mUri = FileProvider.getUriForFile(getContext(), authority, file);
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
                // Stored before launch because the result is read from picPath in cameraChoose.
                picPath = file.getAbsolutePath();
                startActivityForResult(intent, CODE_PHOTO);
            }

                }
                else {
                    ToastUtil.getInstance(getContext(),"没有访问相机的权限,请确认该权限已被允许").showToast();
                }
        } catch (Exception e) {
            ToastUtil.getInstance(getContext(),"未知异常！").showToast();
            e.printStackTrace();
        }

    }

    private void pickImage(int requestCode) {
        try {
            // READ_EXTERNAL_STORAGE exists from API 16, so older devices skip the check. When it
            // is missing, the permission is requested and the picker is not opened on this tap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, "浏览图片需要您提供浏览存储的权限", REQUEST_STORAGE_READ_ACCESS_PERMISSION);
            } else {
                // A blank outputImage.jpg is recreated in the storage root on every pick. The
                // chosen image itself is later read from the result URI in handleImageOnKitkat.
                File outputImage = new File(Environment.getExternalStorageDirectory(), "outputImage.jpg");
                if (outputImage.exists()) {
                    outputImage.delete();
                }
                try {
                    outputImage.createNewFile();
                } catch (IOException e) {

                }
                final Uri outputFileUri = Uri.fromFile(outputImage);
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.putExtra("scale", true);
                intent.putExtra("crop", true);
                intent.setType("image/*");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(intent, CODE_PICK);
            }

        } catch (Exception e) {
            ToastUtil.getInstance(getContext(),"未知异常！").showToast();
            e.printStackTrace();
        }
    }

    private void requestPermission(final String permission, String rationale, final int requestCode) {
        try {
            // This is true only after an earlier denial without "don't ask again". In that case
            // the rationale dialog is shown first, and the request is made when the user taps "好".
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) getContext(), permission)) {
                CustomDialog customDialog = new CustomDialog(getContext(), R.style.Dialog, R.layout.custom_small_dialog);
                customDialog.setTitle("权限拒绝");
                customDialog.setMessage(rationale);
                customDialog.setNegativeButton("拒绝", null);
                customDialog.setPositiveButton("好", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions((Activity) getContext(), new String[]{permission}, requestCode);
                    }

                });
                customDialog.show();
            } else {
                ActivityCompat.requestPermissions((Activity) getContext(), new String[]{permission}, requestCode);
            }
        } catch (Exception e) {
            ToastUtil.getInstance(getContext(),"未知异常！").showToast();
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CODE_PICK:
                if (resultCode == Activity.RESULT_OK) {
                    handleImageOnKitkat(data);
                }
                break;
            case CODE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    cameraChoose(resultCode, data);
                }
                break;
            // 1003 is the crop screen. Result code 10005 carries the cropped file in "imagePath",
            // which is then uploaded as a single file.
            case 1003:
                if (resultCode == 10005) {
                    picDeletePath = data.getStringExtra("imagePath");
                    files = new ArrayList<>();
                    files.add(new File(picDeletePath));
                    upLoadPhoto();
                }
                break;
        }
    }


    private void cameraChoose(int resultCode, Intent data) {
        Log.i("cameraChoose==", "000");
        if (resultCode == Activity.RESULT_OK) {
            try {
                // Relies on picPath having been set in chooseCamera before the camera was
                // launched.
                String mPhotoFile = picPath;
                File cameraFile = new File(mPhotoFile);
                File parentFile = cameraFile.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                Intent intent = new Intent(getContext(), CropImgActivity.class);
                intent.putExtra("imagePath", mPhotoFile);
                startActivityForResult(intent, 1003);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the external storage root, or null when storage is not mounted.
     */
    private String getSDCardPath() {
        boolean sdcardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (sdcardExist) {
            String path = Environment.getExternalStorageDirectory()
                    .toString();
            return path;
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleImageOnKitkat(Intent data) {
        String imagePath = null;
        try {
            Uri uri = data.getData();
            // Handles three URI shapes: document URIs from the media or downloads providers, plain
            // content URIs, and anything else, which is treated as a file URI.
            if (DocumentsContract.isDocumentUri(getContext(), uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // Media document ids look like "image:42". The part after the colon becomes
                    // the selection "_id=42".
                    String id = docId.split(":")[1];
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    imagePath = getImagePath(contentUri, null);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                imagePath = getImagePath(uri, null);
            } else {
                // "file" acts as a marker here, not a real selection. getImagePath checks for it
                // to rebuild a path from the URI.
                imagePath = getImagePath(uri, "file");
            }
            Intent intent = new Intent(getContext(), CropImgActivity.class);
            intent.putExtra("imagePath", imagePath);
            startActivityForResult(intent, 1003);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.getInstance(getActivity(), "暂不支持此路径共享图片").showToast();
        }

    }

    private String getImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getActivity().getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The path comes from the DATA column of the first row. It stays null if the
                // cursor is missing or empty.
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        if (selection != null && selection.contains("file")) {
            File file;
            try {
                file = new File(new URI(uri.toString()));
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return null;
            }
            Toast.makeText(getActivity(), "选择文件成功", Toast.LENGTH_SHORT).show();
            // Each pass overwrites path, so only the last segment survives.
            // "/storage/emulated/0/DCIM/a.jpg" yields "/sdcard/a.jpg". When the split gives four
            // or fewer parts, the loop doesn't run and the cursor result stands.
            String[] strings = file.getAbsolutePath().split("/");
            String fileTruePath = "/sdcard";
            for (int i = 4; i < strings.length; i++) {
                path = fileTruePath + "/" + strings[i];
            }
        }
        return path;
    }

    private void displayImage(String imagePath) {
        if (imagePath != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            ivAvthor.setImageBitmap(bitmap);
        } else {
            Toast.makeText(getContext(), "failed to get image", Toast.LENGTH_SHORT).show();
        }
    }

}
