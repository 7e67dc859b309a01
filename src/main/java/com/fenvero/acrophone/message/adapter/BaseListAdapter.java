package com.fenvero.acrophone.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of E; subclasses build each row in bindView.
 */
public abstract class BaseListAdapter<E> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<E> list;

	public BaseListAdapter(Context context, List<E> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Replaces the rows and redraws the list.
	 */
	public void setList(List<E> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	/**
	 * The row view for position; convertView is a row to reuse or null.
	 */
	public abstract View bindView(int position, View convertView, ViewGroup parent);
}
