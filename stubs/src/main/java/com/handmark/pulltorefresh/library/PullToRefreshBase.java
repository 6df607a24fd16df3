/*
 * Unlike the library, which shows a loading header or footer that tracks the pull, this stub draws
 * no loading view and only calls the listener when the finger lifts.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the pull-to-refresh library: a pull past a distance at the top (or, in BOTH mode,
 * at the bottom) of the wrapped view tells the listener once, until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private static final float PULL_DP = 64;
    protected final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY = -1;

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected PullToRefreshBase(Context context) {
        super(context);
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Only clears the flag, where the library also scrolls its loading view back out of sight.
     */
    public void onRefreshComplete() {
        refreshing = false;
    }

    /** Starts a refresh from the start (true) or the end, as a pull there would. */
    public void setRefreshing(boolean fromStart) {
        if (refreshing || listener == null) {
            return;
        }
        if (fromStart && mode != Mode.PULL_FROM_END) {
            refreshing = true;
            listener.onPullDownToRefresh(this);
        } else if (!fromStart && mode != Mode.PULL_FROM_START) {
            refreshing = true;
            listener.onPullUpToRefresh(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_UP && downY >= 0) {
            float pulled = e.getY() - downY;
            float distance = PULL_DP * getResources().getDisplayMetrics().density;
            downY = -1;
            if (pulled > distance && isReadyForPullStart()) {
                setRefreshing(true);
            } else if (-pulled > distance && isReadyForPullEnd()) {
                setRefreshing(false);
            }
        }
        return super.dispatchTouchEvent(e);
    }
}
