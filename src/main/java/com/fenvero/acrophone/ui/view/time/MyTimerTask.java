package com.fenvero.acrophone.ui.view.time;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 手动滚动到指定位置启动的定时器
 *
 */
final class MyTimerTask extends TimerTask {

    float distance;
    float speed;
    final Timer timer;
    final int targetIndex;
    final LoopView loopView;

    MyTimerTask(LoopView loopview, int targetIndex, Timer timer) {
        this.loopView = loopview;
        this.targetIndex = targetIndex;
        this.timer = timer;

        distance = Integer.MAX_VALUE;
        this.speed = 0.0F;
    }

    public final void run() {
        if (this.distance == Integer.MAX_VALUE) {
            // Signed distance from the current selection to targetIndex, times spacingMultiplier times textHeight.
            this.distance = ((this.targetIndex - LoopView.getSelectItem(loopView)) * loopView.spacingMultiplier)
                    * loopView.textHeight;
            // Speed gets the opposite sign to the distance, so adding each step shrinks the
            // distance toward zero.
            if (this.targetIndex > LoopView.getSelectItem(loopView))
                this.speed = -1000F;
            else {
                this.speed = 1000F;
            }
        }
        if (Math.abs(this.distance) < 1.0F) {
            this.timer.cancel();
            this.loopView.handler.sendEmptyMessage(2000);
            return;
        }
        // Steps are 10 per run; the last is cut to what remains, so 4 left gives step = -4 and the
        // next run stops.
        int fullStep = (int) ((this.speed * 10F) / 1000F);
        int step;
        if (Math.abs(this.distance) < Math.abs(fullStep))
            step = (int) -this.distance;
        else
            step = fullStep;
        loopView.totalScrollY -= step;
        this.distance += step;

        loopView.handler.sendEmptyMessage(1000);
    }
}
