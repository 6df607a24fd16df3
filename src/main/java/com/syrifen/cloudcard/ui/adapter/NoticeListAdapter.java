/*
 * Shows each announcement's title and its date as year-month-day in a list view.
 */
package com.syrifen.cloudcard.ui.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.syrifen.cloudcard.api.json.Message;
import com.syrifen.cloudcard.ui.R;

/**
 * The announcements: title and date.
 */
public class NoticeListAdapter extends ListDataAdapter<Message> {
    public NoticeListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int layout() {
        return R.layout.notice_list_item;
    }

    /**
     * A time of 0 shows an empty date; any other value is formatted as milliseconds in the pattern
     * yyyy-MM-dd.
     */
    @Override
    protected void bind(View view, Message item) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.tv_date)).setText(item.getTime() == 0 ? "" : DateFormat.format("yyyy-MM-dd", item.getTime()));
    }
}
