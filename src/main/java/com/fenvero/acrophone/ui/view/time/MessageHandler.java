package com.fenvero.acrophone.ui.view.time;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {

    final LoopView loopView;

    MessageHandler(LoopView loopview) {
        loopView = loopview;
    }

    /**
     * 1000 redraws and is checked on its own; 2000 calls b and 3000 calls c.
     */
    public final void handleMessage(Message message) {
        if (message.what == 1000)
            loopView.invalidate();
        if (message.what == 2000)
            LoopView.b(loopView);
        else if (message.what == 3000)
            loopView.c();
        super.handleMessage(message);
    }

}
