package com.fenvero.acrophone.message.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh list of the chat screens. It is the same widget as
 * com.fenvero.acrophone.ui.view.XListView (pull down to refresh, pull up to load more, reported to
 * an IXListViewListener), which this class is, under the name the chat screens and their layouts
 * use.
 */
public class XListView extends com.fenvero.acrophone.ui.view.XListView {

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ends the loading of more rows; more may still be loaded.
	 */
	public void stopLoadMore() {
		stopLoadMore(0);
	}
}
