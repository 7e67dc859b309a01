/*
 * Builds a row of tab views from a bound ViewPager's adapter and keeps the selected tab in step
 * with the pager. setViewPager registers this view as the pager's page-change listener and calls
 * notifyDataSetChanged. That method rebuilds every tab from the adapter's titles, and from its
 * icons when the adapter is an IconPagerAdapter. Page changes arrive in onPageSelected, which
 * marks the tab and forwards to the optional outside listener. Tab clicks go the other way through
 * setCurrentItem. A pager must be bound before setCurrentItem or notifyDataSetChanged runs.
 */
package com.bw.acrophone.tabiconpageindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab bar of a ViewPager: one tab per page with the page's icon (from an
 * {@link IconPagerAdapter}) and title, the current page's tab selected, and a tip on a tab
 * (a dot, or a number such as unread messages). Tapping a tab shows its page; tapping the
 * current tab again tells the {@link OnTabReselectedListener}.
 */
public class TabIconPageIndicator extends LinearLayout implements PageIndicator {

	/**
	 * Told when the tab of the page already shown is tapped.
	 */
	public interface OnTabReselectedListener {
		void onTabReselected(int position);
	}

	/**
	 * Inner horizontal row that holds the tabs. The outer vertical layout contains only this row,
	 * so hiding it leaves the outer view in place.
	 */
	private final LinearLayout mTabLayout;
	/**
	 * Tab views in page order, so index i here is page i. The list is rebuilt from scratch on
	 * every notifyDataSetChanged.
	 */
	private final List<TabView> mTabs = new ArrayList<TabView>();
	private ViewPager mViewPager;
	/**
	 * Outside page listener. The pager only talks to this view, which forwards each callback to
	 * it.
	 */
	private ViewPager.OnPageChangeListener mListener;
	private OnTabReselectedListener mTabReselectedListener;
	private int mSelectedIndex;

	public TabIconPageIndicator(Context context) {
		this(context, null);
	}

