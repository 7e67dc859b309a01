package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.PushService;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServers;

/**
 * Chat messages pushed while the app is away from the chat server (Xiaomi and Huawei push)
 * are counted and notified. One test in this class: the app's engine keeps the notification
 * manager of the first test's application.
 */
@RunWith(RobolectricTestRunner.class)
public class PushChatTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void pushedChatMessagesAreCountedAndNotified() {
        servers.addAccount("push1", "pw");
        servers.addAccount("bob", "pw");
        AppDriver.login(servers, "push1", "pw");
        String me = FecUtil.getMyJid();
        String bob = "bob" + me.substring(me.indexOf('@'));

        // The count shown is of every unread message: the pushed ones and those already stored
        // (the welcome message of the first login).
        AppDriver.settle(1000);
        int unread = XmppEngine.getInstance().getMessageManager().getCountPushMessage(me);
        PushService.xiaomi(null, "{\"msgType\":\"chat\",\"sender\":\"" + bob + "\",\"msgId\":\"m1\","
                + "\"body\":{\"type\":\"text\",\"content\":\"晚上开会\"}}", null);
        assertTrue(notificationTexts().toString(), notificationTexts().contains("[" + (unread + 1) + "条]晚上开会"));

        PushService.huawei("{\"msgType\":\"chat\",\"sender\":\"" + bob + "\",\"msgId\":\"m2\","
                + "\"body\":{\"type\":\"text\",\"content\":\"收到请回复\"}}");
        assertTrue(notificationTexts().toString(), notificationTexts().contains("[" + (unread + 2) + "条]收到请回复"));
    }

    private static List<String> notificationTexts() {
        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<String>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }
}
