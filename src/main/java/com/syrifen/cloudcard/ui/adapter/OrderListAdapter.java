package com.syrifen.cloudcard.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syrifen.cloudcard.ui.R;
import com.syrifen.cloudcard.ui.bean.OrderListEntity;

/**
 * The orders grouped by month: the first order of a month shows the month head. Each row's
 * content description is its month and its tag 2 with a head, 3 without, which the screen's
 * sticky head reads.
 */
public class OrderListAdapter extends BaseRecyclerAdapter<OrderListEntity> {
    public static final int TAG_WITH_HEAD = 2;
    public static final int TAG_NO_HEAD = 3;

    @Override
    protected int layout() {
        return R.layout.order_list_item;
    }

    @Override
    protected void bind(Holder holder, OrderListEntity item, int position) {
        boolean head = position == 0 || !TextUtils.equals(item.getMonth_time(), data.get(position - 1).getMonth_time());
        TextView month = holder.get(R.id.tv_order_date);
        month.setText(item.getMonth_time());
        month.setVisibility(head ? View.VISIBLE : View.GONE);
        holder.itemView.setTag(head ? TAG_WITH_HEAD : TAG_NO_HEAD);
        holder.itemView.setContentDescription(item.getMonth_time());
        ((TextView) holder.get(R.id.tv_order_title)).setText(item.getTitle());
        ((TextView) holder.get(R.id.tv_order_amount)).setText(item.getAmount());
        ((TextView) holder.get(R.id.tv_order_time)).setText(item.getTrade_time());
    }
}
