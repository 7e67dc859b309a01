package com.bw.asmack.im.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * ViewPager for pages of zoomable photos. A pinch inside a page can hand the pager a touch event
 * whose pointer it no longer tracks; the pager then throws IllegalArgumentException. Such an event
 * is left to the page instead of ending the activity.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}
}
