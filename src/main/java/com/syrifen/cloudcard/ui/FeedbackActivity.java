/*
 * Runs a two-tab feedback screen. The first tab lets the user type feedback, choose a type and
 * attach photos counted against a limit of three; the second tab swaps in another fragment; a
 * header action opens the feedback record screen. On submit, FeedbackFragment checks the text,
 * compresses the chosen photos in a deferred task, uploads them through a queued request whose
 * callback returns image strings, then posts the text, type, city code and those strings in a
 * second request. The activity passes onActivityResult to a listener the fragment registers, which
 * is how picked or captured photos reach the fragment's list. One isCommit flag and one shared
 * ProgressDialog are set and cleared across these asynchronous steps, and a result panel on the
 * activity reports failures and offers a resubmit button.
 */
package com.syrifen.cloudcard.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.OrientationHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.service.H5Service;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.HttpCallBack;
import com.syrifen.cloudcard.api.PerfectClickListener;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.ui.activity.FeedRecordActivity;
import com.syrifen.cloudcard.ui.adapter.PhotoListAdapter;
import com.syrifen.cloudcard.ui.base.CloudCardBaseActivity;
import com.syrifen.cloudcard.ui.base.CloudCardBaseFragment;
import com.syrifen.cloudcard.ui.bean.PhotoUpLoadEnitity;
import com.syrifen.cloudcard.ui.luban.Luban;
import com.syrifen.cloudcard.ui.util.AddRequestUtil;
import com.syrifen.cloudcard.ui.util.HiddenSoftKeyboard;
import com.syrifen.cloudcard.ui.util.LimitEmojiUtil;
import com.syrifen.cloudcard.ui.util.MyDeferredManager;
import com.syrifen.cloudcard.ui.util.ToastUtil;
import com.syrifen.cloudcard.ui.widget.CustomGridLayoutManager;
import com.syrifen.cloudcard.ui.xrecyclerview.XRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

/**
 * Activity shell for the feedback screen. It creates both tab fragments once, when the activity is
 * constructed, and reuses the same instances on every tab switch.
 */
public class FeedbackActivity extends CloudCardBaseActivity {

