/*
 * Adapts a list for a list view over one item layout. Subclasses name the layout and fill a row in
 * bind. setData swaps the whole list and getView reuses recycled rows.
 */
package com.syrifen.cloudcard.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list view adapter over one item layout and the data the screen sets.
 */
public abstract class ListDataAdapter<T> extends BaseAdapter {
    protected final Context context;
    private List<T> data = new ArrayList<>();

    protected ListDataAdapter(Context context) {
        this.context = context;
    }

    protected abstract int layout();

    protected abstract void bind(View view, T item);

    public void setData(List<T> data) {
        // A null list becomes an empty one, so getCount never fails; the given list is kept, not
        // copied.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; bind runs every time, so it has to set every view it
        // uses.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout(), parent, false);
        bind(view, getItem(position));
        return view;
    }
}
