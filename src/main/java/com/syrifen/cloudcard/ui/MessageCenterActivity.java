/*
 * Shows the user's messages in a pull-to-refresh, load-more list fetched page by page. onCreate
 * first restores the shared API setup when the application has no context, then builds the views,
 * sends the first request and attaches the listeners. Every fetch goes through requestOrder, which
 * hands request id 1 and the shared callback to AddRequestUtil. The callback's onStart builds the
 * query from page, size and ts, and onNext parses the reply into list and passes it to setAdapter.
 * The listeners set page, isRefresh and ts before calling requestOrder, because the callback reads
 * them.
 */
package com.syrifen.cloudcard.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.HttpCallBack;
import com.syrifen.cloudcard.api.PerfectClickListener;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.biz.Install;
import com.syrifen.cloudcard.biz.ResourceImpl;
import com.syrifen.cloudcard.biz.RestImpl;
import com.syrifen.cloudcard.biz.rest.MyRestApplication;
import com.syrifen.cloudcard.ui.adapter.MessageAdapter;
import com.syrifen.cloudcard.ui.base.CloudCardBaseActivity;
import com.syrifen.cloudcard.ui.bean.MessageEnitity;
import com.syrifen.cloudcard.ui.util.AddRequestUtil;
import com.syrifen.cloudcard.ui.util.ObjectsUtils;
import com.syrifen.cloudcard.ui.util.ToastUtil;
import com.syrifen.cloudcard.ui.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息中心
 */
public class MessageCenterActivity extends CloudCardBaseActivity {



