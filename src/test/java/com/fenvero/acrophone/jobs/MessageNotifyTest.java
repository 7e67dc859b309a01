package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.message.ui.SingleChatActivity;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ChatPeer;
import com.fenvero.acrophone.xmpp.XmppEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stubserver.StubServers;

/** A new message is notified in the status bar, with the alert sound and vibration, and opens its chat. */
@RunWith(RobolectricTestRunner.class)
public class MessageNotifyTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        // the phone's media framework knows the app's alert sound (raw resource 0x7f080014)
        Context app = AppDriver.app();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                Uri.parse("android.resource://" + app.getPackageName() + "/2131230740")),
                new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void newMessageIsNotifiedWithSoundAndVibrationAndOpensItsChat() throws Exception {
        servers.addAccount("nia", "secret");
        servers.addAccount("bob", "secret");
        AppDriver.login(servers, "nia", "secret");
        ChatPeer bob = ChatPeer.login(servers, "bob", "secret");
        bob.send("nia@acro.local", "lunch at noon?");

        final NotificationManager notifications =
                (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        final Vibrator vibrator = (Vibrator) AppDriver.app().getSystemService(Context.VIBRATOR_SERVICE);
        // the message thread posts the notification first, then vibrates and rings (the prepared alert sound starts)
        AppDriver.waitUntil("the chat notification and its vibration", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chatNotification(notifications) != null && shadowOf(vibrator).getPattern() != null
                        && alertState() != ShadowMediaPlayer.State.PREPARED;
            }
        });
        Notification shown = chatNotification(notifications);
        assertEquals("bob", shown.extras.getString(Notification.EXTRA_TITLE));
        // the count is of all unread messages: the assistant's welcome message and bob's
        assertEquals("[2条]lunch at noon?", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertArrayEquals(new long[] {300, 500}, shadowOf(vibrator).getPattern());
        ShadowMediaPlayer.State played = alertState();
        assertTrue(played.toString(), played == ShadowMediaPlayer.State.STARTED
                || played == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);

        // tapping it opens the launcher, which goes on to the chat with bob
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        Activity launcher = AppDriver.open(tapped);
        MainTab main = AppDriver.waitForActivity(launcher, MainTab.class);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("bob@acro.local", chat.getStringExtra("to"));
        bob.close();
    }

    private static ShadowMediaPlayer.State alertState() {
        MediaPlayer alert = ReflectionHelpers.getField(XmppEngine.getInstance().getMessageManager(), "mPlayer");
        return shadowOf(alert).getState();
    }

    /** The status bar notification of a chat message (the app's chat notification id), or null. */
    static Notification chatNotification(NotificationManager notifications) {
        for (android.service.notification.StatusBarNotification n : shadowOf(notifications).getActiveNotifications()) {
            if (n.getNotification().contentIntent != null
                    && shadowOf(n.getNotification().contentIntent).getSavedIntent().getIntExtra("action", 0) == 1) {
                return n.getNotification();
            }
        }
        return null;
    }
}
