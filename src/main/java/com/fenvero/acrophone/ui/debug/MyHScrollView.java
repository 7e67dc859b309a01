/*
 * Passes every scroll position change of this horizontal scroll view on to the listeners
 * registered with AddOnScrollChangedListener. Other scroll views, such as the rows of a table, can
 * then follow the header.
 */
package com.fenvero.acrophone.ui.debug;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal scroll view that tells its listeners each scroll position, so other scroll views
 * (the rows of a table) can follow the header.
 */
public class MyHScrollView extends HorizontalScrollView {

	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private final List<OnScrollChangedListener> mListeners = new ArrayList<OnScrollChangedListener>();

	public MyHScrollView(Context context) {
		super(context);
	}

	public MyHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void AddOnScrollChangedListener(OnScrollChangedListener listener) {
		// A listener already registered is not added again, so it hears each change only once.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void RemoveOnScrollChangedListener(OnScrollChangedListener listener) {
		mListeners.remove(listener);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Loops over a copy, so a listener that adds or removes listeners during its callback
		// cannot cause a ConcurrentModificationException in this loop.
		for (OnScrollChangedListener listener : new ArrayList<OnScrollChangedListener>(mListeners)) {
			listener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
