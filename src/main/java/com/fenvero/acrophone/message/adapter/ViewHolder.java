package com.fenvero.acrophone.message.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds the child views of a list row once and keeps them in the row's tag, so a recycled row does
 * not search its view tree again.
 */
public class ViewHolder {

	/**
	 * The child of view with the id, found once and then taken from the holder in view's tag.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
