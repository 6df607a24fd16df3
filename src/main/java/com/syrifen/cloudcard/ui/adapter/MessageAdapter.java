/*
 * Shows each message's title, content and creation time in the message layout.
 */
package com.syrifen.cloudcard.ui.adapter;

import android.widget.TextView;

import com.syrifen.cloudcard.ui.R;
import com.syrifen.cloudcard.ui.bean.MessageEnitity;

/**
 * The user's messages.
 */
public class MessageAdapter extends BaseRecyclerAdapter<MessageEnitity> {
    @Override
    protected int layout() {
        return R.layout.message_list_item;
    }

    /**
     * The three values are shown as is.
     */
    @Override
    protected void bind(Holder holder, MessageEnitity item, int position) {
        ((TextView) holder.get(R.id.tv_title)).setText(item.getTitle());
        ((TextView) holder.get(R.id.tv_message_content)).setText(item.getContent());
        ((TextView) holder.get(R.id.tv_message_time)).setText(item.getCreate_time());
    }
}
