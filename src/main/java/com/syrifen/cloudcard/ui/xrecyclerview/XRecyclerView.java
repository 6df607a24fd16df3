/*
 * RecyclerView that asks its LoadingListener to refresh when the user pulls down 64dp while
 * already at the top. It asks it to load more when scrolling stops at the bottom. The refreshing
 * and loadingMore flags keep each request from repeating until refreshComplete clears them, and no
 * load more starts during a refresh. noMoreLoading blocks load more until hasMoreLoading or a
 * refresh. There is no header or footer view, and footViewGone is only stored.
 */
package com.syrifen.cloudcard.ui.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A list with pull to refresh at its top and load more at its end, each told to the loading
 * listener once until refreshComplete; noMoreLoading stops load more until hasMoreLoading.
 */
public class XRecyclerView extends RecyclerView {
    private static final float PULL_DISTANCE_DP = 64;
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    private boolean footViewGone;
    /**
     * Y of the last finger down, or -1 when none is recorded.
     */
    private float downY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                // canScrollVertically(1) being false means the list cannot move further down, so
                // its end is showing.
                if (state == SCROLL_STATE_IDLE && !canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    /** Starts a refresh as a pull at the top would. */
    public void refresh() {
        if (pullRefreshEnabled && !refreshing && loadingListener != null) {
            refreshing = true;
            // A refresh starts the data over, so load more is allowed again.
            noMore = false;
            loadingListener.onRefresh();
        }
    }

    /** Starts a load more as reaching the end would. */
    public void loadMore() {
        if (loadingMoreEnabled && !noMore && !refreshing && !loadingMore && loadingListener != null) {
            loadingMore = true;
            loadingListener.onLoadMore();
        }
    }

    public void refreshComplete() {
        refreshing = false;
        loadingMore = false;
    }

    public void noMoreLoading() {
        loadingMore = false;
        noMore = true;
    }

    public void hasMoreLoading() {
        noMore = false;
    }

    public boolean isNoMore() {
        return noMore;
    }

    public void setFootViewGone(boolean gone) {
        footViewGone = gone;
    }

    public boolean isFootViewGone() {
        return footViewGone;
    }

    /** The list has no header of its own; there is none to clear. */
    public void clearHeader() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // Recorded here too because a child that takes the down event keeps it from reaching
            // onTouchEvent.
            downY = e.getY();
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                break;
            case MotionEvent.ACTION_UP:
                // No recorded down counts as no pull.
                float pulled = downY < 0 ? 0 : e.getY() - downY;
                // Cleared so that a later up without its own down does not reuse this start.
                downY = -1;
                // The pull must start at the top of the list; 64dp at density 3 is 192 pixels.
                if (!canScrollVertically(-1) && pulled > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
                    refresh();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }
}
