/*
 * Scrolls a LoopView after a fling. Each run moves totalScrollY by a speed that starts at
 * initialVelocity capped to ±2000, then shrinks by 20 toward zero, and posts message 1000 to
 * redraw. Once the speed is at most 20, the task cancels its timer and posts 2000 to settle. On a
 * non-looping view the scroll is clamped to the first and last item.
 */
package com.fenvero.acrophone.ui.view.time;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 松开手指后启动的定时器
 *
 * @see TimerTask
 */
final class LoopTimerTask extends TimerTask {

    float velocity;
    final float initialVelocity;
    final Timer timer;
    final LoopView loopView;

    LoopTimerTask(LoopView loopview, float initialVelocity, Timer timer) {
        this.loopView = loopview;
        this.initialVelocity = initialVelocity;
        this.timer = timer;

        // Integer.MAX_VALUE marks that no speed has been taken yet; the first run replaces it.
        velocity = Integer.MAX_VALUE;
    }

    public final void run() {
        if (this.velocity == Integer.MAX_VALUE) {
            // Caps the starting speed: 3500 becomes 2000, and -3500 becomes -2000.
            if (Math.abs(initialVelocity) > 2000F) {
                if (initialVelocity > 0.0F) {
                    this.velocity = 2000F;
                } else {
                    this.velocity = -2000F;
                }
            } else {
                this.velocity = this.initialVelocity;
            }
        }
        if (Math.abs(this.velocity) >= 0.0F && Math.abs(this.velocity) <= 20F) {
            this.timer.cancel();
            this.loopView.handler.sendEmptyMessage(2000);
            return;
        }
        // The step is one hundredth of the speed, truncated: 2000 moves 20, and any speed below
        // 100 gives a step of 0.
        int step = (int) ((this.velocity * 10F) / 1000F);
        loopView.totalScrollY -= step;

        if (!loopView.isLoop) {
            if (loopView.totalScrollY <= (int) ((-loopView.positon) * (loopView.spacingMultiplier * loopView.textHeight))) {
                // Speed 40 drops to 20 below, so the next run stops.
                this.velocity = 40F;
                loopView.totalScrollY = (int) ((-loopView.positon) * (loopView.spacingMultiplier * loopView.textHeight));
            } else if (loopView.totalScrollY >= (int) ((loopView.arrayList.size() - 1 - loopView.positon) * (loopView.spacingMultiplier * loopView.textHeight))) {
                loopView.totalScrollY = (int) ((loopView.arrayList.size() - 1 - loopView.positon) * (loopView.spacingMultiplier * loopView.textHeight));
                this.velocity = -40F;
            }
        }
        if (this.velocity < 0.0F) {
            this.velocity += 20F;
        } else {
            this.velocity -= 20F;
        }
        loopView.handler.sendEmptyMessage(1000);
    }
}
