/*
 * Carries the scroll tasks' timer-thread messages onto the Handler's looper thread, where LoopView
 * can be redrawn, settled or told of its selection. Every message is then passed on to Handler's
 * default handling.
 */
package com.fenvero.acrophone.ui.view.time;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {

    final LoopView loopView;

    MessageHandler(LoopView loopview) {
        loopView = loopview;
    }

    /**
     * 1000 redraws and is checked on its own; 2000 calls settle and 3000 calls notifyItemSelected.
     */
    public final void handleMessage(Message message) {
        if (message.what == 1000)
            loopView.invalidate();
        if (message.what == 2000)
            LoopView.settle(loopView);
        else if (message.what == 3000)
            loopView.notifyItemSelected();
        super.handleMessage(message);
    }

}
