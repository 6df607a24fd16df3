/*
 * Runs an app-search screen: each edit of the search field goes through afterTextChanged to
 * onSearchText, which either queries apps by text and shows them through updateAppView, or shows
 * saved history through updateHistory. mLastSearch is the shared state between these paths; it
 * decides whether the no-result view shows and which query is saved. History lives in the
 * "Search_history" preferences as a JSON array under "history_array". onClick saves the query when
 * an app is picked and then opens it by type. Tapping a plain text row re-runs the search.
 */
package com.syrifen.cloudcard.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.json.App;
import com.syrifen.cloudcard.api.mpaas.H5Api;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.ui.adapter.SearchListAdapter;
import com.syrifen.cloudcard.ui.base.BaseActivity;
import com.syrifen.cloudcard.ui.widget.TagGroup;
import com.syrifen.cloudcard.ui.widget.TagView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.jdeferred.DoneCallback;

/**
 * 搜索界面
 *
 */
public class SearchCenterActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private View mHistoryView;
    private LayoutInflater mInflater;
    private TagGroup mTagGroup;
    private SearchListAdapter mSearchListAdapter;
    private ListView mListView;
    private EditText searchView;
    private View mClearView;
    private View mNoResultView;
    /**
     * Holds the last non-empty query. It is null while the field is empty or after the history is
     * deleted, and it is the value saved to history in onClick.
     */
    private String mLastSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_center);
        mInflater = getLayoutInflater();
        // The go_back and cancel views are null-checked before use, but iv_delete,
        // iv_search_clear, list_view and the others are used directly, so the layout must contain
        // those.
        View view = findViewById(R.id.go_back);
        mTagGroup = findViewById(R.id.tag_group);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        view = findViewById(R.id.cancel);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        view = findViewById(R.id.iv_delete);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing mLastSearch first means the next app click does not save the previous
                // query back into the history that is being deleted.
                mLastSearch = null;
                SharedPreferences sharedPreferences = getSharedPreferences("Search_history", MODE_PRIVATE);//创建一个搜索文件
                // This writes null under the "history" string-set key. The updateHistory(null)
                // call below then writes null under "history_array", the key that the rest of this
                // class reads.
                sharedPreferences.edit().putStringSet("history", null).apply();
                updateHistory(null);
            }
        });

        mClearView = findViewById(R.id.iv_search_clear);
        mClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, so onSearchText("") resets the result
                // views and may show history again.
                searchView.setText(null);
            }
        });
        mListView = findViewById(R.id.list_view);
        mSearchListAdapter = new SearchListAdapter(getApplicationContext());
        mListView.setAdapter(mSearchListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Forwards the tapped row to onClick, so the row's tag decides the action: an App
                // opens, a String is searched.
                onClick(row);
            }
        });

        mNoResultView = findViewById(R.id.no_result);
        mHistoryView = findViewById(R.id.layout_history);
        searchView = findViewById(R.id.et_search);//输入文本信息
        searchView.addTextChangedListener(this);
        // A missing key falls back to "[]", which parses to an empty array, so the history block
        // stays hidden on first launch.
        String his = getSharedPreferences("Search_history", 0).getString("history_array", "[]");//历史记录
        JSONArray history = JSON.parseArray(his);
        if (history != null && history.size() > 0) {
            mHistoryView.setVisibility(View.VISIBLE);
            updateHistory(history);
        } else {
            mHistoryView.setVisibility(View.GONE);
        }
        // The callable calls getAppSearch with null and returns null. The done callback is empty,
        // so nothing here uses the outcome.
        dm.when(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                API.getRestApi().getAppSearch(null);
                return null;
            }
        }).done(new DoneCallback<Void>() {

            @Override
            public void onDone(Void result) {
            }
        });
    }

    /**
     * Inflates item_text with the text as both its label and its tag, and makes this activity its
     * click listener, so onClick later treats it as a String search.
     */
    private View createTextView(String text) {
        View view = getLayoutInflater().inflate(R.layout.item_text, null);
        TextView textView = view.findViewById(R.id.name);
        textView.setText(text);
        view.setTag(text);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Rebuilds the tag group from history. A null or empty array instead writes null for
     * "history_array" and clears the tags. The passed array is reversed and trimmed in place, and
     * that change is not written back.
     */
    private void updateHistory(JSONArray history) {
        if (history != null && !history.isEmpty()) {
            int i = 0;
            if (mTagGroup != null) {
                mTagGroup.cleanTags();
            }
            // i is still 0 when logged here, so the log shows only h.
            int h = getResources().getDimensionPixelSize(R.dimen.home_app_grid_h) - getResources().getDimensionPixelSize(R.dimen.dp_7);
            Log.d(TAG, "functionGrid w= " + i + " h=" + h);
            if (mTagGroup != null) {
                mTagGroup.setTagBgColor(ContextCompat.getColor(this, R.color.white));
                mTagGroup.setTagBorderColor(ContextCompat.getColor(this, R.color.white));
                mTagGroup.setTagTextColor(ContextCompat.getColor(this, R.color.text_no_chose));//文字
                mTagGroup.setTagMode(3);
                mTagGroup.setBgColor(ContextCompat.getColor(this, R.color.line_gray));//边框、背景颜色
                mTagGroup.setBorderColor(ContextCompat.getColor(this, R.color.line_gray));
                mTagGroup.setBorderWidth(0);
                mTagGroup.setTextSize(20);
                mTagGroup.setOnTagClickListener(new TagView.OnTagClickListener() {
                    @Override
                    public void onTagLongClick(View view, String msg) {
                        Log.i("MainActivity", msg);
                    }

                    // Uses the same dispatch as onClick (App by type, String as a search), but it
                    // never saves mLastSearch to history.
                    @Override
                    public void onTagClick(View view, String msg) {
                        Log.i("MainActivity", msg);
                        Object object = view.getTag();
                        if (object instanceof App) {
                            App app = (App) object;
                            if ("h5".equalsIgnoreCase(app.getType())) {
                                String u = app.getUrl();
                                if (u.startsWith("http")) {
                                    H5Api.startPage(u);
                                } else {
                                    Log.w(TAG, "url not match http");
                                }
                            } else if ("native".equalsIgnoreCase(app.getType())) {
                                ActivityRouter.startNativeApp(SearchCenterActivity.this, app);
                            } else if ("h5app".equalsIgnoreCase(app.getType())) {
                                H5Api.openH5App(app.getAppId(), app.getUrl());
                            } else {
                                Log.w(TAG, "undefine type");
                            }
                        } else if (object instanceof String) {
                            onSearchText((String) object);
                        }
                    }
                });
            }
            // onClick appends each new query at the end, so reversing puts the newest first. For
            // example, stored ["a","b","c"] is shown as c, b, a.
            Collections.reverse(history);
            // Keeps only the 10 newest entries. With 12 stored entries s1..s12, the reversed array
            // is s12..s1, and s12 down to s3 remain.
            if(history.size() > 10) {
                JSONArray jsonArray = new JSONArray();
                for(int j = 0; j < 10;j++) {
                    jsonArray.add(history.get(j));
                }
                history.clear();
                history.addAll(jsonArray);
            }
            for (int j = 0; j < history.size(); j++) {
                String card = history.getString(j);
                // Empty strings are skipped, so they never become tags.
                if (!TextUtils.isEmpty(card)) {
                    createTextView(card);
                    if (mTagGroup != null) {
                        mTagGroup.addTag(card);
                    }
                    i++;
                }
            }
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences("Search_history", MODE_PRIVATE);//创建一个搜索文件
            sharedPreferences.edit().putString("history_array", null).commit();
            if (mTagGroup != null) {
                mTagGroup.cleanTags();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object object = v.getTag();
        if (object instanceof App) {
            App app = (App) object;
            // The query is recorded only when an app is actually opened from results, not on every
            // keystroke.
            if (!TextUtils.isEmpty(mLastSearch)) {
                JSONArray saved = JSON.parseArray(getSharedPreferences("Search_history", MODE_PRIVATE).getString("history_array", "[]"));
                // Removing before adding keeps entries unique and moves a repeat to the end. For
                // example, ["x","y"] with "x" becomes ["y","x"], so "x" shows first after the
                // reverse in updateHistory.
                saved.remove(mLastSearch);
                saved.add(mLastSearch);
                getSharedPreferences("Search_history", MODE_PRIVATE).edit().putString("history_array", saved.toJSONString()).apply();
            }
            if ("h5".equalsIgnoreCase(app.getType())) {
                String u = app.getUrl();
                // For an h5 app, only URLs that start with "http" are opened. Any other URL is
                // just logged, and startsWith needs getUrl to return non-null.
                if (u.startsWith("http")) {
                    H5Api.startPage(u);
                } else {
                    Log.w(TAG, "url not match http");
                }
            } else if ("native".equalsIgnoreCase(app.getType())) {
                ActivityRouter.startNativeApp(SearchCenterActivity.this, app);
            } else if ("h5app".equalsIgnoreCase(app.getType())) {
                H5Api.openH5App(app.getAppId(), app.getUrl());
            } else {
                Log.w(TAG, "undefine type");
            }
        } else if (object instanceof String) {
            onSearchText((String) object);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit, so each keystroke triggers a synchronous lookup in onSearchText.
        onSearchText(s.toString());//字符串转成String型
    }

    private void onSearchText(String text) {
        if (TextUtils.isEmpty(text)) {
            mClearView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mLastSearch)) {
            }
            // mLastSearch must be cleared before updateAppView(null), because that method hides
            // the no-result view only when mLastSearch is empty.
            mLastSearch = null;
            updateAppView(null);
            // History is re-read only when its view is hidden, which happens after updateAppView
            // has shown results. If it is still visible, the tags are left as they are.
            if (mHistoryView.getVisibility() != View.VISIBLE) {
                String his = getSharedPreferences("Search_history", 0).getString("history_array", "[]");
                JSONArray history = JSON.parseArray(his);
                if (history != null && history.size() > 0) {
                    mHistoryView.setVisibility(View.VISIBLE);
                    updateHistory(history);
                } else {
                    mHistoryView.setVisibility(View.GONE);
                }
            }
        } else {
            mClearView.setVisibility(View.VISIBLE);
            mLastSearch = text;
            // Searching in the list view passes the raw text, including surrounding spaces. A null
            // or empty list takes the no-result path in updateAppView.
            List<App> listApp = API.getResourceApi().getAppListByText(text);
            updateAppView(listApp);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void updateAppView(List<App> listApp) {
        // An empty result shows "no result" only while a query exists. For a cleared field it
        // hides that view, and in both cases it hides the list.
        if (listApp == null || listApp.isEmpty()) {
            if (!TextUtils.isEmpty(mLastSearch)) {
                mNoResultView.setVisibility(View.VISIBLE);
            } else {
                mNoResultView.setVisibility(View.GONE);
            }
            if (mListView.getVisibility() == View.VISIBLE) {
                mListView.setVisibility(View.GONE);
            }
            return;
        }
        // The search key is set before the data and the notify call, so that rows are bound with
        // the current query.
        mSearchListAdapter.setSearchKey(mLastSearch);
        mSearchListAdapter.setData(listApp);
        mSearchListAdapter.notifyDataSetChanged();

        if (mNoResultView.getVisibility() == View.VISIBLE) {
            mNoResultView.setVisibility(View.GONE);
        }
        if (mListView.getVisibility() != View.VISIBLE) {
            mListView.setVisibility(View.VISIBLE);
        }
        // Results replace the history block. onSearchText restores history once the field is
        // emptied.
        if (mHistoryView.getVisibility() == View.VISIBLE) {
            mHistoryView.setVisibility(View.GONE);
        }
    }
}
