package com.bw.acrophone.Screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bw.acrophone.Engine;
import com.fenvero.acrophone.util.LogUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * A page of the main tab: its title and icon for the tab bar, the entries of the options popup it
 * wants shown, and callbacks for when the user starts or stops seeing it. The first time the page
 * becomes visible (once its view exists) onFirstUserVisible is called, later times
 * onUserVisible; a page whose view is made out of sight gets onFirstUserInvisible, and each time
 * a page is left or paused onUserInvisible.
 */
public class BaseFragment extends Fragment {

	private String mTitle;
	private int mIconId;

	private boolean mViewReady = false;
	private boolean mFirstVisible = true;
	private boolean mFirstInvisible = true;
	private boolean mFirstResume = true;

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setIconId(int iconId) {
		mIconId = iconId;
	}

	public int getIconId() {
		return mIconId;
	}

	public Engine getEngine() {
		return (Engine) Engine.getInstance();
	}

	/**
	 * Ids of the options popup entries (e.g. "ll_setting") this page shows; none by default.
	 */
	public Set<String> getPopupMenu() {
		return new HashSet<String>();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mViewReady = true;
		if (getUserVisibleHint()) {
			mFirstInvisible = false;
			dispatchUserVisible();
		} else {
			dispatchUserInvisible();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!mViewReady) {
			return;
		}
		if (isVisibleToUser) {
			dispatchUserVisible();
		} else {
			dispatchUserInvisible();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mFirstResume) {
			mFirstResume = false;
		} else if (mViewReady && getUserVisibleHint()) {
			dispatchUserVisible();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mViewReady && getUserVisibleHint()) {
			dispatchUserInvisible();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mViewReady = false;
	}

	private void dispatchUserVisible() {
		if (mFirstVisible) {
			mFirstVisible = false;
			onFirstUserVisible();
		} else {
			onUserVisible();
		}
	}

	private void dispatchUserInvisible() {
		if (mFirstInvisible) {
			mFirstInvisible = false;
			onFirstUserInvisible();
		} else {
			onUserInvisible();
		}
	}

	/**
	 * The page is shown to the user for the first time.
	 */
	public void onFirstUserVisible() {
		LogUtil.getLogger(getClass()).debug(this + " first shown");
	}

	/**
	 * The page is shown to the user again.
	 */
	public void onUserVisible() {
		LogUtil.getLogger(getClass()).debug(this + " shown");
	}

	/**
	 * The page's view is made while the page is out of sight.
	 */
	public void onFirstUserInvisible() {
		LogUtil.getLogger(getClass()).debug(this + " first left");
	}

	/**
	 * The page is left (or paused).
	 */
	public void onUserInvisible() {
		LogUtil.getLogger(getClass()).debug(this + " left");
	}
}
