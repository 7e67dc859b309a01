/*
 * Stand-in for AndroidImageSlider com.daimajia.slider.library.SliderLayout: a ViewPager of
 * BaseSliderView pages with a "current/total" page indicator, optional automatic cycling through
 * the pages and an optional custom animation of the page views. Reads no setting.
 */
package com.daimajia.slider.library;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.BaseAnimationInterface;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages come from a list that the adapter reads live and rebuilds in full on each change. A
 * main-thread handler task steps the pager forward modulo the page count, and touches cancel or
 * reschedule that task.
 */
public class SliderLayout extends RelativeLayout {

    /** How one page slides over to the next. */
    public enum Transformer {
        /** The ViewPager's own slide. */
        Default
    }

    /** Where the page indicator sits. */
    public enum PresetIndicators {
        /**
         * This is the only indicator position in this stub, while the library's PresetIndicators
         * also offers Center_Bottom, Left_Bottom, Center_Top, Right_Top and Left_Top.
         */
        Right_Bottom
    }

    private final List<BaseSliderView> mSliders = new ArrayList<BaseSliderView>();
    /** The view made for each page while the ViewPager holds it. */
    private final SparseArray<View> mPageViews = new SparseArray<View>();
    private final ViewPager mViewPager;
    /**
     * Shows a plain "current/total" text label, hidden below two pages, where the library draws a
     * PagerIndicator of dots.
     */
    private final TextView mIndicator;
    private final SliderAdapter mAdapter = new SliderAdapter();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private BaseAnimationInterface mCustomAnimation;
    private boolean mCycling;
    private boolean mAutoRecover;
    private long mDuration;
    private int mCurrentPosition;

    private final Runnable mCycleTask = new Runnable() {
        @Override
        public void run() {
            if (mSliders.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mSliders.size(), true);
            }
            mHandler.postDelayed(this, mDuration);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewPager = new ViewPager(context);
        mViewPager.setAdapter(mAdapter);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicator = new TextView(context);
        mIndicator.setTextColor(Color.WHITE);
        mIndicator.setBackgroundColor(0x80000000);
        mIndicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        mIndicator.setPadding(2 * pad, pad, 2 * pad, pad);
        addView(mIndicator);
        setPresetIndicator(PresetIndicators.Right_Bottom);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING && mCustomAnimation != null) {
                    View current = mPageViews.get(mViewPager.getCurrentItem());
                    if (current != null) {
                        mCustomAnimation.onPrepareCurrentItemLeaveScreen(current);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mCustomAnimation != null) {
                    View previous = mPageViews.get(mCurrentPosition);
                    View next = mPageViews.get(position);
                    if (previous != null) {
                        mCustomAnimation.onCurrentItemDisappear(previous);
                    }
                    if (next != null) {
                        mCustomAnimation.onPrepareNextItemShowInScreen(next);
                        mCustomAnimation.onNextItemAppear(next);
                    }
                }
                mCurrentPosition = position;
                updateIndicator();
            }
        });
        updateIndicator();
    }

    public void addSlider(BaseSliderView slider) {
        mSliders.add(slider);
        mAdapter.notifyDataSetChanged();
        updateIndicator();
    }

    public void removeAllSliders() {
        mSliders.clear();
        mAdapter.notifyDataSetChanged();
        mCurrentPosition = 0;
        updateIndicator();
    }

    /**
     * Ignores its argument and sets no transformer, while the library's Transformer has many more
     * values, such as Accordion or ZoomOut, each of which sets its own page transformer.
     */
    public void setPresetTransformer(Transformer transformer) {
        // Default: no transformer, the pages slide as the ViewPager moves them.
        mViewPager.setPageTransformer(false, null);
    }

    public void setPresetIndicator(PresetIndicators presetIndicator) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switch (presetIndicator) {
            case Right_Bottom:
            default:
                lp.addRule(ALIGN_PARENT_RIGHT);
                lp.addRule(ALIGN_PARENT_BOTTOM);
                break;
        }
        mIndicator.setLayoutParams(lp);
    }

    public void setCustomAnimation(BaseAnimationInterface animation) {
        mCustomAnimation = animation;
    }

    /**
     * Moves to the next page after delay ms, then every duration ms. A touch stops the cycling;
     * with autoRecover it starts again duration ms after the finger is lifted.
     */
    public void startAutoCycle(long delay, long duration, boolean autoRecover) {
        mHandler.removeCallbacks(mCycleTask);
        mDuration = duration;
        mAutoRecover = autoRecover;
        mCycling = true;
        mHandler.postDelayed(mCycleTask, delay);
    }

    public void stopAutoCycle() {
        mCycling = false;
        mHandler.removeCallbacks(mCycleTask);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHandler.removeCallbacks(mCycleTask);
                if (!mAutoRecover) {
                    mCycling = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCycling) {
                    mHandler.removeCallbacks(mCycleTask);
                    mHandler.postDelayed(mCycleTask, mDuration);
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mCycleTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mCycling) {
            mHandler.removeCallbacks(mCycleTask);
            mHandler.postDelayed(mCycleTask, mDuration);
        }
    }

    private void updateIndicator() {
        int count = mSliders.size();
        mIndicator.setVisibility(count > 1 ? VISIBLE : GONE);
        mIndicator.setText((Math.min(mViewPager.getCurrentItem(), Math.max(count - 1, 0)) + 1) + "/" + count);
    }

    private class SliderAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mSliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mSliders.get(position).getView();
            container.addView(view);
            mPageViews.put(position, view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            if (mPageViews.get(position) == object) {
                mPageViews.remove(position);
            }
        }

        /** Every page is rebuilt after a change of the list. */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
