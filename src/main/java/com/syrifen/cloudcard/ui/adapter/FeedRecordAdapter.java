/*
 * Shows each feedback record's type, content, creation time and reply as text in the record
 * layout.
 */
package com.syrifen.cloudcard.ui.adapter;

import android.widget.TextView;

import com.syrifen.cloudcard.ui.R;
import com.syrifen.cloudcard.ui.bean.FeedRecordEnitity;

/**
 * The user's feedback records.
 */
public class FeedRecordAdapter extends BaseRecyclerAdapter<FeedRecordEnitity> {
    @Override
    protected int layout() {
        return R.layout.feed_record_item;
    }

    /**
     * Each of the four values goes as is into its own text view.
     */
    @Override
    protected void bind(Holder holder, FeedRecordEnitity item, int position) {
        ((TextView) holder.get(R.id.tv_feed_type)).setText(item.getType());
        ((TextView) holder.get(R.id.tv_feedback_content)).setText(item.getContent());
        ((TextView) holder.get(R.id.tv_feed_record_time)).setText(item.getCreate_time());
        ((TextView) holder.get(R.id.tv_system_reply)).setText(item.getReply());
    }
}
