/*
 * Shows the user's feedback history as a paged list with pull-to-refresh and load-more. onCreate
 * first makes sure the shared API layer is configured, then builds the list, requests the first
 * page and attaches the listeners. Every request goes through initData, which calls the REST
 * feedRecord endpoint through the deferred manager and then, on the UI thread, either shows an
 * error or hands the parsed page to setAdapter. The page counter n, the timestamp ts, the
 * isRefresh flag and the list field are shared between the listeners, initData and setAdapter.
 */
package com.syrifen.cloudcard.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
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
import com.syrifen.cloudcard.api.PerfectClickListener;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.biz.Install;
import com.syrifen.cloudcard.biz.ResourceImpl;
import com.syrifen.cloudcard.biz.RestImpl;
import com.syrifen.cloudcard.biz.rest.MyRestApplication;
import com.syrifen.cloudcard.ui.R;
import com.syrifen.cloudcard.ui.adapter.FeedRecordAdapter;
import com.syrifen.cloudcard.ui.base.CloudCardBaseActivity;
import com.syrifen.cloudcard.ui.bean.FeedRecordEnitity;
import com.syrifen.cloudcard.ui.util.MyDeferredManager;
import com.syrifen.cloudcard.ui.util.ToastUtil;
import com.syrifen.cloudcard.ui.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class FeedRecordActivity extends CloudCardBaseActivity {

    /**
     * Runs the network calls in initData; the done and fail callbacks are attached to the promise
     * it returns.
     */
    private DeferredManager dm = MyDeferredManager.getInstance(1);
    private LinearLayout llEmptyView;//空数据时显示的view
    private TextView tvTitle;
    /**
     * Page size sent with every request; the threshold of 10 in onLoadMore matches this value.
     */
    private String size = "10";
    private String page = "1";
    /**
     * Current page number for load-more: it is reset to 1 on refresh and incremented before each
     * further page request.
     */
    private int n = 1;
    /**
     * Timestamp passed to feedRecord. It is set in initFragmentView and on pull-to-refresh to ten
     * seconds ahead of the clock, and stays the same across load-more pages.
     */
    private String ts = "";
    private FeedRecordAdapter feedRecordAdapter;
    /**
     * Tells setAdapter whether to replace the adapter's rows (true) or append to them (false).
     */
    private boolean isRefresh = false;//是否是下拉刷新
    private String apiUrl;
    private String appid;
    private String evn;
    private String contactUrl;
    private String noticeDetailUrl;
    private String systemId;
    /**
     * Holds only the most recently fetched page, not all rows shown. It is cleared before each
     * page is copied in, so its size tells onLoadMore whether the last page was full.
     */
    List<FeedRecordEnitity> list;

    /**
     * Reads the API URL, appid, environment, contact URL, notice-detail URL and system id from the
     * app's manifest meta-data into fields that reInit uses. If the package lookup fails, the
     * stack trace is printed and the fields keep their previous values (null on first use).
     */
    private void getMetaDataConfig(Context context) {
        ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            apiUrl = info.metaData.getString("com.syrifen.api.url");
            appid = info.metaData.getString("com.syrifen.api.appid");
            evn = info.metaData.getString("com.syrifen.api.evn");
            contactUrl = info.metaData.getString("com.syrifen.contact");
            noticeDetailUrl = info.metaData.getString("com.syrifen.notice.detail");
            systemId = info.metaData.getString("com.syrifen.api.system_id");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_feedback_history);
        // Must run before initData, because the request uses API.getRestApi(), which reInit sets
        // up when it is missing.
        reInit();
        // Creates list and the adapter; the callbacks in initData call list.clear(), so this has
        // to come first.
        initFragmentView();
        initData(size, page, ts);
        initFragmentListener();
    }

    /**
     * Rebuilds the shared API configuration only when MyRestApplication has no application context
     * yet. When that context exists, nothing is done.
     */
    private void reInit() {
        Context context = MyRestApplication.getInstance().getApplicationContext();
        if (context == null) {
            try {
                Install.init(getApplicationContext());
                // Meta-data is loaded before RestImpl is built, so that appid and apiUrl are
                // filled in rather than null.
                getMetaDataConfig(getApplicationContext());
                MyRestApplication.getInstance().setContext(getApplicationContext());
                API.setApplicationContext(this.getApplication());
                Log.i("appid=======", appid + "====apiUrl===" + apiUrl);
                API.setRestApi(new RestImpl(getApplicationContext(), appid, apiUrl));
                API.setContactUrl(contactUrl);
                API.setNoticeDetailUrl(noticeDetailUrl);
                API.setSystemId(systemId);
                API.setEvn(evn);
                API.setResourceApi(new ResourceImpl());
                // Marks API setup as done, and only after every setter above has run.
                API.setOK(true);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("e=======", e.toString());
            }
        }
    }

    private void initFragmentListener() {
        ((XRecyclerView) getView(R.id.recyclerView_feed_record)).setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                n = 1;
                ts = String.valueOf(System.currentTimeMillis() + 10000);
                isRefresh = true;
                initData(size, String.valueOf(n), ts);
            }

            @Override
            public void onLoadMore() {
                isRefresh = false;
                if (list != null) {
                    if (list.size() >= 10) {
                        n++;
                        initData(size, String.valueOf(n), ts);
                    } else {
                        ToastUtil.getInstance(FeedRecordActivity.this, "没有更多数据了").showToast();
                        ((XRecyclerView) getView(R.id.recyclerView_feed_record)).refreshComplete();
                        ((XRecyclerView) getView(R.id.recyclerView_feed_record)).noMoreLoading();
                    }
                }
            }
        });
        getView(R.id.include).findViewById(R.id.rl_back)
                .setOnClickListener(new PerfectClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * Fetches one page of feedback records. With no network, the error view and a toast are shown
     * and no request is made. Otherwise a map of size and page, plus curr_timestamp, goes to
     * feedRecord inside the deferred call, and the returned string is handled in onDone.
     */
    private void initData(final String size, final String page, final String curr_timestamp) {
        if (!isNetworkConnected(this)) {
            showError();
            Toast.makeText(this,"没有网络连接",Toast.LENGTH_SHORT).show();
        } else {
            dm.when(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("size", size);
                    map.put("page", page);
                    return API.getRestApi().feedRecord(map, curr_timestamp);
                }
            }).done(new DoneCallback<String>() {
                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onDone(final String result) {
                    // A null result changes nothing on screen, and the refresh indicator is not
                    // stopped.
                    if (null != result) {
                        try {
                            // Known error codes show the error view and a toast whose text
                            // ToastUtil.showError builds from the code.
                            if (result == "PARAM_ERR" || result == "UNKNOWN_ERR" || result == "TIMEOUT_ERR" || result == "CONNECT_ERROR" || result == "UNAUTHORIZED_ERR" || result == "FAIL") {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        showError();
                                        ToastUtil.getInstance(FeedRecordActivity.this, ToastUtil.showError(result)).showToast();
                                        ((XRecyclerView) getView(R.id.recyclerView_feed_record)).refreshComplete();
                                    }
                                });
                            } else {
                                android.util.Log.i("list==", "list==");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        showContentView();
                                        // NO_DATA empties the current page. During a refresh this
                                        // clears the adapter, which makes setAdapter show the
                                        // empty view.
                                        if (result == "NO_DATA") {
                                            list.clear();
                                            setAdapter(list);
                                        } else {
                                            // Any other result is parsed as a JSON object whose
                                            // list field holds the page's records as a JSON array
                                            // of FeedRecordEnitity.
                                            String jsonList = JSONObject.parseObject(result).getString("list");
                                            // A missing or empty list field is treated as an
                                            // error, and the toast text is built from the whole
                                            // result.
                                            if (jsonList != null && !jsonList.equals("")) {
                                                list.clear();
                                                list.addAll(JSONArray.parseArray(jsonList, FeedRecordEnitity.class));

                                                setAdapter(list);
                                            } else {
                                                showError();
                                                ToastUtil.getInstance(FeedRecordActivity.this, ToastUtil.showError(result)).showToast();
                                                ((XRecyclerView) getView(R.id.recyclerView_feed_record)).refreshComplete();
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showError();
                                    ((XRecyclerView) getView(R.id.recyclerView_feed_record)).refreshComplete();
                                }
                            });                        }
                    }
                }
            }).fail(new FailCallback<Throwable>() {
                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onFail(Throwable result) {
                    android.util.Log.w(TAG, "onFail  ", result);
                    Activity activity = FeedRecordActivity.this;
                    if (null == activity) return;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            showError();
                            ((XRecyclerView) getView(R.id.recyclerView_feed_record)).refreshComplete();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        n = 1;
        isRefresh = true;
        initData(size, page, ts);
    }

    /**
     * Finds the empty view and title, sets up the XRecyclerView for pull-to-refresh and load-more,
     * and attaches an adapter over the still-empty list before any data arrives.
     */
    private void initFragmentView() {
        llEmptyView = (LinearLayout) getView(R.id.ll_empty_refresh);
        tvTitle = (TextView) getView(R.id.include).findViewById(R.id.tv_title);
        tvTitle.setText("反馈记录");
        ((XRecyclerView) getView(R.id.recyclerView_feed_record)).setNestedScrollingEnabled(false);
        ((XRecyclerView) getView(R.id.recyclerView_feed_record)).setHasFixedSize(false);
        ((XRecyclerView) getView(R.id.recyclerView_feed_record)).setItemAnimator(new DefaultItemAnimator());
        ((XRecyclerView) getView(R.id.recyclerView_feed_record)).setLoadingMoreEnabled(true);
        ((XRecyclerView) getView(R.id.recyclerView_feed_record)).setPullRefreshEnabled(true);
        ((XRecyclerView) getView(R.id.recyclerView_feed_record)).setLayoutManager(new LinearLayoutManager(this));
        list = new ArrayList<>();
        ((XRecyclerView) getView(R.id.recyclerView_feed_record)).setFootViewGone(true);
        // Initial timestamp, ten seconds ahead: a clock reading of 5000 ms gives "15000".
        ts = String.valueOf(System.currentTimeMillis() + 10000);
        feedRecordAdapter = new FeedRecordAdapter();
        feedRecordAdapter.clear();
        feedRecordAdapter.addAll(this, list);
        ((XRecyclerView) getView(R.id.recyclerView_feed_record)).setAdapter(feedRecordAdapter);
        ((XRecyclerView) getView(R.id.recyclerView_feed_record)).refreshComplete();
    }

    /**
     * Shows one fetched page. On refresh the adapter is emptied first; otherwise the page is
     * appended. Visibility then depends on the adapter's total rows, not on this page, so an empty
     * load-more page keeps earlier rows visible, and only zero rows in total swaps the list for
     * the empty view.
     */
    public void setAdapter(List<FeedRecordEnitity> list) {
        if (isRefresh) {
            feedRecordAdapter.clear();
        }
        feedRecordAdapter.addAll(this, list);
        if (feedRecordAdapter.getData().size() != 0) {
            ((XRecyclerView) getView(R.id.recyclerView_feed_record)).setVisibility(View.VISIBLE);
            llEmptyView.setVisibility(View.GONE);
        } else {
            ((XRecyclerView) getView(R.id.recyclerView_feed_record)).setVisibility(View.GONE);
            llEmptyView.setVisibility(View.VISIBLE);
        }
        // Redraws the list and stops the refresh or load-more indicator, which each successful
        // page has to do.
        feedRecordAdapter.notifyDataSetChanged();
        ((XRecyclerView) getView(R.id.recyclerView_feed_record)).refreshComplete();
    }
}
