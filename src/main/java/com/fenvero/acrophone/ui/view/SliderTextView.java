/*
 * Builds each banner page in code as a frame whose picture fills it. The description, if any, sits
 * in a half-transparent black strip at the bottom, cut to one line with an ellipsis.
 */
package com.fenvero.acrophone.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

/**
 * A banner page: its picture with its description in one line on a dark strip along the bottom.
 * The strip carries the tag {@link #DESCRIPTION_TAG}, by which {@link CustomDescriptionAnimation}
 * finds it.
 */
public class SliderTextView extends BaseSliderView {
    public static final String DESCRIPTION_TAG = "slider_description";

    public SliderTextView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        Context context = getContext();
        FrameLayout page = new FrameLayout(context);
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView image = new ImageView(context);
        page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView description = new TextView(context);
        description.setTag(DESCRIPTION_TAG);
        description.setText(getDescription());
        description.setTextColor(Color.WHITE);
        description.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        description.setSingleLine(true);
        description.setEllipsize(TextUtils.TruncateAt.END);
        // Padding is 8dp at the sides and 4dp at top and bottom, turned into pixels; at density 3
        // that is 24 px and 12 px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        description.setPadding(padding, padding / 2, padding, padding / 2);
        // A null or empty description hides the strip altogether, so no empty dark band shows over
        // the picture.
        description.setVisibility(TextUtils.isEmpty(getDescription()) ? View.GONE : View.VISIBLE);
        page.addView(description, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // The base class is given the page and its image view only after both are built, so the
        // picture it shows lands in the view that fills the frame.
        bindEventAndShow(page, image);
        return page;
    }
}