	public TabIconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(HORIZONTAL);
		addView(mTabLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Converts dp to pixels and truncates the result; at density 2.0, dp(28) gives 56.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		mTabReselectedListener = listener;
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Binding the same pager twice returns early, so this view is not added as a listener a
		// second time.
		if (mViewPager == view) {
			return;
		}
		// The old pager is detached first so it no longer moves this indicator's selection.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		PagerAdapter adapter = view.getAdapter();
		// This check runs before any field changes, so a failed call leaves the previous pager
		// bound.
		if (adapter == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		view.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		// All old tabs are discarded, so tips shown with showTips and icons set by updateIconRes
		// are lost and must be set again after a rebuild.
		mTabLayout.removeAllViews();
		mTabs.clear();
		PagerAdapter adapter = mViewPager.getAdapter();
		// A plain PagerAdapter still works: its tabs get icon id 0, which TabView treats as no
		// icon.
		IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			int iconResId = iconAdapter != null ? iconAdapter.getIconResId(i) : 0;
			TabView tab = new TabView(getContext(), i);
			tab.setContent(title == null ? "" : title, iconResId);
			mTabs.add(tab);
			// Width 0 with weight 1 gives every tab an equal share of the row.
			mTabLayout.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// With three tabs left and index 5 stored, the index drops to 2. An empty adapter yields
		// -1 until setCurrentItem below replaces it.
		if (mSelectedIndex >= count) {
			mSelectedIndex = count - 1;
		}
		setCurrentItem(Math.max(0, mViewPager.getCurrentItem()));
		requestLayout();
	}

	@Override
	public void setCurrentItem(int item) {
		// Both binding paths reach this method only after mViewPager is set, so the exception
		// appears only when it is called before any setViewPager.
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mSelectedIndex = item;
		// When this moves the pager, the pager reports onPageSelected, which calls back here with
		// the same item. The pager is then already on that page, so the calls stop.
		mViewPager.setCurrentItem(item);
		for (int i = 0; i < mTabs.size(); i++) {
			mTabs.get(i).setSelected(i == item);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Tabs are updated before the outside listener hears of the change, so that listener
		// already sees the new selection.
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void updateIconRes(int index, CharSequence text, int resid) {
		// Indices outside the current tabs are ignored without error.
		if (index >= 0 && index < mTabs.size()) {
			mTabs.get(index).setContent(text, resid);
		}
	}

	@Override
	public void showTips(int index, boolean show) {
		if (index >= 0 && index < mTabs.size()) {
			// true shows a bare dot through an empty text; false hides the tip.
			mTabs.get(index).showTip(show ? "" : null);
		}
	}

	@Override
	public void showTips(int index, int count) {
		if (index >= 0 && index < mTabs.size()) {
			// Counts above 99 show "99+", and zero or below hides the tip. For example, 5 shows
			// "5", 120 shows "99+" and 0 hides it.
			mTabs.get(index).showTip(count > 0 ? (count > 99 ? "99+" : String.valueOf(count)) : null);
		}
	}

	public void showTabLayout() {
		mTabLayout.setVisibility(View.VISIBLE);
	}

	public void hideTabLayout() {
		mTabLayout.setVisibility(View.GONE);
	}

	/**
	 * One tab: icon with its tip in the corner, title below.
	 */
	private class TabView extends LinearLayout {
		private final int mIndex;
		private final ImageView mIcon;
		private final TextView mTitle;
		private final TextView mTip;

		TabView(Context context, int index) {
			super(context);
			mIndex = index;
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			setPadding(0, dp(4), 0, dp(4));
			setClickable(true);

			FrameLayout iconFrame = new FrameLayout(context);
			mIcon = new ImageView(context);
			iconFrame.addView(mIcon, new FrameLayout.LayoutParams(dp(28), dp(28), Gravity.CENTER));
			mTip = new TextView(context);
			mTip.setTextColor(Color.WHITE);
			mTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			mTip.setGravity(Gravity.CENTER);
			mTip.setMinWidth(dp(8));
			mTip.setMinHeight(dp(8));
			GradientDrawable badge = new GradientDrawable();
			badge.setColor(Color.RED);
			badge.setCornerRadius(dp(8));
			// The 8dp corner radius rounds the red background into a circle at the 8dp minimum
			// size, and into a pill when text widens it.
			mTip.setBackgroundDrawable(badge);
			mTip.setVisibility(GONE);
			iconFrame.addView(mTip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			addView(iconFrame, new LayoutParams(dp(40), dp(30)));

			mTitle = new TextView(context);
			mTitle.setGravity(Gravity.CENTER);
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			addView(mTitle, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The current item is read before setCurrentItem, because afterwards it always
					// equals mIndex and a reselect could not be told apart.
					int oldSelected = mViewPager.getCurrentItem();
					setCurrentItem(mIndex);
					if (oldSelected == mIndex && mTabReselectedListener != null) {
						mTabReselectedListener.onTabReselected(mIndex);
					}
				}
			});
		}

		void setContent(CharSequence title, int iconResId) {
			mTitle.setText(title);
			if (iconResId != 0) {
				mIcon.setImageResource(iconResId);
				mIcon.setVisibility(VISIBLE);
			} else {
				mIcon.setVisibility(GONE);
			}
		}

		@Override
		public void setSelected(boolean selected) {
			super.setSelected(selected);
			// Only the title colour changes here. super.setSelected still sets the selected state
			// that drawables can react to.
			mTitle.setTextColor(selected ? Color.rgb(0x15, 0x65, 0xC0) : Color.DKGRAY);
		}

		/**
		 * Shows the text as tip (an empty text is a dot), or hides the tip for null.
		 */
		void showTip(String text) {
			if (text == null) {
				mTip.setVisibility(GONE);
			} else {
				mTip.setText(text);
				// The dot gets no padding, so it keeps its 8dp minimum size. Text gets 3dp on the
				// left and right.
				mTip.setPadding(text.length() == 0 ? 0 : dp(3), 0, text.length() == 0 ? 0 : dp(3), 0);
				mTip.setVisibility(VISIBLE);
			}
		}
	}
}
