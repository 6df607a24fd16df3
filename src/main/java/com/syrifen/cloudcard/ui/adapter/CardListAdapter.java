/*
 * Shows each card's title, number and balance as text, and loads its card image and logo with
 * Glide, each with a local placeholder.
 */
package com.syrifen.cloudcard.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syrifen.cloudcard.ui.R;
import com.syrifen.cloudcard.ui.bean.CardListEntity;

/**
 * The card package's cards.
 */
public class CardListAdapter extends BaseRecyclerAdapter<CardListEntity> {
    @Override
    protected int layout() {
        return R.layout.card_list_item;
    }

    @Override
    protected void bind(Holder holder, CardListEntity item, int position) {
        ((TextView) holder.get(R.id.tv_title)).setText(item.getCardTitle());
        ((TextView) holder.get(R.id.tv_card_no)).setText(item.getCardNo());
        ((TextView) holder.get(R.id.tv_balance)).setText(item.getCardBalance());
        // Uses the context kept by addAll; the placeholder stays up until the image loads, or if
        // it does not load.
        Glide.with(context).load(item.getImageUrl()).placeholder(R.drawable.card).into((ImageView) holder.get(R.id.iv_card));
        Glide.with(context).load(item.getLogoUrl()).placeholder(R.drawable.card_logo).into((ImageView) holder.get(R.id.iv_logo));
    }
}
