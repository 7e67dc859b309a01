/*
 * RecyclerView adapter that shows each selected ForwardActivity.SelectedModel by its name in a
 * horizontal strip. A tap on an item's name frame is passed to an optional listener together with
 * the item's position. The adapter keeps the caller's list by reference, so the caller changes it
 * and then notifies the adapter.
 */
package com.fenvero.acrophone.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.ui.message.ForwardActivity;

import java.util.List;

/**
 * 
 * 横向list的适配器
 *
 */
public class SelectedAdapter extends
		RecyclerView.Adapter<SelectedAdapter.ViewHolder> {

	/**
	 * Holds the same list object passed to the constructor, not a copy.
	 */
	private List<ForwardActivity.SelectedModel> mDatas;
	private LayoutInflater mInflater;

	private OnItemClickLitener mOnItemClickLitener;

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	public SelectedAdapter(Context context, List<ForwardActivity.SelectedModel> datats) {
		mInflater = LayoutInflater.from(context);
		mDatas = datats;
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = mInflater.inflate(R.layout.item_horisontal_selected,
				viewGroup, false);
		final ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.fl_name = (FrameLayout) view.findViewById(R.id.fl_name);
		viewHolder.mImg = (ImageView) view.findViewById(R.id.iv_del);
		viewHolder.mTxt = (TextView) view.findViewById(R.id.tv_name);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int pos) {
		viewHolder.mTxt.setText(mDatas.get(pos).name);

		// 如果设置了回调，则设置点击事件
		if (mOnItemClickLitener != null) {
			viewHolder.fl_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reports the position captured at bind time, so rows must be rebound after
					// inserts or removals for it to match the data.
					mOnItemClickLitener.onItemClick(viewHolder.itemView, pos);
				}
			});

		}

	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(View arg0) {
			super(arg0);
		}

		ImageView mImg;
		TextView mTxt;
		FrameLayout fl_name;
	}

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);

	}

}
