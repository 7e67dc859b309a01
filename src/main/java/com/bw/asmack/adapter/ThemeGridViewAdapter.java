/*
 * Fills a grid with theme thumbnails, one cell for each entry of Constants.THEME_THUMBNAIL, each
 * captioned with the same index of the theme_name string array. A check image shows only on the
 * cell whose position equals the index given to setChoose, which redraws the grid.
 */
package com.bw.asmack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bw.acrophone.R;
import com.bw.acrophone.Utils.Constants;

public class ThemeGridViewAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts at 0, so the first theme is marked before setChoose is called.
	 */
	private int mIndex = 0;

	public ThemeGridViewAdapter(Context ct) {
		this.mContext = ct;
	}

	public void setChoose(int index) {
		mIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The thumbnail array sets the count, so theme_name must have at least as many entries or
		// getView indexes past its end.
		return Constants.THEME_THUMBNAIL.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_gridview_theme, null);
			viewHolder.mImage = (ImageView) convertView
					.findViewById(R.id.image_view);
			viewHolder.mImageName = (TextView) convertView
					.findViewById(R.id.image_name);
			viewHolder.mImageChoose = (ImageView) convertView
					.findViewById(R.id.image_choose);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mImage.setImageDrawable(mContext.getResources().getDrawable(
				Constants.THEME_THUMBNAIL[position]));
		viewHolder.mImageName
				.setText(mContext.getResources()
						.getStringArray(R.array.theme_name)[position]);

		// Visibility is set in both branches because a recycled cell may have been the chosen one.
		if (position == mIndex) {
			viewHolder.mImageChoose.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mImageChoose.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView mImage;
		public TextView mImageName;
		public ImageView mImageChoose;
	}
}
