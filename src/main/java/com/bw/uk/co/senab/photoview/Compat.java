/*
 * Posts work on a view after roughly one frame's delay.
 */
package com.bw.uk.co.senab.photoview;

import android.view.View;

public class Compat {

	/**
	 * Integer division makes this 16 ms.
	 */
	private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
    }

}
