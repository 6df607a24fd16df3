/*
 * Shows a list of notices (announcements) that opens each one's detail page when tapped. The
 * activity sets up the shared API configuration from manifest meta-data if it has not been set
 * yet, then places a NoticeFragment in its frame. The fragment downloads announcements on a
 * background task through API.getRestApi() in batches of getSize, then reads the stored ones back
 * through API.getResourceApi() in windows defined by page and size. Pulling down steps page back
 * and pulling up widens the window; both may fetch another remote batch when the window nears the
 * end of what is stored. mPages is shared between the UI thread and background tasks, so it is
 * read and written under the fragment's monitor.
 */
package com.syrifen.cloudcard.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.ListView;

import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.json.Message;
import com.syrifen.cloudcard.api.mpaas.H5Api;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.biz.Install;
import com.syrifen.cloudcard.biz.ResourceImpl;
import com.syrifen.cloudcard.biz.RestImpl;
import com.syrifen.cloudcard.biz.rest.MyRestApplication;
import com.syrifen.cloudcard.ui.adapter.NoticeListAdapter;
import com.syrifen.cloudcard.ui.base.BaseActivity;
import com.syrifen.cloudcard.ui.base.BaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.concurrent.Callable;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class NoticeCenterActivity extends BaseActivity {
    private static final int MAX = 10;
    private LayoutInflater mInflater;
    private GridLayout mAppView;
    private String apiUrl;
    private String appid;
    private String contactUrl;
    private String evn;
    private String noticeDetailUrl;
    private String systemId;

    /**
     * There is one fragment instance per activity, and onCreate places it in R.id.framelayout.
     */
    private Fragment fragment1 = new NoticeFragment();

    /**
     * Reads six configuration strings from the application's manifest meta-data into fields. On
     * NameNotFoundException the stack trace is printed and the fields keep their previous values.
     * Any other exception goes to the caller.
     */
    private void getMetaDataConfig(Context context) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            apiUrl = applicationInfo.metaData.getString("com.syrifen.api.url");
            appid = applicationInfo.metaData.getString("com.syrifen.api.appid");
            evn = applicationInfo.metaData.getString("com.syrifen.api.evn");
            contactUrl = applicationInfo.metaData.getString("com.syrifen.contact");
            noticeDetailUrl = applicationInfo.metaData.getString("com.syrifen.notice.detail");
            systemId = applicationInfo.metaData.getString("com.syrifen.api.system_id");
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_center);
        reInit();
        View backImgv = findViewById(R.id.go_back);
        if (backImgv != null) {
            backImgv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        mInflater = getLayoutInflater();

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.framelayout, fragment1);
        fragmentTransaction.commit();
    }

    private void reInit() {
        // The block runs only while MyRestApplication holds no context. Once setContext below
        // stores one, later calls skip all of it.
        if (MyRestApplication.getInstance().getApplicationContext() == null) {
            try {
                Install.init(getApplicationContext());
                // Must run before RestImpl is built, because that constructor takes the appid and
                // apiUrl read here.
                getMetaDataConfig(getApplicationContext());
                MyRestApplication.getInstance().setContext(getApplicationContext());
                API.setApplicationContext(getApplication());
                Log.i("appid=======", appid + "====apiUrl===" + apiUrl);
                API.setRestApi(new RestImpl(getApplicationContext(), appid, apiUrl));
                API.setContactUrl(contactUrl);
                API.setNoticeDetailUrl(noticeDetailUrl);
                API.setSystemId(systemId);
                API.setEvn(evn);
                API.setResourceApi(new ResourceImpl());
                // Set last, so that a failure in any earlier step leaves the flag unset.
                // updateView checks this flag and renders nothing while it is unset.
                API.setOK(true);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("e=======", e.toString());
            }
        }
    }

    public static class NoticeFragment extends BaseFragment {
        /**
         * page is the 1-based index of the locally stored window shown. size is that window's
         * length; it starts at 10 and grows by 10 on each pull-up.
         */
        private int page = 1;
        /**
         * getPage and getSize track remote downloads: the last batch number fetched and the batch
         * length of 100.
         */
        private int getPage = 1;
        private int getSize = 100;
        private int size = 10;
        private View mList;
        private PullToRefreshListView mListView;
        /**
         * Number of local windows, ceil(count / size). For example, 25 stored messages with size
         * 10 give (24 / 10) + 1 = 3.
         */
        private int mPages;
        /**
         * Set in each onResume and passed unchanged to every getAnnouncements call until the next
         * resume.
         */
        private long ts;
        NoticeListAdapter messageListAdapter;

        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState)
            {
                final View view = inflater.inflate(R.layout.fragment_notice, container, false);
                // Container whose visibility updateView toggles when the first page is empty.
                mList = view.findViewById(R.id.list);

                // Each newly created view restarts from the first remote batch and the first local
                // window.
                getPage = 1;
                page = 1;
                messageListAdapter = new NoticeListAdapter(getContext());

                mListView = createPullToRefreshListView(view, R.id.list_view);
                // BOTH enables pull-down and pull-up, which drive the two callbacks of the
                // listener below.
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                mListView.setAdapter(messageListAdapter);
                // A tapped notice opens its detail page.
                mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        Message message = (Message) parent.getItemAtPosition(position);
                        // Appends the message id to the detail URL held by API.
                        H5Api.startPage(API.getNoticeDetailUrl() + message.getId());
                    }
                });
                mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Keeps page at 1 or above, then refreshes.
                        if (page > 1) {
                            page --;
                        }
                        onRefresh(refreshView);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        synchronized (NoticeFragment.this) {
                            // The window grows only while it is smaller than the stored count. For
                            // example, with 25 stored and size 10, size becomes 20 and mPages
                            // becomes (24 / 20) + 1 = 2. Once size reaches or passes the count, it
                            // stays unchanged.
                            if (size < API.getResourceApi().getGongGaoMsgCount()) {
                                size = size + 10;
                            	mPages = (int)((API.getResourceApi().getGongGaoMsgCount() - 1) / size) + 1;
                            }
                        }
                        onRefresh(refreshView);
                    }

                    // Runs on dm's background task and may download the next remote batch. When
                    // the task finishes, the list is redrawn if the fragment is still attached,
                    // and the refresh indicator is cleared in every case.
                    void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                        dm.when(new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                final int pages;
                                synchronized (NoticeFragment.this) {
                                    pages = mPages;
                                }
                                // Fetches more only when the view is on the last or next-to-last
                                // window and earlier batches have not passed the server total. For
                                // example, with pages 2 and page 1 the first test holds (1 <= 1).
                                // Then if getPage is 1 and the total is 250, 100 <= 250 holds, so
                                // batch 2 is requested.
                                if (pages - 1 <= page 
                                        && getPage * getSize <= API.getRestApi().getAnnouncementTotal()) {
                                	getPage++;
                                	API.getRestApi().getAnnouncements(getPage, getSize, ts,
                                        false);
                                	synchronized (NoticeFragment.this) {
                                	    // Recomputed after the download so later pulls see the new
                                	    // stored count.
                                	    mPages = (int)((API.getResourceApi().getGongGaoMsgCount() - 1) / size) + 1;
                                	}
                                }
                                return null;
                            }
                        }).done(new DoneCallback<Void>() {
                            @Override
                            public void onDone(Void result) {
                                Log.i(TAG, "onRefresh onDone");
                                // Without an attached activity only the indicator is stopped,
                                // because updateView needs the fragment's UI.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateView();
                                            mListView.onRefreshComplete();
                                        }
                                    });
                                } else {
                                    refreshView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mListView.onRefreshComplete();
                                        }
                                    });
                                }

                            }
                        }).fail(new FailCallback<Throwable>() {
                            @Override
                            public void onFail(Throwable result) {
                                Log.w(TAG, "onRefresh onFail", result);
                                refreshView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListView.onRefreshComplete();
                                    }
                                });
                            }
                        });
                    }
                });
                updateView();
                return view;
            }

            /**
             * Reads window page of length size from local storage into the adapter. Exceptions are
             * logged and the adapter keeps its old data.
             */
            public void updateView() {
                super.updateView();
                boolean ok = API.isOK();
                try {
                    if (ok) {
                        List<Message> msgs = API.getResourceApi().getGongGaoMsg(page, size);
                        if (page == 1) {
                            // On the first window the list container is hidden when nothing is
                            // stored.
                            mList.setVisibility(msgs.size() <= 0 ? View.GONE : View.VISIBLE);
                        } else {
                            mList.setVisibility(View.VISIBLE);
                            // A later window that comes back empty steps page back by one and is
                            // read again. For example, an empty page 3 is replaced by page 2.
                            if (msgs.size() == 0) {
                                page--;
                                msgs = API.getResourceApi().getGongGaoMsg(page, size);
                            }
                        }
                        messageListAdapter.setData(msgs);
                        messageListAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e);
                }
            }

            @Override
            public void onResume() {
                super.onResume();
                // Captures the timestamp reused by every remote request until the next resume.
                ts = System.currentTimeMillis();
                dm.when(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        API.getRestApi()
                                .getAnnouncements(1, getSize, ts, false);
                        synchronized (NoticeFragment.this) {
                            // Recomputed so the pull callbacks work from the freshly stored count.
                            mPages = (int)((API.getResourceApi().getGongGaoMsgCount() - 1) / size) + 1;
                        }
                        return null;
                    }
                }).done(new DoneCallback<Void>() {
                    @Override
                    public void onDone(Void result) {
                        Log.i(TAG, "getAnnouncements onDone");
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Skipped while a pull refresh is running, because that
                                    // refresh's own completion calls updateView.
                                    if (!mListView.isRefreshing()) {
                                        updateView();
                                    }
                                }
                            });
                        } else if (getView() != null) {
                            getView().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!mListView.isRefreshing()) {
                                        updateView();
                                    }
                                }
                            });
                        }
                    }
                }).fail(new FailCallback<Throwable>() {
                    @Override
                    public void onFail(Throwable result) {
                        Log.w(TAG, "getAnnouncements onFail", result);
                    }
                });
            }

            // Swaps the plain ListView from the layout for a pull-to-refresh list at the same position.
            private PullToRefreshListView createPullToRefreshListView(View rootView, int viewId) {
                final ListView lv = (ListView) rootView.findViewById(viewId);
                final ViewGroup lvParent = (ViewGroup) lv.getParent();
                final int lvIndex = lvParent.indexOfChild(lv);
                // The old list is removed first so the new one can take the same child index. Its
                // layout params are then reused, so the replacement keeps the same size and
                // placement.
                lvParent.removeViewAt(lvIndex);
                final PullToRefreshListView pullToRefreshListView = new PullToRefreshListView(getContext());
                lvParent.addView(pullToRefreshListView, lvIndex, lv.getLayoutParams());
                return pullToRefreshListView;
            }
    }
}
