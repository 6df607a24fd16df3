/*
 * Shows a paged list of order records fetched from the REST API, with pull-to-refresh, load-more,
 * a month-range filter and a sticky section header. onCreate restores API configuration if needed,
 * binds views, fires the first request and then wires listeners. Every load goes through
 * requestOrder, which queues the shared callback under request code 1. The callback's onStart
 * builds query parameters from the shared page, size, ts and month-range fields, and onNext parses
 * the reply, keeps only rows whose pay_state is "1" and hands them to setAdapter, which replaces
 * or appends depending on isRefresh. The picker popup and the refresh and load-more listeners only
 * change those shared fields and call requestOrder again.
 */
package com.syrifen.cloudcard.ui.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.syrifen.cloudcard.ui.R;
import com.syrifen.cloudcard.ui.adapter.OrderListAdapter;
import com.syrifen.cloudcard.ui.base.CloudCardBaseActivity;
import com.syrifen.cloudcard.ui.bean.OrderListEntity;
import com.syrifen.cloudcard.ui.util.AddRequestUtil;
import com.syrifen.cloudcard.ui.util.TimeConvent;
import com.syrifen.cloudcard.ui.util.ToastUtil;
import com.syrifen.cloudcard.ui.widget.CommonPopupWindow;
import com.syrifen.cloudcard.ui.widget.CustomGridLayoutManager;
import com.syrifen.cloudcard.ui.widget.PickerView;
import com.syrifen.cloudcard.ui.xrecyclerview.XRecyclerView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderListActivity extends CloudCardBaseActivity {

    /**
     * One-based page number sent with each request; reset to 1 by pull-to-refresh and by
     * confirming a new month range, and incremented by load-more.
     */
    private int page = 1;
    /**
     * Page size sent as the size parameter.
     */
    private int size = 10;
    /**
     * Row count of the last response, taken before pay_state filtering; load-more requests the
     * next page only while this is at least 10.
     */
    private int lastPageSize = 0;
    private String systemId ;
    private String apiUrl;
    private String appid;
    private String contactUrl;
    private String noticeDetailUrl , evn;
    /**
     * Timestamp sent as the ts parameter whenever non-empty; set in initView and renewed on every
     * pull-to-refresh.
     */
    private String ts = "";

    private TextView tvTitle,tvHeadTitle , tvPopCancel , tvPopSure;
    private XRecyclerView recyclerViewOrder;
    private OrderListAdapter orderListAdapter;
    private RelativeLayout llHeadTitle;
    private OrderListEntity orderListEntity;
    private ArrayList<OrderListEntity> list;
    private LinearLayout llEmptyView;
    private ImageView ivTimeChose;
    private PickerView pickerStartYear , pickerStartMonth , pickerViewEndYear , pickerViewEndMonth;

    /**
     * Month-range filter in yyyy-MM form, sent as start_time and end_time; both stay empty until
     * the picker is confirmed, and startTime always holds the earlier month once set.
     */
    private String startTime = "";
    private String endTime = "";

    /**
     * When true, setAdapter clears the adapter before adding the new page; when false, the page is
     * appended.
     */
    private boolean isRefresh = false;
    private boolean isNew = false;

    /**
     * Reads six string entries from the application's manifest meta-data into the configuration
     * fields. If the package lookup fails, the trace is printed and every field stays null.
     */
    private void getMetaDataConfig(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            apiUrl = appInfo.metaData.getString("com.syrifen.api.url");
            appid = appInfo.metaData.getString("com.syrifen.api.appid");
            evn = appInfo.metaData.getString("com.syrifen.api.evn");
            contactUrl = appInfo.metaData.getString("com.syrifen.contact");
            noticeDetailUrl = appInfo.metaData.getString("com.syrifen.notice.detail");
            systemId = appInfo.metaData.getString("com.syrifen.api.system_id");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        // reInit must run before requestOrder, because the callback's onStart calls
        // API.getRestApi().
        reInit();
        // Views must be bound before requestOrder, initListener and setAdapter touch them.
        initView();
        recyclerViewOrder.setFootViewGone(true);
        requestOrder();
        initListener();

    }

    /**
     * Rebuilds the API configuration only when the application singleton has no context.
     * getMetaDataConfig runs first so appid, apiUrl and the other URLs are filled before being
     * passed to RestImpl and API. Any exception is logged, and steps after the failing one are
     * skipped.
     */
    private void reInit() {
        if (MyRestApplication.getInstance().getApplicationContext() == null) {
            try {
            Install.init(getApplicationContext());
            getMetaDataConfig(getApplicationContext());
            MyRestApplication.getInstance().setContext(getApplicationContext());
            API.setApplicationContext(getApplication());
            Log.i("appid=======",appid+"====apiUrl==="+apiUrl);
            API.setRestApi(new RestImpl(getApplicationContext(), appid, apiUrl));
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

    private void initListener() {
        if (getView(R.id.include).findViewById(R.id.rl_back) != null) {
            getView(R.id.include).findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        recyclerViewOrder.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A pull restarts from page 1 with a fresh ts, and isRefresh makes setAdapter
                // replace the current rows.
                page = 1;
                ts = String.valueOf(System.currentTimeMillis());
                isRefresh = true;
                requestOrder();
            }

            @Override
            public void onLoadMore() {
                isRefresh = false;

                if (list != null) {
                    // A full page, 10 or more rows, suggests more data, so the next page is
                    // requested. For example, a response of 7 rows shows the toast and disables
                    // further loading.
                    if (lastPageSize >= 10) {
                        page++;
                        requestOrder();
                    } else {

                        ToastUtil.getInstance(OrderListActivity.this, "没有更多数据了").showToast();
                        recyclerViewOrder.refreshComplete();
                        recyclerViewOrder.noMoreLoading();

                    }
                }

            }
        });

        recyclerViewOrder.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Probes the child 5px below the top, at the header's horizontal centre; its
                // content description becomes the sticky header text.
                View stickyInfoView = recyclerView.findChildViewUnder(
                        llHeadTitle.getMeasuredWidth() / 2, 5);

                if (stickyInfoView != null && stickyInfoView.getContentDescription() != null) {
                    String strings = stickyInfoView.getContentDescription().toString();
                    tvHeadTitle.setText(strings);
                }

                // Probes the child just under the header's bottom edge; its integer tag decides
                // how the header moves. Children without a tag are ignored.
                View transInfoView = recyclerView.findChildViewUnder(
                        llHeadTitle.getMeasuredWidth() / 2, llHeadTitle.getMeasuredHeight() + 1);
                if (transInfoView != null && transInfoView.getTag() != null) {
                    int transViewStatus = (int) transInfoView.getTag();
                    // Distance from the header's bottom to this child's top. For example, a 40px
                    // header and a child top of 25 give -15, which shifts the header up 15px so
                    // the next section head pushes it off.
                    int dealtY = transInfoView.getTop() - llHeadTitle.getMeasuredHeight();

                    // item tag: 2 = item with a section head, 3 = item without head, 1 = item with no view
                    if (transViewStatus == 2) {
                        if (transInfoView.getTop() > 0) {
                            llHeadTitle.setTranslationY(dealtY);
                        } else {
                            llHeadTitle.setVisibility(View.VISIBLE);
                            llHeadTitle.setTranslationY(0);
                        }
                    } else if (transViewStatus == 3) {
                        llHeadTitle.setTranslationY(0);
                    } else if (transViewStatus == 1) {
                        // The condition is true only for a negative top, so the header shows once
                        // this child has scrolled partly above the list and is hidden otherwise.
                        if (transInfoView.getTop() <= 0 && transInfoView.getTop() != 0) {
                            llHeadTitle.setVisibility(View.VISIBLE);
                        } else {
                            llHeadTitle.setVisibility(View.GONE);
                        }
                    }

                }

            }
        });
        // PerfectClickListener's onNoDoubleClick is used, so repeated taps on the filter icon go
        // through its guard rather than plain onClick.
        ivTimeChose.setOnClickListener(new PerfectClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                showPopupwindow();
            }
        });

    }

    /**
     * Overrides the base activity's refresh hook and re-sends the request with the current page,
     * range and ts unchanged.
     */
    @Override
    protected void onRefresh() {
        super.onRefresh();
        requestOrder();
    }

    private void initView() {
        tvTitle = getView(R.id.include).findViewById(R.id.tv_title);
        tvTitle.setText("交易记录");
        llEmptyView = (LinearLayout) getView(R.id.ll_empty_order);
        recyclerViewOrder = (XRecyclerView) getView(R.id.recyclerView_order);
        llHeadTitle = (RelativeLayout) getView(R.id.ll_head_title);
        tvHeadTitle = (TextView) getView(R.id.tv_head_title);
        ivTimeChose = (ImageView) getView(R.id.iv_time_chose);
        // Pull-to-refresh and load-more are both enabled; their callbacks are set in initListener.
        recyclerViewOrder.setPullRefreshEnabled(true);
        recyclerViewOrder.setLoadingMoreEnabled(true);
        recyclerViewOrder.setNestedScrollingEnabled(false);
        recyclerViewOrder.setHasFixedSize(false);
        recyclerViewOrder.setItemAnimator(new DefaultItemAnimator());
        recyclerViewOrder.setLayoutManager(new LinearLayoutManager(this));
        orderListAdapter = new OrderListAdapter();
        recyclerViewOrder.setAdapter(orderListAdapter);
        list = new ArrayList<>();
        //设置手机在使用中的时间戳
        ts = String.valueOf(System.currentTimeMillis());

        // Called with the still-empty list so the empty view is shown until the first response
        // arrives.
        setAdapter(list);
    }

    /**
     * Merges a page into the adapter and toggles between the list and the empty view based on the
     * adapter's total row count, not the size of this page. It always ends the refresh animation.
     */
    private void setAdapter(List<OrderListEntity> list) {

        if (isNew) {

        }

        if (isRefresh) {
            orderListAdapter.clear();
        }

        orderListAdapter.addAll(this, list);

        if (orderListAdapter.getData().size() != 0) {
            recyclerViewOrder.setVisibility(View.VISIBLE);
            llEmptyView.setVisibility(View.GONE);
        } else {
            recyclerViewOrder.setVisibility(View.GONE);
            llEmptyView.setVisibility(View.VISIBLE);
        }
        orderListAdapter.notifyDataSetChanged();

        recyclerViewOrder.refreshComplete();

    }

    private void requestOrder() {

        // Without a network connection, no request is queued; the error view and a toast are shown
        // instead.
        if (!isNetworkConnected(this)) {
            showError();
            Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {

            // Code 1 is the only code the callback handles, in onStart, onError and onNext alike.
            AddRequestUtil.getInstance().addRequest(dm, 1, callback);
        }
    }

    /**
     * 请求数据回调
     */

    private HttpCallBack callback = new HttpCallBack() {
        // Builds the parameters for code 1 from the shared fields and returns the REST result
        // unchanged. Any other code returns null.
        @Override
        public Object onStart(int what) {

            switch (what) {
                case 1:
                    HashMap<String, String> map = new HashMap<>();
                    map.put("size", String.valueOf(size));
                    map.put("page", String.valueOf(page));
                    map.put("start_time", startTime);
                    map.put("end_time", endTime);

                    if (!ts.equals("")) {
                        map.put("ts", ts);
                    }
                    Object object = API.getRestApi().requestOrder(map);
                    return object;


                default:
                    break;
            }

            return null;
        }

        // View updates are posted with runOnUiThread, so they run on the main thread whichever
        // thread delivers the error.
        @Override
        public void onError(int what, Throwable throwable) {

            switch (what) {
                case 1:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                            recyclerViewOrder.refreshComplete();
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        // Parses the reply for code 1 on the main thread. "FAIL" leads to the error view, and
        // "NO_DATA" empties the list. Any other value is treated as JSON whose result field is an
        // array of OrderListEntity.
        @Override
        public void onNext(int what, final Object object) {

            switch (what) {
                case 1:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                showContentView();

                                if (object != "FAIL") {
                                    if (object.toString() != "NO_DATA") {
                                        //正确的数据
                                        String jsonList = JSONObject.parseObject(object.toString()).getString("result");

                                        // The shared list is cleared first, so it only ever holds
                                        // the latest page; earlier pages live only in the adapter.
                                        list.clear();
                                        list.addAll(JSONArray.parseArray(jsonList, OrderListEntity.class));
                                    } else {
                                        list.clear();
                                    }

                                    // Recorded before filtering, so the load-more check sees the
                                    // server's page size even if rows are removed below.
                                    lastPageSize = list.size();
                                    for (int i = 0; i < list.size(); i++) {
                                        try {
                                            // Derives the month label of each row from trade_time
                                            // in yyyy-MM-dd HH:mm:ss format. A parse failure is
                                            // only printed, and the row is kept without a month
                                            // label.
                                            list.get(i).setMonth_time(TimeConvent.conventToMonth(list.get(i).getTrade_time(), "yyyy-MM-dd HH:mm:ss"));
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                        if(list.get(i).getPay_state() != null){
                                            if(!list.get(i).getPay_state().equals("1")){
                                                // After a removal, i is stepped back so the row that
                                                // shifted into index i is checked next. For example,
                                                // with pay_state values 1, 0, 1, removing the second
                                                // row moves the third row to index 1, and the i--
                                                // makes index 1 the next one checked.
                                                list.remove(i);
                                                i--;
                                            }
                                        }else{
                                            list.remove(i);
                                            i--;
                                        }



                                    }
                                    setAdapter(list);

                                } else {
                                    //返回错误的FAIL数据
                                    showError();
                                    recyclerViewOrder.refreshComplete();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                showError();
                                recyclerViewOrder.refreshComplete();
                            }
                        }
                    });
                    break;

            }
        }
    };

    /**
     * Holds the most recent popup so the confirm handler and touch interceptor can dismiss it; a
     * new window replaces it each time the popup is opened.
     */
    private CommonPopupWindow popupWindow;

    /**
     * Inflates a fresh month-range popup, dims the activity window to 0.7 alpha while it is shown
     * and restores full alpha on dismiss. It then binds the four pickers and the two buttons and
     * fills them through initPickView.
     */
    public void showPopupwindow() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.popupwindow_time_chose, null);
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(this , 3 , GridLayoutManager.VERTICAL , false);
        layoutManager.setScrollEnabled(false);
        popupWindow = new  CommonPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.measure(0, 0);
        //设置popupwindow弹出窗体可点击
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        //设置弹出窗体动画效果
        popupWindow.setAnimationStyle(R.style.popup_window_anim_style);
        //显示位置
        popupWindow.showAtLocation(tvHeadTitle, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);

        pickerStartYear = view.findViewById(R.id.pickerView_start_year);
        pickerStartMonth = view.findViewById(R.id.pickerView_start_month);
        pickerViewEndYear = view.findViewById(R.id.pickerView_end_year);
        pickerViewEndMonth = view.findViewById(R.id.pickerView_end_month);
        tvPopCancel = view.findViewById(R.id.tv_pop_cancel);
        tvPopSure = view.findViewById(R.id.tv_pop_sure);
        initPickView();

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        tvPopCancel.setOnClickListener(new PerfectClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                popupWindow.dismiss();
            }
        });

        // A touch outside the popup dismisses it and is consumed; every other touch returns false
        // and is passed on normally.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean otherEvent = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    //触摸popupwindow外部，popupwindow消失
                    popupWindow.dismiss();
                    otherEvent = true;
                }
                return otherEvent;
            }
        });

    }

    /**
     * Fills the year pickers with the nine years from the current year minus 8 up to the current
     * year, and the month pickers with 01 to 12. It selects the current year at index 8 and the
     * current month at index month - 1. For example, month 7 selects index 6, which is 07.
     */
    private void initPickView() {

        List<String> startYear = new ArrayList<>();
        List<String> startMonth = new ArrayList<>();
        List<String> endYear = new ArrayList<>();
        List<String> endMonth = new ArrayList<>();
        int year = 2018;
        int month = 7;

        try {
            // The year and month are read from characters 0 to 3 and 5 to 6 of the formatted date.
            // If they are not numeric, the defaults of 2018 and 7 remain.
            String date = TimeConvent.ConverToChinese(System.currentTimeMillis());
            year = Integer.valueOf(date.substring(0, 4));
            month = Integer.valueOf(date.substring(5, 7));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


        int startYearInt = year - 8;


        for (int i = startYearInt; i <= year; i++) {

            startYear.add(String.valueOf(i));
            endYear.add(String.valueOf(i));

        }

        for (int i = 1; i < 13; i++) {
            // Months below 10 get a leading zero so the picked value always matches the yyyy-MM
            // pattern parsed on confirm.
            startMonth.add(i < 10 ? "0" + i : "" + i);
            endMonth.add(i < 10 ? "0" + i : "" + i);
        }

        pickerStartYear.setData(startYear, 8);

        pickerStartYear.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {

            }
        });

        pickerStartMonth.setData(startMonth, month - 1);
        pickerStartMonth.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {

            }
        });

        pickerViewEndYear.setData(endYear, 8);
        pickerViewEndYear.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {

            }
        });

        pickerViewEndMonth.setData(endMonth, month - 1);
        pickerViewEndMonth.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {

            }
        });


        // On confirm, parses both picked months as yyyy-MM and stores them so startTime is the
        // earlier one. An equal pair, or a pair whose parsing failed and left both values at 0,
        // takes the else branch. It then dismisses the popup and reloads from page 1 with
        // load-more re-enabled.
        tvPopSure.setOnClickListener(new PerfectClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {

                String startTimet = pickerStartYear.getCurrentSelectText() + "-" + pickerStartMonth.getCurrentSelectText();
                String endTimet = pickerViewEndYear.getCurrentSelectText() + "-" + pickerViewEndMonth.getCurrentSelectText();

                long startTimel = 0;
                long endTimel = 0;

                try {
                    startTimel = TimeConvent.stringToLong(startTimet, "yyyy-MM");
                    endTimel = TimeConvent.stringToLong(endTimet, "yyyy-MM");
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Orders the two months so the range is valid whichever picker holds the earlier
                // date.
                if (startTimel < endTimel) {
                    startTime = startTimet;
                    endTime = endTimet;
                } else {
                    startTime = endTimet;
                    endTime = startTimet;
                }

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                page = 1;
                isRefresh = true;
                // Re-enables loading because an earlier load-more may have called noMoreLoading
                // for the previous range.
                recyclerViewOrder.hasMoreLoading();
                recyclerViewOrder.setFootViewGone(true);
                requestOrder();
            }
        });


    }

}