    private FeedbackFragment feedbackFragment = new FeedbackFragment();
    private HistoryFragment historyFragment = new HistoryFragment();
    /**
     * Header action view found inside the included title bar. initView relabels it and shows it,
     * and initListener gives it a click handler.
     */
    private TextView tvSure;
    private static final int MAX_IMG_BYTE = 200 * 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initListener, because initListener dereferences tvSure and only
        // initView assigns it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        showContentView();
        initView();
        initListener();
    }

    private void initListener() {
        // The back button is optional in the included header, so its listener is attached only
        // when the view exists.
        if (getView(R.id.include).findViewById(R.id.rl_back) != null) {
            getView(R.id.include).findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        //切换选项卡
        getView(R.id.layout_item1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTab(1);
            }
        });
        getView(R.id.layout_item2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTab(2);
            }
        });
        //重新提交
        getView(R.id.tv_commit_again).setOnClickListener(new PerfectClickListener() {
            // One button covers two outcomes, chosen by its current label. When the label is the
            // resubmit text set by the fragment's failure handlers, the result panel is hidden and
            // feedCommit runs again on the reused fragment, with the text and photos still in
            // place. Any other label hides the panel and switches to the second tab.
            @Override
            protected void onNoDoubleClick(View v) {
                if (((TextView) getView(R.id.tv_commit_again)).getText().toString().trim().equals("重新提交")) {
                    getView(R.id.rl_commit_result).setVisibility(View.GONE);
                    feedbackFragment.feedCommit();
                } else {
                    getView(R.id.rl_commit_result).setVisibility(View.GONE);
                    changeTab(2);
                }
            }
        });
        //查看反馈
        tvSure.setOnClickListener(new PerfectClickListener() {
            // Opens the feedback record screen from the header action.
            @Override
            protected void onNoDoubleClick(View v) {
                startActivity(new Intent(FeedbackActivity.this, FeedRecordActivity.class));
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void changeTab(int i) {
        if (i == 1) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.framelayout, feedbackFragment);
            transaction.commit();
            ((TextView) getView(R.id.tv_feed)).setTextColor(ContextCompat.getColor(this, R.color.text_chose));
            getView(R.id.iv_feed).setVisibility(View.VISIBLE);

            ((TextView) getView(R.id.tv_feed_record)).setTextColor(ContextCompat.getColor(this, R.color.text_no_chose));
            getView(R.id.iv_feed_record).setVisibility(View.INVISIBLE);
        } else {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.framelayout, historyFragment);
            transaction.commit();
            ((TextView) getView(R.id.tv_feed)).setTextColor(ContextCompat.getColor(this, R.color.text_no_chose));
            getView(R.id.iv_feed).setVisibility(View.INVISIBLE);

            ((TextView) getView(R.id.tv_feed_record)).setTextColor(ContextCompat.getColor(this, R.color.text_chose));
            getView(R.id.iv_feed_record).setVisibility(View.VISIBLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView() {
        tvSure = (TextView) getView(R.id.include).findViewById(R.id.tvSure);
        tvSure.setVisibility(View.VISIBLE);
        tvSure.setText("反馈记录");
        tvSure.setTextColor(ContextCompat.getColor(this, R.color.actionsheet_blue));
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.framelayout, feedbackFragment);
        transaction.commit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes through HiddenSoftKeyboard, and its boolean is returned as the dispatch
        // result. This method does not call super itself.
        return HiddenSoftKeyboard.hiddenSoftKeyboard(ev, FeedbackActivity.this);
    }


    /**
     * Carries activity results from the activity's onActivityResult to a fragment, which lets
     * FeedbackFragment handle picker and camera results.
     */
    public interface OnFragmentResultListener {
        void OnFragmentResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Only one listener is held, so a later registration replaces the earlier one. While it is
     * null, results are only logged.
     */
    private OnFragmentResultListener onFragmentResultListener;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity acts on no result itself; every result is handed unchanged to the
        // registered listener.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Activity===", "result0");
        if (onFragmentResultListener != null) {
            Log.d("Activity===", "result");
            onFragmentResultListener.OnFragmentResult(requestCode, resultCode, data);
        }
    }

    /**
     * Private, but reachable from the nested FeedbackFragment, which registers itself here in
     * initFragmentListener.
     */
    private void setOnFragmentResultListener(OnFragmentResultListener onFragmentResultListener) {
        this.onFragmentResultListener = onFragmentResultListener;
    }

    /**
     * Content for the second tab. setContent returns 0 rather than a layout resource id.
     */
    public static class HistoryFragment extends CloudCardBaseFragment {
        @Override
        public int setContent() {
            return 0;
        }
    }

    /**
     * Feedback form with a text input and a 100-character counter, a type radio group, a
     * three-column photo grid and a submit button. It also runs the compress, upload and submit
     * pipeline.
     */
    public static class FeedbackFragment extends CloudCardBaseFragment {

        private LinearLayout linearLayout;
        private XRecyclerView recyclerViewPhoto;
        private PhotoListAdapter photoListAdapter;
        private RadioGroup radioGroup;
        /**
         * Working copy of the photo grid rows. Entries of type "0" are placeholder rows with an
         * empty path and are never counted as photos; other entries hold a chosen image path.
         * setAdapter copies this list into the adapter.
         */
        List<PhotoUpLoadEnitity> list;
        private PhotoUpLoadEnitity photoUpLoadEnitity;
        /**
         * Feedback category sent as "type" in the submit body: 1 by default and for the suggest
         * button, 2 for the error button, 0 for any other checked id.
         */
        private Byte type = 1;
        /**
         * Last image path reported by the adapter's getImagePath callback. cameraChoose adds
         * whatever path this holds when a camera result arrives, so the adapter must report it
         * before that result comes back.
         */
        private String picPath = "";
        /**
         * Files to upload. The compression task or its fail fallback fills it, and
         * callback.onStart reads it directly; it is not taken from upLoadPhoto's arguments.
         */
        private ArrayList<File> files;
        /**
         * One dialog shared by compression, upload and submit. It is created lazily, and when
         * already showing it is given a new message instead of being replaced.
         */
        private ProgressDialog progressDialog;
        /**
         * Guards the submit button. It becomes true once validation passes and is cleared by each
         * failure handler and by onPause. It stays true after a successful submit, because the
         * activity then finishes.
         */
        private boolean isCommit = false;
        /**
         * Original paths of the non-placeholder photos, rebuilt at the start of each feedCommit.
         */
        private List<String> filePathList;
        /**
         * Reset to 0 at the start of each submit and passed to upLoadPhoto.
         */
        private int num;


        @Override
        public int setContent() {
            return R.layout.fragment_report;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            // Views are looked up and listeners wired here, once the host activity exists, because
            // initFragmentListener casts getContext() to FeedbackActivity. initFragmentView must
            // run first, because the listeners use photoListAdapter and radioGroup, which it
            // assigns.
            super.onActivityCreated(savedInstanceState);
            showContentView();
            initFragmentView();
            initFragmentListener();
        }

        private void initFragmentListener() {

            ((EditText) getView(R.id.et_input)).addTextChangedListener(new TextWatcher() {
                // Holds the text seen by onTextChanged, which afterTextChanged reads to test the
                // length.
                private CharSequence wordNum;
                private int selectionStart;
                private int selectionEnd;

                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    wordNum = s;
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Updates the counter, then trims any overflow. Example: typing a 101st character
                // at the end gives a selection of 101, so delete(100, 101) removes that character
                // and leaves 100. The following setText(s) runs this watcher again, which now sees
                // 100 characters and deletes nothing.
                public void afterTextChanged(Editable s) {
                    ((TextView) getView(R.id.tv_input_len)).setText("(" + s.length() + "/100)");
                    //判断大于100个字符时，限制输入
                    selectionStart = ((EditText) getView(R.id.et_input)).getSelectionStart();
                    selectionEnd = ((EditText) getView(R.id.et_input)).getSelectionEnd();
                    if (wordNum.length() > 100) {
                        //删除多余输入的字（不会显示出来）
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionEnd;
                        ((EditText) getView(R.id.et_input)).setText(s);
                        ((EditText) getView(R.id.et_input)).setSelection(tempSelection);//设置光标在最后
                    }

                }
            });
            //提交
            getView(R.id.btn_commit).setOnClickListener(new PerfectClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // While a submit is in progress a tap only shows a toast. isCommit is cleared
                    // again by the failure handlers or by onPause.
                    if (!isCommit) {
                        //不能重复提交
                        feedCommit();
                    } else {
                        ToastUtil.getInstance(getContext(), "正在提交").showToast();
                    }
                }
            });
            //图片选择
            ((FeedbackActivity) getContext()).setOnFragmentResultListener(new OnFragmentResultListener() {

                @Override
                public void OnFragmentResult(int requestCode, int resultCode, Intent data) {
                    Log.i("result==", "==fragment");
                    if (requestCode == 1) {
                        Log.i("CODE_PICK==", "1");
                        photoChoose(resultCode, data);
                    } else if (requestCode == 2) {
                        Log.i("CODE_PICK==", "2");
                        cameraChoose(resultCode, data);
                    }
                }
            });

            //适配器
            photoListAdapter.setOnPhotoNumChangeListener(new PhotoListAdapter.OnPhotoNumChangeListener() {
                @Override
                public void photoNum(int num) {
                    ((TextView) getView(R.id.tv_photo_num)).setText("(" + num + "/3)");
                }

                @Override
                public void getImagePath(String imagePath) {
                    picPath = imagePath;
                }
            });
            //type
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Maps the checked radio id to the type sent on submit. Unknown ids fall back
                    // to 0.
                    if (checkedId == R.id.radioButton_suggest) {
                        type = 1;
                    } else if (checkedId == R.id.radioButton_error) {
                        type = 2;
                    } else {
                        type = 0;
                    }

                }
            });
        }

        private void h5Test() {
            Bundle params = new Bundle();
            params.putString("url", "https://www.baidu.com/");

            H5Bundle bundle = new H5Bundle();
            bundle.setParams(params);

            H5Service h5Service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
            h5Service.startPage(LauncherApplicationAgent.getInstance().getMicroApplicationContext().findTopRunningApp(), bundle);
        }


        /**
         * Validates the input and starts the submit pipeline. It is public so the activity's
         * resubmit button can call it. Text under 5 characters after trimming, or no network
         * connection, only shows a toast and leaves isCommit unchanged. Exceptions thrown while
         * setting up are caught here and clear isCommit. Failures inside the deferred task go to
         * the fail callback instead.
         */
        public void feedCommit() {
            try {
                num = 0;
                filePathList = new ArrayList<String>();
                String content = ((EditText) getView(R.id.et_input)).getText().toString().trim();
                if (content.length() < 5) {
                    Toast.makeText(getContext(), "意见反馈最少5个字！", Toast.LENGTH_LONG).show();
                } else {
                    if (!isNetworkConnected(getContext())) {
                        Toast.makeText(getContext(), "没有网络连接", Toast.LENGTH_SHORT).show();
                    } else {
                        // Set before any asynchronous work starts, so a second tap during
                        // compression is rejected.
                        isCommit = true;
                        //压缩
                        files = new ArrayList<>();
                        // The task reads the adapter's current rows and keeps the paths of
                        // non-placeholder rows. It shows the dialog through runOnUiThread, then
                        // passes the paths to Luban with an ignoreBy threshold of 500. The
                        // resulting list is both added to files and returned.
                        dm.when(new Callable<List<File>>() {
                            @Override
                            public List<File> call() throws Exception {
                                for (int i = 0; i < photoListAdapter.getData().size(); i++) {
                                    if (!photoListAdapter.getData().get(i).getType().equals("0")) {
                                        filePathList.add(photoListAdapter.getData().get(i).getImagePath());
                                    }
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An existing dialog is shown again and keeps whatever
                                        // message it last had.
                                        if (progressDialog == null) {
                                            progressDialog = new ProgressDialog(getContext());
                                            progressDialog.setCancelable(false);
                                            progressDialog.setCanceledOnTouchOutside(false);
                                            progressDialog.setMessage("正在上传图片");
                                            progressDialog.show();
                                        } else {
                                            progressDialog.show();
                                        }
                                    }
                                });
                                files.addAll(Luban.with(getContext()).load(filePathList).ignoreBy(500).get());
                                return files;
                            }
                        }).done(new DoneCallback<List<File>>() {
                            @Override
                            public void onDone(List<File> result) {
                                // When compressed files exist, they are uploaded, and the upload
                                // callback later calls commitRequest with the returned strings.
                                // With no photos, the feedback is posted directly without
                                // pic_url_list.
                                if (result.size() != 0)
                                    upLoadPhoto(num, result);
                                else {
                                    commitRequest(null);
                                }
                            }
                        }).fail(new FailCallback<Throwable>() {
                            @Override
                            public void onFail(Throwable result) {
                                // Falls back to the uncompressed originals. It takes them from
                                // list rather than from the adapter, adds their paths to
                                // filePathList and replaces files before uploading.
                                files = new ArrayList<File>();
                                for (int i = 0; i < list.size(); i++) {
                                    if (!list.get(i).getType().equals("0")) {
                                        filePathList.add(list.get(i).getImagePath());
                                        files.add(new File(list.get(i).getImagePath()));
                                    }
                                }
                                upLoadPhoto(num, files);
                            }
                        });
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                isCommit = false;
            }
        }

        /**
         * 上传图片
         * addRequest
         *
         * @param num
         * @param files
         */
        private void upLoadPhoto(int num, List files) {
            // Neither parameter is read here. AddRequestUtil queues request 1 on dm with callback,
            // and callback.onStart uploads the files field, so files must be assigned before this
            // call.
            AddRequestUtil.getInstance().addRequest(dm, 1, callback);

        }


        /**
         * Posts the feedback. image is null when no photos were attached, and then pic_url_list is
         * left out of the body. The content is read from the input field before the deferred task
         * starts.
         */
        private void commitRequest(final String[] image) {
            final String content = ((EditText) getView(R.id.et_input)).getText().toString().trim();

            dm.when(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    // Reuses the upload dialog by changing its message when it is still showing.
                    // Otherwise a new dialog is created and shown.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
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

                    // Example body for a suggestion with two uploaded images: content with the
                    // trimmed text, type 1, city_code from the API, and pic_url_list holding both
                    // strings from the upload.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("content", content);
                    jsonObject.put("type", type);
                    jsonObject.put("city_code", API.getRestApi().getCityCode());
                    if (image != null) {
                        jsonObject.put("pic_url_list", image);
                    }
                    // commitFeed returns a status string, and only "SUCCESS" is treated as
                    // accepted.
                    return API.getRestApi().commitFeed(jsonObject);
                }
            }).done(new DoneCallback<String>() {
                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onDone(String result) {
                    if (result != null) {
                        Log.i("result==", result);
                        if (result.equals("SUCCESS")) {
                            // getActivity can be null if the fragment was detached while the
                            // request ran. In that case the screen is left alone.
                            final Activity activity = getActivity();
                            Log.i("success==", result);
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        // Opens the record screen and finishes the host activity,
                                        // which is why isCommit is not cleared on this path.
                                        startActivity(new Intent(getActivity(), FeedRecordActivity.class));
                                        activity.finish();
                                    }
                                });
                            }
                        } else {
                            // Any other status re-enables submit. It then fills the activity's
                            // result panel with failure text and sets the resubmit label, which
                            // the activity's tv_commit_again listener checks before calling
                            // feedCommit again.
                            Log.i("error==", result);
                            isCommit = false;
                            final Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        ((FeedbackActivity) getContext()).getView(R.id.rl_commit_result).setVisibility(View.VISIBLE);
                                        ((ImageView) ((FeedbackActivity) getContext()).getView(R.id.iv_commit_state)).setBackground(ContextCompat.getDrawable(getContext(), R.mipmap.lose));
                                        ((TextView) ((FeedbackActivity) getContext()).getView(R.id.tv_commit_state)).setText("提交失败");
                                        ((TextView) ((FeedbackActivity) getContext()).getView(R.id.tv_commit_result)).setText("提交反馈失败");
                                        ((TextView) ((FeedbackActivity) getContext()).getView(R.id.tv_commit_result2)).setText("烦请重新对我们提出宝贵意见。");
                                        ((TextView) ((FeedbackActivity) getContext()).getView(R.id.tv_commit_again)).setText("重新提交");
                                    }
                                });
                            }
                        }

                    }
                }
            }).fail(new FailCallback<Throwable>() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onFail(Throwable result) {
                    // An exception from the submit task re-enables submit and shows the same
                    // failure panel, but with the unknown-error message.
                    Log.e(TAG, "onFail == ", result);
                    isCommit = false;
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ((FeedbackActivity) getContext()).getView(R.id.rl_commit_result).setVisibility(View.VISIBLE);
                                ((ImageView) ((FeedbackActivity) getContext()).getView(R.id.iv_commit_state)).setBackground(ContextCompat.getDrawable(getContext(), R.mipmap.lose));
                                ((TextView) ((FeedbackActivity) getContext()).getView(R.id.tv_commit_state)).setText("提交失败");
                                ((TextView) ((FeedbackActivity) getContext()).getView(R.id.tv_commit_result)).setText("未知错误，提交失败");
                                ((TextView) ((FeedbackActivity) getContext()).getView(R.id.tv_commit_result2)).setText("烦请重新对我们提出宝贵意见。");
                                ((TextView) ((FeedbackActivity) getContext()).getView(R.id.tv_commit_again)).setText("重新提交");
                            }
                        });
                    }
                }
            });

        }

        @Override
        public void onPause() {
            // Leaving the screen closes any dialog and clears isCommit, so a later tap can submit
            // again.
            super.onPause();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog.cancel();
            }
            isCommit = false;
        }

        //上传图片
        private HttpCallBack callback = new HttpCallBack() {

            @Override
            public Object onStart(int what) {
                // Uploads the files field with an empty JSON object and returns uploadFile's
                // result for request 1.
                if (what == 1) {
                    String des = ((EditText) getView(R.id.et_input)).getText().toString().trim();
                    JSONObject jsonObject = new JSONObject();
                    return API.getRestApi().uploadFile(jsonObject, files);
                }
                return null;
            }

            @Override
            public void onError(final int what, Throwable error) {

                // An upload failure closes the dialog, shows a toast and re-enables submit.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (what == 1) {
                            progressDialog.dismiss();
                            Toast.makeText(getContext(), "图片上传失败！", Toast.LENGTH_SHORT).show();
                            isCommit = false;
                        }
                    }
                });

            }

            @Override
            public void onNext(final int what, final Object object) {
                // The upload answer is handled as a string. "NO_DATA" only closes the dialog and
                // re-enables submit; "FAIL" does the same and adds a toast. Anything else is
                // parsed as a JSON array of strings. Example: ["a.jpg","b.jpg"] gives a
                // two-element image array, which goes to commitRequest, and the open dialog is
                // then relabelled for the submit step.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (what == 1) {
                            Log.d("=====", object.toString());
                            if (object.toString().equals("NO_DATA")) {
                                progressDialog.dismiss();
                                isCommit = false;
                            } else if (object.toString().equals("FAIL")) {
                                progressDialog.dismiss();
                                isCommit = false;
                                Toast.makeText(getContext(), "图片上传失败！", Toast.LENGTH_SHORT).show();
                            } else {
                                JSONArray jsonArray = JSONArray.parseArray((String) object);
                                String[] image = new String[jsonArray.size()];
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    image[i] = (String) jsonArray.get(i);
                                }
                                Toast.makeText(getContext(), "上传图片成功！", Toast.LENGTH_SHORT).show();
                                commitRequest(image);
                            }
                        }
                    }
                });
            }
        };

        /**
         * DeferredManager from MyDeferredManager.getInstance(1), used by the compression task, the
         * submit task and the upload request. Field initializers run when the fragment is
         * constructed, so it is set before any of those run.
         */
        private DeferredManager dm = MyDeferredManager.getInstance(1);

        /**
         * Builds the photo grid as a three-column list with pull-refresh, load-more, the header,
         * nested scrolling and layout scrolling all disabled. It then seeds the grid with a single
         * placeholder row, so the label starts at (0/3).
         */
        private void initFragmentView() {
            radioGroup = (RadioGroup) getView(R.id.radioGroup_feed);
            recyclerViewPhoto = (XRecyclerView) getView(R.id.recyclerView_photo);
            recyclerViewPhoto.setPullRefreshEnabled(false);
            recyclerViewPhoto.setLoadingMoreEnabled(false);
            recyclerViewPhoto.clearHeader();
            ((EditText) getView(R.id.et_input)).setFilters(LimitEmojiUtil.emojiNumFilters(1000));
            recyclerViewPhoto.setNestedScrollingEnabled(false);
            recyclerViewPhoto.setHasFixedSize(false);
            recyclerViewPhoto.setItemAnimator(new DefaultItemAnimator());
            CustomGridLayoutManager customGridLayoutManager = new CustomGridLayoutManager(getContext(), 3, OrientationHelper.VERTICAL, false);
            customGridLayoutManager.setScrollEnabled(false);
            recyclerViewPhoto.setLayoutManager(customGridLayoutManager);
            photoListAdapter = new PhotoListAdapter();
            recyclerViewPhoto.setAdapter(photoListAdapter);
            list = new ArrayList<>();
            photoUpLoadEnitity = new PhotoUpLoadEnitity();
            photoUpLoadEnitity.setType("0");
            list.add(photoUpLoadEnitity);
            setAdapter(list);

        }

        /**
         * Counts the non-placeholder rows for the "(n/3)" label, then replaces the adapter
         * contents with the list and refreshes the grid. Example: two photos plus a placeholder
         * gives (2/3).
         */
        private void setAdapter(List<PhotoUpLoadEnitity> list) {
            int photoNum = 0;
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).getType().equals("0")) {
                    photoNum++;
                }
            }
            ((TextView) getView(R.id.tv_photo_num)).setText("(" + photoNum + "/3)");
            photoListAdapter.clear();
            photoListAdapter.addAll(getContext(), list);
            photoListAdapter.notifyDataSetChanged();
        }


        @TargetApi(Build.VERSION_CODES.KITKAT)
        private void cameraChoose(int resultCode, Intent data) {
            Log.e("cameraChoose==", "000");
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String path = picPath;
                    File file = new File(path);
                    // Creates the parent directory of the path if it is missing; the file itself
                    // is not created here.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    list.clear();
                    list.addAll(photoListAdapter.getData());
                    list.remove(list.size() - 1);
                    photoUpLoadEnitity = new PhotoUpLoadEnitity();
                    photoUpLoadEnitity.setType("1");
                    photoUpLoadEnitity.setImagePath(file.getAbsolutePath());
                    list.add(photoUpLoadEnitity);
                    int photoNum = 0;
                    for (int i = 0; i < list.size(); i++) {
                        if (!list.get(i).getType().equals("0")) {
                            photoNum++;
                        }
                    }
                    if (photoNum < 3) {
                        photoUpLoadEnitity = new PhotoUpLoadEnitity();
                        photoUpLoadEnitity.setType("0");
                        photoUpLoadEnitity.setImagePath("");
                        list.add(photoUpLoadEnitity);
                    }
                    setAdapter(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Replaces the whole grid with the returned select_result list instead of appending to it,
         * then adds a placeholder if fewer than three paths were chosen. Example: one path gives
         * one photo row plus a placeholder and the label (1/3). If the extra is missing, list1 is
         * null; the exception is caught and printed, leaving list cleared but the adapter
         * unchanged.
         */
        private void photoChoose(int resultCode, Intent data) {
            try {
                Log.e("photoChoose==", "000");
                if (resultCode == Activity.RESULT_OK) {

                    list.clear();
                    ArrayList<String> list1 = data.getStringArrayListExtra("select_result");
                    for (int i = 0; i < list1.size(); i++) {
                        Log.e("path==", list1.get(i));
                        photoUpLoadEnitity = new PhotoUpLoadEnitity();
                        photoUpLoadEnitity.setType("1");
                        photoUpLoadEnitity.setImagePath(list1.get(i));
                        list.add(photoUpLoadEnitity);
                    }
                    if (list.size() < 3) {
                        photoUpLoadEnitity = new PhotoUpLoadEnitity();
                        photoUpLoadEnitity.setType("0");
                        photoUpLoadEnitity.setImagePath("");
                        list.add(photoUpLoadEnitity);
                        Log.e("list.size==", list.size() + "==");
                    }
                    setAdapter(list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