    private TextView tvTitle;
    private TextView tvEmptyMessage;
    private XRecyclerView recyclerViewMessage;
    private LinearLayout llEmptyView;
    private MessageAdapter messageAdapter;
    List<MessageEnitity> list;
    /**
     * One-based page number sent with each request; reset to 1 on pull-to-refresh and raised by
     * one on each load-more.
     */
    private int page = 1;
    private int size = 10;
    private String appid;
    private String apiUrl;
    private String evn;
    private String contactUrl;
    private String noticeDetailUrl;
    private String systemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        reInit();
        initView();
        recyclerViewMessage.setFootViewGone(true);
        requestOrder();
        initListener();
    }

    /**
     * Runs setup only when the shared application holds no context; an exception at any step is
     * logged and leaves the later steps undone, including API.setOK(true).
     */
    private void reInit() {
        if (MyRestApplication.getInstance().getApplicationContext() == null) {
            try {
                Install.init(getApplicationContext());
                // Must come before RestImpl is built, since it fills the appid and apiUrl that the
                // constructor receives.
                getMetaDataConfig(getApplicationContext());
                MyRestApplication.getInstance().setContext(getApplicationContext());
                API.setApplicationContext(getApplication());
                Log.i("appid=======", appid + "====apiUrl===" + apiUrl);
                API.setRestApi(new RestImpl(getApplicationContext(),appid, apiUrl));
                API.setContactUrl(contactUrl);
                API.setNoticeDetailUrl(noticeDetailUrl);
                API.setSystemId(systemId);
                API.setEvn(evn);
                API.setResourceApi(new ResourceImpl());
                API.setOK(true);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("e=======", e.toString());
            }
        }

    }

    /**
     * Reads the API settings from this package's manifest meta-data into fields; a key absent from
     * the meta-data leaves its field null, and a lookup failure leaves all of them unchanged.
     */
    private void getMetaDataConfig(Context mContext) {
        try {
            ApplicationInfo applicationInfo = null;
            PackageManager packageManager = mContext.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            apiUrl = applicationInfo.metaData.getString("com.syrifen.api.url");
            appid = applicationInfo.metaData.getString("com.syrifen.api.appid");
            evn = applicationInfo.metaData.getString("com.syrifen.api.evn");
            contactUrl = applicationInfo.metaData.getString("com.syrifen.contact");
            noticeDetailUrl = applicationInfo.metaData.getString("com.syrifen.notice.detail");
            systemId = applicationInfo.metaData.getString("com.syrifen.api.system_id");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initListener() {
        getView(R.id.include).findViewById(R.id.rl_back)
                .setOnClickListener(new PerfectClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        finish();
                    }
                });
        // Pull-to-refresh restarts at page 1 with a new timestamp and marks the request as a
        // refresh, so setAdapter replaces the adapter contents instead of appending.
        recyclerViewMessage.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                isRefresh = true;
                ts = String.valueOf(System.currentTimeMillis());
                requestOrder();
            }

            @Override
            public void onLoadMore() {
                isRefresh = false;
                // list holds only the last reply's items, because onNext clears it before filling
                // it. Example: page 2 returned 10 items, so page 3 is requested; had it returned
                // 7, the toast shows and the footer switches to its no-more state without a
                // request.
                if (list != null) {
                    if (list.size() >= 10) {
                        page = page + 1;
                        requestOrder();
                    } else {
                        ToastUtil.getInstance(MessageCenterActivity.this, "没有更多数据了").showToast();
                        recyclerViewMessage.refreshComplete();
                        recyclerViewMessage.noMoreLoading();
                    }
                }


            }

        });
    }

    /**
     * Base-class refresh hook: requests again with the current page, isRefresh and ts unchanged.
     */
    @Override
    protected void onRefresh() {
        super.onRefresh();
        requestOrder();
    }

    private void requestOrder() {
        // While offline no request is sent; the error view and a toast are shown instead.
        if (!isNetworkConnected(this)) {
            showError();
            Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();

        } else {
            // The 1 is the request id that each callback method checks before acting.
            AddRequestUtil.getInstance().addRequest(dm, 1, callback);
        }
    }

    private void initView() {
        tvTitle = (TextView) getView(R.id.include).findViewById(R.id.tv_title);
        tvTitle.setText("消息中心");
        llEmptyView = (LinearLayout) getView(R.id.ll_empty_message);
        tvEmptyMessage = (TextView) getView(R.id.tv_default_empty);
        tvEmptyMessage.setText("暂时还没有消息哦～");
        recyclerViewMessage = (XRecyclerView) getView(R.id.recyclerView_message);
        recyclerViewMessage.setNestedScrollingEnabled(false);
        recyclerViewMessage.setHasFixedSize(false);
        recyclerViewMessage.setItemAnimator(new DefaultItemAnimator());
        recyclerViewMessage.setLoadingMoreEnabled(true);
        recyclerViewMessage.setPullRefreshEnabled(true);
        recyclerViewMessage.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty, so the adapter shows no items until the first reply arrives.
        list = new ArrayList<>();
        messageAdapter = new MessageAdapter();
        messageAdapter.clear();
        messageAdapter.addAll(this, list);
        recyclerViewMessage.setAdapter(messageAdapter);
        recyclerViewMessage.refreshComplete();
        // Gives the first request a timestamp; after this only pull-to-refresh replaces it.
        ts = String.valueOf(System.currentTimeMillis());
    }

    /**
     * Clears the adapter first on a refresh and otherwise appends, so load-more pages accumulate.
     * The empty view replaces the list when the adapter holds no items at all, for example after a
     * refresh answered with NO_DATA.
     */
    private void setAdapter(List<MessageEnitity> list) {
        if (isRefresh) {
            messageAdapter.clear();
        }
        messageAdapter.addAll(this, list);
        if (messageAdapter.getData().size() != 0) {
            recyclerViewMessage.setVisibility(View.VISIBLE);
            llEmptyView.setVisibility(View.GONE);
        } else {
            recyclerViewMessage.setVisibility(View.GONE);
            llEmptyView.setVisibility(View.VISIBLE);
        }
        messageAdapter.notifyDataSetChanged();
        recyclerViewMessage.refreshComplete();
    }

    /**
     * Timestamp string sent with each getMessage call; set in initView and on pull-to-refresh.
     */
    private String ts = "";
    /**
     * True after pull-to-refresh and false after load-more; the first load leaves it false, which
     * appends to the still-empty adapter.
     */
    private boolean isRefresh = false;
    private HttpCallBack callback = new HttpCallBack() {

        @Override
        public Object onStart(int what) {
            // Builds the query only for request 1; any other id yields null.
            if (what == 1) {
                HashMap<String, Integer> parms = new HashMap<>();
                parms.put("size", size);
                parms.put("page", page);
                try {
                    // A user id that is null or not numeric throws NumberFormatException, which is
                    // caught here, so the request goes out without user_id.
                    parms.put("user_id", Integer.valueOf(API.getRestApi().getUserId()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return API.getRestApi().getMessage(parms, ts);
            }
            return null;
        }

        @Override
        public void onError(int what, Throwable t) {

            //判断请求失败的标记
            if (what == 1) {
                // Shows the error view on the UI thread and stops the refresh or load-more
                // indicator.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //页面上显示出错界面提示
                        showError();
                        //结束加载更多的动画效果
                        recyclerViewMessage.refreshComplete();
                    }
                });

            }

        }

        @Override
        public void onNext(int what, final Object object) {

            //判断请求成功的标记
            if (what == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showContentView();
                            // There are three reply forms. The FAIL marker shows the error view,
                            // and NO_DATA empties list. Anything else is parsed as a JSON object
                            // whose result field holds the array of messages.
                            if (object == "FAIL") {
                                showError();
                                recyclerViewMessage.refreshComplete();
                            } else {
                                if (!ObjectsUtils.objectEquals(object.toString(), "NO_DATA")) {
                                    JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(object.toString());
                                    String resultData = jsonObject.getString("result");
                                    // list is cleared so that it holds just this page; setAdapter
                                    // then decides whether the adapter keeps the earlier pages.
                                    list.clear();
                                    list.addAll(JSONArray.parseArray(resultData, MessageEnitity.class));
                                } else {
                                    list.clear();
                                }
                                setAdapter(list);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showError();
                            recyclerViewMessage.refreshComplete();
                        }
                    }
                });
            }

        }

    };


}
