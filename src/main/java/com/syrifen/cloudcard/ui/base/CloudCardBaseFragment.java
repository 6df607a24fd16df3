/*
 * Builds each fragment's view as a frame that holds the subclass layout and a hidden error text
 * view over it. showError and showContentView switch between the two. A tap on the error view
 * shows the content and calls onRefresh, which subclasses override to load again. getView looks up
 * ids inside the content only.
 */
package com.syrifen.cloudcard.ui.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrifen.cloudcard.ui.R;

/**
 * Base of the list fragments: the layout setContent names (0 for none), with an error view over
 * it; a tap on the error view shows the content again and calls onRefresh.
 */
public abstract class CloudCardBaseFragment extends BaseFragment {
    private View content;
    private TextView errorView;

    /**
     * Called up to twice while the view is built, so it should return the same id each time.
     */
    public abstract int setContent();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // A value of 0 gives an empty frame as the content, so the fragment still has the error
        // view and a content view.
        content = setContent() == 0 ? new FrameLayout(inflater.getContext()) : inflater.inflate(setContent(), root, false);
        root.addView(content);
        errorView = new TextView(inflater.getContext());
        errorView.setText(R.string.loading_error);
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(View.GONE);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContentView();
                onRefresh();
            }
        });
        // Added last and with the frame's default parameters, which fill the frame, so it lies
        // over the content.
        root.addView(errorView);
        return root;
    }

    /**
     * Searches only the content, not the error view; before onCreateView, content is null.
     */
    public View getView(int id) {
        return content.findViewById(id);
    }

    /**
     * Both switches need onCreateView to have run first.
     */
    protected void showContentView() {
        content.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    protected void showError() {
        content.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing here; subclasses load their data again in it.
     */
    protected void onRefresh() {
    }
}
