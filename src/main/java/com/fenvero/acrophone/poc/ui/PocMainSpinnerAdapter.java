/*
 * Turns a list of PocGroup entries into spinner rows from spinner_layout. A group whose SSI is
 * 1000 shows the text "Loading..." with its flag icon removed. Every other group shows its name
 * with the icon visible. BaseAdapter's default getDropDownView calls getView, so the open
 * drop-down uses the same rows.
 */
package com.fenvero.acrophone.poc.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.poc.group.PocGroup;
import com.fenvero.acrophone.poc.util.StoreMapDataUtil;

import java.util.List;

public class PocMainSpinnerAdapter extends BaseAdapter {
	private Context mContext;
	private List<PocGroup> mList;
	private StoreMapDataUtil store;

	/**
	 * Keeps the caller's list by reference; setmList swaps it, and a redraw needs
	 * notifyDataSetChanged.
	 */
	public PocMainSpinnerAdapter(Context pContext, List<PocGroup> pList) {
		this.mContext = pContext;
		this.mList = pList;
		store = new StoreMapDataUtil(this.mContext);
	}

	public List<PocGroup> getmList() {
		return mList;
	}

	public void setmList(List<PocGroup> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return this.mList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each call inflates a new row and ignores any recycled view.
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.spinner_layout, null);
		Log.v("wangyang", "mList.size=" + mList.size());
		if (position < mList.size()) {
			TextView TextView1 = (TextView) convertView
					.findViewById(R.id.GroupSsi);
			ImageView IV = (ImageView) convertView
					.findViewById(R.id.group_flag2);
			// Only an SSI of exactly 1000 takes this branch: SSI 1000 shows "Loading...", SSI 1001
			// shows its group name.
			if (mList.get(position).getwGrpSSi() == 1000) {
				TextView1.setText("Loading...");
				// GONE removes the icon from layout entirely, so the text takes its space.
				IV.setVisibility(View.GONE);
			} else {
				IV.setVisibility(View.VISIBLE);
				TextView1.setText(mList.get(position).getwGrpName());
			}

		}

		return convertView;

	}

}
