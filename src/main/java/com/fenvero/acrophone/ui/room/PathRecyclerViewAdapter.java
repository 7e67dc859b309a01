/*
 * Supplies a horizontal RecyclerView with the names along a navigation path, one text cell per
 * SelectedModel entry. Tapping a cell reports its item view and position to an optional listener.
 * The listener must be set before cells are bound to take effect.
 */
package com.fenvero.acrophone.ui.room;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvero.acrophone.R;

import java.util.List;

/**
 * 导航路径Adapter(水平显示)
 */
public class PathRecyclerViewAdapter extends RecyclerView.Adapter<PathRecyclerViewAdapter.ViewHolder> {
    private List<CreateRoomFragment.SelectedModel> mDatas;
    private LayoutInflater mInflater;
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * The list is kept by reference, so changes to it appear after the caller notifies the
     * adapter.
     */
    public PathRecyclerViewAdapter(Context context, List<CreateRoomFragment.SelectedModel> datats) {
        mInflater = LayoutInflater.from(context);
        this.mDatas = datats;
    }

    /**
     * Callback receiving the tapped cell's item view and the position it was bound at.
     */
    public static interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_path_recyclerview, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The text view is looked up once per created holder and reused on every bind.
        viewHolder.mTxt = (TextView) view.findViewById(R.id.tv_path);

        return viewHolder;
    }

    /**
     * The click listener is attached only if one is set at bind time. The position passed to it is
     * the one captured when the cell was bound.
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        viewHolder.mTxt.setText(mDatas.get(position).name);
        // 如果设置了回调，则设置点击事件
        if (mOnItemClickLitener != null) {
            viewHolder.mTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
                }
            });
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTxt;

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

}
