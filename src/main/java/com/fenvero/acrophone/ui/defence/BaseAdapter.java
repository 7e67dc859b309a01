package com.fenvero.acrophone.ui.defence;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of the RecyclerView adapters that report a tapped row to one listener. Subclasses set
 * themselves as the row's click listener and pass the row's tag (its position as a string) on to
 * mOnItemClickListener.
 */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Null until setOnItemClickListener is called; subclasses check it before reporting a click.
     */
    protected OnRecyclerViewItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * data is what the adapter stored as the row's tag, normally the row position such as "3".
     */
    public interface OnRecyclerViewItemClickListener {
        void OnItemClick(View view, String data);
    }
}
