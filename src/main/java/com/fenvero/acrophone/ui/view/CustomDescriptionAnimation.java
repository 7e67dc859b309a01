/*
 * Moves the description strip of each banner page through a page change. The strip is found by its
 * tag and hidden while the pages move. When the next page arrives, the strip is shown again and
 * slides up from one strip-height below with a fade over DURATION milliseconds. A strip set to
 * GONE is left alone at every step, so a page without a description stays without one.
 */
package com.fenvero.acrophone.ui.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.daimajia.slider.library.Animations.BaseAnimationInterface;

/**
 * Banner animation: the description strip of a page ({@link SliderTextView}) hides while the page
 * leaves and slides up into view, fading in, once the next page is in place.
 */
public class CustomDescriptionAnimation implements BaseAnimationInterface {
    private static final long DURATION = 400;

    /**
     * Returns null when the page is null or holds no view with the tag; every callback checks for
     * that null.
     */
    private static View descriptionOf(View page) {
        return page == null ? null : page.findViewWithTag(SliderTextView.DESCRIPTION_TAG);
    }

    @Override
    public void onPrepareCurrentItemLeaveScreen(View current) {
        View description = descriptionOf(current);
        if (description != null && description.getVisibility() != View.GONE) {
            // Stops a fade or slide still running from this page's own arrival before hiding the
            // strip.
            description.clearAnimation();
            description.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPrepareNextItemShowInScreen(View next) {
        View description = descriptionOf(next);
        if (description != null && description.getVisibility() != View.GONE) {
            description.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCurrentItemDisappear(View view) {
        View description = descriptionOf(view);
        if (description != null) {
            description.clearAnimation();
        }
    }

    @Override
    public void onNextItemAppear(View view) {
        View description = descriptionOf(view);
        if (description == null || description.getVisibility() == View.GONE) {
            return;
        }
        description.setVisibility(View.VISIBLE);
        // true makes both animations share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        // Starts 1f of the strip's own height below its place and ends at its place.
        set.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0));
        set.setDuration(DURATION);
        description.startAnimation(set);
    }
}
