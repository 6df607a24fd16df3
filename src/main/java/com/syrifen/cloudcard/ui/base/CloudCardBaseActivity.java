/*
 * Wraps every screen layout in a frame, with a hidden error text view over it. showError and
 * showContentView switch between the two. A tap on the error view shows the content and calls
 * onRefresh, which subclasses override to load again.
 */
package com.syrifen.cloudcard.ui.base;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrifen.cloudcard.ui.R;

/**
 * Base of the list screens: the content with an error view over it; a tap on the error view
 * shows the content again and calls onRefresh.
 */
public class CloudCardBaseActivity extends BaseActivity {
    private View content;
    private TextView errorView;

    /**
     * Only the layout-id form is overridden, so content and errorView are set only when a subclass
     * uses this form.
     */
    @Override
    public void setContentView(int layoutResID) {
        FrameLayout root = new FrameLayout(this);
        // Inflated with root as its parent so its own layout parameters apply, but not attached,
        // so it can be added as the first child.
        content = getLayoutInflater().inflate(layoutResID, root, false);
        root.addView(content);
        errorView = new TextView(this);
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
        // Added after the content and filling the frame, so it lies over the content.
        root.addView(errorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        super.setContentView(root);
    }

    /**
     * Searches the whole window, so the error view is found too.
     */
    public View getView(int id) {
        return findViewById(id);
    }

    /**
     * Needs setContentView(int) to have run, because content and errorView are null before it.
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
     * Does nothing here; a tap on the error view calls it after the content is shown.
     */
    protected void onRefresh() {
    }
}
