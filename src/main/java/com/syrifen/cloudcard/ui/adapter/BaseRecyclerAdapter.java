/*
 * Holds the rows of a RecyclerView over one item layout. Subclasses name the layout and fill each
 * row's views in bind. Screens call clear and addAll, which also keeps the context that subclasses
 * use for image loading and dialogs.
 */
package com.syrifen.cloudcard.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one item layout: the screens clear it, add rows and read them back.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.Holder> {
    protected final List<T> data = new ArrayList<>();
    /**
     * Null until the first addAll; subclasses that use it in bind need addAll to have run.
     */
    protected Context context;

    public static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }

        /**
         * The cast is unchecked: asking for a view type that does not match the view's real class
         * fails only where the result is used.
         */
        @SuppressWarnings("unchecked")
        public <V extends View> V get(int id) {
            return (V) itemView.findViewById(id);
        }
    }

    protected abstract int layout();

    protected abstract void bind(Holder holder, T item, int position);

    /**
     * Neither clear nor addAll notifies the RecyclerView; callers call notifyDataSetChanged after
     * them.
     */
    public void clear() {
        data.clear();
    }

    public void addAll(Context context, List<T> items) {
        this.context = context;
        // A null list adds nothing but still keeps the context.
        if (items != null) {
            data.addAll(items);
        }
    }

    /**
     * Returns the live list, so changes to it change the rows directly.
     */
    public List<T> getData() {
        return data;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout(), parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bind(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
