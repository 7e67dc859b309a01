/*
 * Stand-in for AndroidImageSlider com.daimajia.slider.library.SliderTypes.BaseSliderView: one page
 * of a SliderLayout, an image (loaded with Picasso) with an optional description, a bundle of
 * extra values and a click callback. A subclass builds the page's view in getView() and hands it
 * to bindEventAndShow. Reads no setting.
 */
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public abstract class BaseSliderView {

    public enum ScaleType {
        /** Fills the page, cropping what does not fit. */
        CenterCrop,
        /** Stretched to the page's size. */
        Fit
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected Context mContext;
    private String mUrl;
    private String mDescription;
    private Bundle mBundle;
    private ScaleType mScaleType = ScaleType.Fit;
    private OnSliderClickListener mOnSliderClickListener;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView description(String description) {
        mDescription = description;
        return this;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        mBundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public Context getContext() {
        return mContext;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getUrl() {
        return mUrl;
    }

    /** A new view for the page. */
    public abstract View getView();

    /**
     * Makes a click on v reach the click callback and loads the image into target.
     */
    protected void bindEventAndShow(View v, ImageView target) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        RequestCreator request = Picasso.with(mContext).load(mUrl).fit();
        if (mScaleType == ScaleType.CenterCrop) {
            request.centerCrop();
        }
        request.into(target);
    }
}
