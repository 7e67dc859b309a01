/*
 * Builds the popup content on each show: one view per added item in a horizontal row inside a
 * HorizontalScrollView, then measures it to place it beside the anchor's rectangle on screen.
 * Items must be added before show, because the views are made there. The animation style only
 * picks the horizontal alignment; whether the popup fits below the anchor picks the vertical
 * position and the window animation.
 */
package com.bw.acrophone.QuickAction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of actions shown in a popup next to the view it was opened for (below it, or above it
 * when there is no room below).
 */
public class QuickAction {
	/**
	 * LEFT aligns the popup's left edge with the anchor's, RIGHT aligns the right edges, and
	 * CENTER, AUTO or any other value centres it on the anchor.
	 */
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_AUTO = 4;

	private final View mAnchor;
	private final Context mContext;
	private final PopupWindow mWindow;
	private final List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private int mAnimStyle = ANIM_AUTO;

	public QuickAction(View anchor) {
		mAnchor = anchor;
		mContext = anchor.getContext();
		// One window per QuickAction; each show replaces its content view.
		mWindow = new PopupWindow(mContext);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
	}

	public void addActionItem(ActionItem action) {
		mActionItems.add(action);
	}

	public void setAnimStyle(int animStyle) {
		mAnimStyle = animStyle;
	}

	/**
	 * Converts dp to pixels, truncated, e.g. 10 dp at density 2 gives 20 px.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				mContext.getResources().getDisplayMetrics());
	}

	private View createItemView(final ActionItem item) {
		TextView view = new TextView(mContext);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.WHITE);
		view.setPadding(dp(10), dp(6), dp(10), dp(6));
		if (item.getTitle() != null) {
			view.setText(item.getTitle());
		}
		if (item.getIcon() != null) {
			// setCompoundDrawables uses the drawable's bounds as they are, so they are set to the
			// intrinsic size first.
			item.getIcon().setBounds(0, 0, item.getIcon().getIntrinsicWidth(), item.getIcon().getIntrinsicHeight());
			view.setCompoundDrawables(null, item.getIcon(), null, null);
		}
		view.setClickable(true);
		// An item without a listener does nothing on tap; the tap does not dismiss the popup here.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.getListener() != null) {
					item.getListener().onClick(v);
				}
			}
		});
		return view;
	}

	public void show() {
		LinearLayout track = new LinearLayout(mContext);
		track.setOrientation(LinearLayout.HORIZONTAL);
		for (ActionItem item : mActionItems) {
			track.addView(createItemView(item));
		}
		HorizontalScrollView scroller = new HorizontalScrollView(mContext);
		scroller.addView(track);
		mWindow.setContentView(scroller);

		int[] location = new int[2];
		mAnchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + mAnchor.getWidth(),
				location[1] + mAnchor.getHeight());
		// Unspecified specs give the row's natural size, wider than the screen if there are many
		// items.
		scroller.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int popupWidth = scroller.getMeasuredWidth();
		int popupHeight = scroller.getMeasuredHeight();
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

		int x;
		switch (mAnimStyle) {
			case ANIM_GROW_FROM_LEFT:
				x = anchorRect.left;
				break;
			case ANIM_GROW_FROM_RIGHT:
				x = anchorRect.right - popupWidth;
				break;
			default:
				x = anchorRect.centerX() - popupWidth / 2;
				break;
		}
		// Keeps the popup on screen: screen 1080, popup 300, centred x 850 becomes 780; a popup
		// wider than the screen goes to 0.
		x = Math.max(0, Math.min(x, screenWidth - popupWidth));
		// Below only if it fits: anchor bottom 1700 plus height 200 is 1900, within a 1920 screen,
		// so below.
		boolean below = anchorRect.bottom + popupHeight <= screenHeight;
		int y = below ? anchorRect.bottom : anchorRect.top - popupHeight;
		mWindow.setAnimationStyle(below ? android.R.style.Animation_Dialog : android.R.style.Animation_Toast);
		// When there is no room above either, y is clamped to the top of the screen.
		mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, x, Math.max(0, y));
	}

	public void dismiss() {
		if (mWindow.isShowing()) {
			mWindow.dismiss();
		}
	}
}
