/*
 * Lays all sections out in one run of positions, in the order they were added. Each section takes
 * one header position plus its adapter's count. getItem, getItemViewType and getView each walk the
 * sections and subtract each section's size until the position falls inside one. Headers use view
 * type 0. Each section's row types are shifted past the types of the sections before it, so a
 * recycled view is only offered back to the section that made it.
 */
package com.bw.acrophone.Utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A list made of sections: each section is a header (drawn by the subclass in
 * {@link #getHeaderView}) followed by the rows of its own adapter.
 */
public abstract class SeparatedListAdapter extends BaseAdapter {
	private static final int TYPE_SECTION_HEADER = 0;

	/**
	 * Adding a title that is already present replaces its adapter but keeps its place, since the
	 * map keeps its first insertion order.
	 */
	private final Map<String, Adapter> mSections = new LinkedHashMap<String, Adapter>();
	private final Context mContext;

	public SeparatedListAdapter(Context context) {
		mContext = context;
	}

	protected Context getContext() {
		return mContext;
	}

	public void addSection(String section, Adapter adapter) {
		mSections.put(section, adapter);
	}

	public void clearSections() {
		mSections.clear();
	}

	/**
	 * The view of the header of a section; adapter is the section's adapter.
	 */
	protected abstract View getHeaderView(int position, View convertView, ViewGroup parent, Adapter adapter);

	@Override
	public Object getItem(int position) {
		for (Map.Entry<String, Adapter> section : mSections.entrySet()) {
			Adapter adapter = section.getValue();
			// Example with section A of 2 rows and section B of 3: positions 0 | 1-2 | 3 | 4-6.
			// Position 5 is not inside A (5 ≥ 3), so it becomes 2, which is row 1 of B.
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return section.getKey();
			}
			if (position < size) {
				return adapter.getItem(position - 1);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : mSections.values()) {
			total += adapter.getCount() + 1;
		}
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is kept for headers, and each section adds its own types on top.
		int total = 1;
		for (Adapter adapter : mSections.values()) {
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: if A has one row type and B has two, A's rows are type 1 and B's rows are types
		// 2-3.
		int type = 1;
		for (Adapter adapter : mSections.values()) {
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			if (position < size) {
				return type + adapter.getItemViewType(position - 1);
			}
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers cannot be selected or clicked.
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionStart = 0;
		for (Adapter adapter : mSections.values()) {
			int size = adapter.getCount() + 1;
			if (position == 0) {
				// The header is given its position in the whole list, not an index within its
				// section.
				return getHeaderView(sectionStart, convertView, parent, adapter);
			}
			if (position < size) {
				return adapter.getView(position - 1, convertView, parent);
			}
			position -= size;
			sectionStart += size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
