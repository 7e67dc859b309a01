package com.fenvero.acrophone.testing;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Broadcasts as the system sends them: a receiver gets the intent as it was when it was sent (the
 * system parcels it then). Robolectric otherwise hands receivers the sender's own Intent object
 * later, so a sender that reuses one Intent for several broadcasts (PocRunningService) would have
 * its earlier broadcasts arrive with the extras of the last one. Use with
 * {@code @Config(shadows = ParcelledBroadcasts.class)}.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ParcelledBroadcasts extends ShadowContextImpl {

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        super.sendBroadcast(new Intent(intent));
    }
}
