/*
 * Stand-in for AndroidImageSlider com.daimajia.slider.library.Animations.BaseAnimationInterface:
 * a custom animation of the views of a SliderLayout's pages, called by SliderLayout as the pages
 * change. Reads no setting.
 */
package com.daimajia.slider.library.Animations;

import android.view.View;

public interface BaseAnimationInterface {

    /** The shown page is about to be moved away (the user or the auto cycle starts a move). */
    void onPrepareCurrentItemLeaveScreen(View current);

    /** The page about to be shown, before it is in place. */
    void onPrepareNextItemShowInScreen(View next);

    /** The page that was shown is no longer the current one. */
    void onCurrentItemDisappear(View view);

    /** The new current page is in place. */
    void onNextItemAppear(View view);
}
