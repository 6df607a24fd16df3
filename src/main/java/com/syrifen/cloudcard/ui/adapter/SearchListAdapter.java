/*
 * Shows app names in a list view, colouring the first place where the search key occurs.
 */
package com.syrifen.cloudcard.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.syrifen.cloudcard.api.json.App;
import com.syrifen.cloudcard.ui.R;

/**
 * The search results: app names with the search text marked; each row is tagged with its app.
 */
public class SearchListAdapter extends ListDataAdapter<App> {
    private String searchKey;

    public SearchListAdapter(Context context) {
        super(context);
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    @Override
    protected int layout() {
        return R.layout.search_list_item;
    }

    @Override
    protected void bind(View view, App item) {
        // A null name shows as empty text.
        String name = item.getName() == null ? "" : item.getName();
        SpannableString text = new SpannableString(name);
        // Only the first match is marked, and an empty or null key marks nothing. Example: name
        // "Bus card" and key "card" give at = 4, so characters 4 to 8 are coloured.
        int at = TextUtils.isEmpty(searchKey) ? -1 : name.indexOf(searchKey);
        if (at >= 0) {
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#1E88E5")), at, at + searchKey.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ((TextView) view.findViewById(R.id.tv_name)).setText(text);
        // The row's App can be read back from its view.
        view.setTag(item);
    }
}
