/*
 * Checks that with vibration switched off in the settings and the sound left on, an incoming chat
 * message still posts its notification and starts the alert sound, while no vibration pattern is
 * set. setUp registers media info for an android.resource URI of the app package, so
 * ShadowMediaPlayer can prepare the alert. The test toggles the shake checkbox, reads the message
 * manager's alert player by reflection and expects it already PREPARED. It then has bob send a
 * message and waits until the notification exists and the player has left PREPARED.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.CheckBox;

import com.bw.acrophone.MainTab;
import com.bw.acrophone.Screens.ScreenSettingsNew;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ChatPeer;
import com.fenvero.acrophone.testing.SettingsScreens;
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

/**
 * The alert settings. With vibration switched off and the sound left on, a new message
 * plays the sound and does not vibrate (own class: the alert player is made once per app).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageNotifyQuietTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        Context app = AppDriver.app();
        // MediaInfo(400, 0) gives the sound a 400 ms duration and no preparation delay, so the
        // player reaches PREPARED at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                Uri.parse("android.resource://" + app.getPackageName() + "/2131230740")),
                new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void vibrationSwitchedOffLeavesTheSound() throws Exception {
        servers.addAccount("qin", "secret");
        servers.addAccount("bob", "secret");
        MainTab main = AppDriver.login(servers, "qin", "secret");
        ScreenSettingsNew settings = SettingsScreens.open(main);
        ((CheckBox) settings.findViewById(R.id.cb_info_alert_shake)).performClick();
        // The alert player is read from the message manager's private mPlayer field.
        final MediaPlayer alert = ReflectionHelpers.getField(XmppEngine.getInstance().getMessageManager(), "mPlayer");
        // The player must be prepared before any message arrives, so the later change of state
        // comes from the ringing.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(alert).getState());

        // bob logs in and sends only after the setting is changed, so the alert follows the new
        // setting.
        ChatPeer bob = ChatPeer.login(servers, "bob", "secret");
        bob.send("qin@acro.local", "are you in?");
        final NotificationManager notifications =
                (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // the message thread posts the notification first, then (would vibrate and) rings: the prepared alert sound starts
        AppDriver.waitUntil("the chat notification and its sound", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Uses MessageNotifyTest's lookup of the chat notification, and also waits for the
                // player to leave PREPARED.
                return MessageNotifyTest.chatNotification(notifications) != null
                        && shadowOf(alert).getState() != ShadowMediaPlayer.State.PREPARED;
            }
        });
        ShadowMediaPlayer.State played = shadowOf(alert).getState();
        // STARTED and PLAYBACK_COMPLETED are both accepted, since the 400 ms sound may finish
        // before this check.
        org.junit.Assert.assertTrue(played.toString(), played == ShadowMediaPlayer.State.STARTED
                || played == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
        Vibrator vibrator = (Vibrator) AppDriver.app().getSystemService(Context.VIBRATOR_SERVICE);
        // A null pattern means no vibration pattern was set on the vibrator.
        assertNull(shadowOf(vibrator).getPattern());
        // bob is closed here, before tearDown stops the servers.
        bob.close();
    }
}
