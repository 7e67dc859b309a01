/*
 * Horizontal RecyclerView adapter listing the contacts picked in CreateRoomFragment, one name per
 * item. onCreateViewHolder looks up the child views once and stores them in the ViewHolder, and
 * onBindViewHolder sets the name. If a listener is registered, onBindViewHolder also attaches a
 * click handler on the name frame that reports the item view and position. The adapter holds the
 * caller's list directly, so changes to it appear only after the adapter is notified.
 */
package com.fenvero.acrophone.ui.room;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.acrophone.R;

import java.util.List;

public class SelectedContactsAdapter extends RecyclerView.Adapter<SelectedContactsAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<CreateRoomFragment.SelectedModel> mDatas;
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Stores the given list itself, not a copy, so getItemCount always reflects the caller's
     * current list.
     */
    public SelectedContactsAdapter(Context context, List<CreateRoomFragment.SelectedModel> datats) {
        mInflater = LayoutInflater.from(context);
        mDatas = datats;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_horisontal_selected, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = (ImageView) view.findViewById(R.id.iv_del);
        viewHolder.fl_name = (FrameLayout) view.findViewById(R.id.fl_name);
        viewHolder.mTxt = (TextView) view.findViewById(R.id.tv_name);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        viewHolder.mTxt.setText(mDatas.get(position).name);
        if (mOnItemClickLitener != null) {
            viewHolder.fl_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
                }
            });
        }

    }

    /**
     * Fields are filled by onCreateViewHolder, not by this constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        TextView mTxt;
        FrameLayout fl_name;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the item's root view and the position it was bound at.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

    }

}
