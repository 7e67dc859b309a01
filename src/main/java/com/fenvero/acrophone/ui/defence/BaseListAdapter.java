package com.fenvero.acrophone.ui.defence;

import android.content.Context;

import java.util.List;

/**
 * Base of the ListView/GridView adapters over one list of items. Subclasses only supply getView
 * and read their rows from data.
 */
public abstract class BaseListAdapter<T> extends android.widget.BaseAdapter {

    protected Context mContext;
    protected List<T> data;

    public BaseListAdapter(Context context, List<T> data) {
        this.mContext = context;
        this.data = data;
    }

    /**
     * Keeps the given list itself, not a copy. Callers often pass the adapter's own list back
     * after changing it, so the list must not be cleared and refilled from itself.
     */
    public void updateListView(List<T> list) {
        this.data = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
