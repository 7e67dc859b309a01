/*
 * Adds a header and a footer of its own to a ListView and drives both from touch and scroll
 * events. onTouchEvent grows the header as the list is pulled down at the top and, on release,
 * either starts a refresh or collapses it; a footer click or, with auto load, the idle scroll
 * state starts a load. The shared flags keep a second refresh from starting while one runs, and
 * keep a load from starting during a refresh, during another load or after the last rows.
 */
package com.fenvero.acrophone.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list with pull-to-refresh and load-more: pulling the top of the list down past the header's
 * height and letting go asks the listener to refresh; at the end of the list a footer asks it to
 * load more, on a tap or, with auto load, as soon as the footer is scrolled into view. The owner
 * ends these with stopRefresh and stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Told when the list should be refreshed or more rows loaded.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * A pull grows the header by the finger's distance divided by this, so 90 px of drag adds 50
     * px.
     */
    private static final float DRAG_RATE = 1.8f;
    /**
     * Value of stopLoadMore that says the list has no more rows.
     */
    public static final int LOAD_OVER = 1;

    /**
     * Its height is all that changes during a pull; it starts at 0, so it takes no room.
     */
    private final LinearLayout mHeader;
    private final TextView mHeaderText;
    private final ProgressBar mHeaderProgress;
    /**
     * 60dp in pixels: a header at least this tall on release starts a refresh, and a refreshing
     * header is held at this height.
     */
    private final int mHeaderReadyHeight;
    private final LinearLayout mFooter;
    private final TextView mFooterText;
    private final ProgressBar mFooterProgress;

    private IXListViewListener mListener;
    private OnScrollListener mScrollListener;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = true;
    private boolean mAutoLoadEnable = false;
    private boolean mRefreshing = false;
    private boolean mLoading = false;
    private boolean mLoadOver = false;
    /**
     * -1 means no last position is known; the next touch event takes its own y as the start, so
     * its delta is 0.
     */
    private float mLastY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mHeaderReadyHeight = (int) (60 * density);

        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(View.GONE);
        mHeader.addView(mHeaderProgress);
        mHeaderText = new TextView(context);
        mHeaderText.setPadding((int) (8 * density), 0, 0, 0);
        mHeaderText.setVisibility(View.GONE);
        mHeader.addView(mHeaderText);
        mHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Added with no data and as not selectable, so taps on it pick no row.
        addHeaderView(mHeader, null, false);

        mFooter = new LinearLayout(context);
        mFooter.setGravity(Gravity.CENTER);
        int footerPadding = (int) (12 * density);
        mFooter.setPadding(0, footerPadding, 0, footerPadding);
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterProgress.setVisibility(View.GONE);
        mFooter.addView(mFooterProgress);
        mFooterText = new TextView(context);
        mFooterText.setPadding((int) (8 * density), 0, 0, 0);
        mFooterText.setText("查看更多");
        mFooter.addView(mFooterText);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooter, null, false);

        // The list listens to its own scrolling through the base method, since the override below
        // only stores the caller's listener, which each event is then forwarded to.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        // Disabling drops the footer's padding and text so it takes almost no room, though it
        // stays in the list.
        int padding = enable ? (int) (12 * getResources().getDisplayMetrics().density) : 0;
        mFooter.setPadding(0, padding, 0, padding);
        mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
        mFooterProgress.setVisibility(enable && mLoading ? View.VISIBLE : View.GONE);
    }

    public void setAutoLoadEnable(boolean enable) {
        mAutoLoadEnable = enable;
    }

    /**
     * Ends a refresh.
     */
    public void stopRefresh() {
        mRefreshing = false;
        mHeaderProgress.setVisibility(View.GONE);
        setHeaderHeight(0);
        // A refresh starts the rows over, so the no-more-rows state is cleared and the footer text
        // reset.
        mLoadOver = false;
        updateFooter();
    }

    /**
     * Ends a load of more rows; over == LOAD_OVER (1) says there are no more, 0 that more may be
     * loaded.
     */
    public void stopLoadMore(int over) {
        mLoading = false;
        // Any value other than LOAD_OVER, not only 0, leaves more rows loadable.
        mLoadOver = over == LOAD_OVER;
        updateFooter();
    }

    private void updateFooter() {
        mFooterProgress.setVisibility(mPullLoadEnable && mLoading ? View.VISIBLE : View.GONE);
        // The loading text wins over the no-more text, which wins over the default one.
        mFooterText.setText(mLoading ? "正在加载..." : (mLoadOver ? "已经全部加载" : "查看更多"));
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        // A negative height from an upward drag is clamped to 0, which also hides the header text.
        lp.height = Math.max(0, height);
        mHeaderText.setVisibility(lp.height > 0 ? View.VISIBLE : View.GONE);
        mHeader.setLayoutParams(lp);
        // While refreshing, the label set by startRefresh is kept; otherwise the label switches
        // once the height reaches mHeaderReadyHeight.
        if (!mRefreshing) {
            mHeaderText.setText(height >= mHeaderReadyHeight ? "松开刷新" : "下拉刷新");
        }
    }

    private void startRefresh() {
        mRefreshing = true;
        mHeaderProgress.setVisibility(View.VISIBLE);
        mHeaderText.setText("正在刷新...");
        setHeaderHeight(mHeaderReadyHeight);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Both the footer click and auto load come through here, so this guard is what stops
        // duplicate or late loads.
        if (!mPullLoadEnable || mLoading || mLoadOver || mRefreshing) {
            return;
        }
        mLoading = true;
        updateFooter();
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The pull is handled only when the header is the first visible row and is either
                // already open or the finger moves down, so a plain upward scroll with a closed
                // header goes to the list.
                if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
                        && (mHeader.getHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (mHeader.getHeight() + deltaY / DRAG_RATE));
                    // setSelection(0) keeps the header at the top while it grows, and returning
                    // true keeps the list from also scrolling by the same move.
                    setSelection(0);
                    return true;
                }
                break;
            default:
                // Every action but DOWN and MOVE lands here, including UP and CANCEL; the header
                // then either starts a refresh or collapses.
                mLastY = -1;
                if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0) {
                    if (mHeader.getHeight() >= mHeaderReadyHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
        // getCount counts the header and footer too, so a last visible position of count - 1 means
        // the footer is on screen, and loading waits for the scroll to stop.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mAutoLoadEnable
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
