/*
 * Keeps the row texts of one section in the order they are added and shows each one in Android's
 * built-in single-line list row. The section text is only stored so the caller can read it back.
 * addItem both appends and tells the attached list to redraw, so rows can still be added after the
 * adapter is in use.
 */
package com.bw.acrophone.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one section of the organisation list: a title (the section text shown in its
 * header) and the names of its entries.
 */
public class ContactOrganizeAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final String mSectionText;
	/**
	 * Rows keep the order of the addItem calls, and a duplicate text becomes a second row.
	 */
	private final List<String> mItems = new ArrayList<String>();

	public ContactOrganizeAdapter(Context context, String sectionText) {
		mInflater = LayoutInflater.from(context);
		mSectionText = sectionText;
	}

	public String getSectionText() {
		return mSectionText;
	}

	public void addItem(String item) {
		mItems.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public String getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered. Recycled rows come from
			// this same layout, so the text1 lookup below finds its view either way.
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(mItems.get(position));
		return convertView;
	}
}
