package com.bw.acrophone.QuickAction;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One action of a {@link QuickAction} popup: an icon, an optional title and what a tap does.
 */
public class ActionItem {
	private Drawable mIcon;
	private String mTitle;
	private View.OnClickListener mListener;

	public ActionItem() {
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

	public View.OnClickListener getListener() {
		return mListener;
	}
}
