/*
 * Covers three flows on the contacts tab. A roster with presence is shown, and friend requests
 * from dave and erin are accepted and refused through the row's dialog; each outcome is checked in
 * the list, in what alice sent, and in the server's address book. A friend's row then opens a chat
 * or dials an outside mobile with its prefix, and recreating the main screen must leave the XMPP
 * contact and status observer counts unchanged. The helpers read the presences alice sent from the
 * raw stanzas the XMPP server received.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bw.acrophone.Engine;
import com.bw.acrophone.MainTab;
import com.bw.acrophone.Screens.ScreenAV;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.SingleChatActivity;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.testing.Peer;
import com.fenvero.acrophone.xmpp.XmppEngine;

import org.doubango.ngn.sip.NgnAVSession;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServers;
import stubserver.xmpp.app.AppData;

/** The contacts tab, with presence, and new-friend requests accepted or refused. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabJobTest {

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
    public void rosterShowsPresenceAndFriendRequestsAreAnswered() throws Exception {
        servers.addAccount("alice", "secret");
        servers.addAccount("bob", "secret");
        servers.addAccount("carol", "secret");
        servers.addAccount("dave", "secret");
        servers.addAccount("erin", "secret");
        // Both are in alice's address book and subscribed; only bob logs in, so only he can show
        // as online.
        servers.app.addContact("alice", null, "Bob Li", "bob@acro.local");
        servers.app.addContact("alice", null, "Carol Wu", "carol@acro.local");
        servers.xmpp.subscribe("alice", "bob", true);
        servers.xmpp.subscribe("alice", "carol", true);
        Peer.login(servers, "bob", "secret", "android");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        final ListView list = ContactScreens.contactList(main);

        // friends with their presence: bob online, carol offline
        // (the address book and the presences come separately: the app's presence goes out once its groups are in)
        AppDriver.waitUntil("bob shown online", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int bob = ContactScreens.find(list, "Bob Li");
                // The fourth text of a row is its presence label.
                return bob >= 0 && "[在线]".equals(ContactScreens.row(list, bob).get(3));
            }
        });
        assertEquals("[离线]", ContactScreens.row(list, ContactScreens.awaitRow(list, "Carol Wu")).get(3));

        // dave asks to be a friend: accepted, he becomes a friend on the server and in the list
        XMPPConnection dave = requester("dave");
        dave.sendPacket(presence(Presence.Type.subscribe, "alice@acro.local"));
        int request = ContactScreens.awaitRow(list, "请求加为好友");
        assertTrue(ContactScreens.row(list, request).contains("dave"));
        ContactScreens.tap(list, request);
        // The positive button accepts, and dave is then expected in alice's address book on the
        // server.
        ContactScreens.press(DialogInterface.BUTTON_POSITIVE);
        awaitContact("dave@acro.local", true);
        // the server adds dave before it answers; the app drops the request (whose row shows "dave" too) on the answer
        AppDriver.waitUntil("request answered", ContactScreens.noRow(list, "请求加为好友"));
        ContactScreens.awaitRow(list, "dave");
        // Accepting also sends dave a subscribed presence.
        awaitSent("subscribed", "dave@acro.local");
        // the list's row, used for the request, is drawn again for a friend: it offers the dial button
        AppDriver.settle(100);
        // Reads the first laid-out row; the assertion message carries its texts, so a wrong row is
        // easy to spot.
        View row = list.getChildAt(0);
        assertEquals(AppDriver.texts(row).toString(), View.VISIBLE,
                row.findViewById(R.id.ibtn_dail_from_contact).getVisibility());

        // erin asks too: refused, the request leaves the list and she is told
        XMPPConnection erin = requester("erin");
        erin.sendPacket(presence(Presence.Type.subscribe, "alice@acro.local"));
        ContactScreens.tap(list, ContactScreens.awaitRow(list, "请求加为好友"));
        ContactScreens.press(DialogInterface.BUTTON_NEGATIVE);
        AppDriver.waitUntil("request gone", ContactScreens.noRow(list, "请求加为好友"));
        awaitSent("unsubscribed", "erin@acro.local");
        assertFalse("no subscription granted before the answer", sent("subscribed", "erin@acro.local"));
        awaitContact("erin@acro.local", false);
    }

    @Test
    public void rowOpensTheChatAndDialsAnOutsideNumberWithItsPrefix() {
        // Only the Cellphone prefix, 9, is configured for this test.
        servers.soap.setDialPrefix("Cellphone", "9");
        servers.addAccount("alice", "secret", "rights_voice", "rights_video")
                .setSipAccount("5002@acro.local", "5002", "sippw", "1");
        servers.addAccount("bob", "secret");
        servers.app.addContact("alice", null, "Bob Li", "bob@acro.local")
                .set("mobile1", "13800138000").set("mobile1_out_flag", "0");
        servers.xmpp.subscribe("alice", "bob", true);
        MainTab main = AppDriver.login(servers, "alice", "secret");
        AppDriver.waitUntil("SIP registered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Engine.getInstance().getSipService().isRegistered();
            }
        });
        ListView list = ContactScreens.contactList(main);
        int bob = ContactScreens.awaitRow(list, "Bob Li");

        // getView with no convert view builds a fresh row for bob's position, so its buttons can
        // be clicked whether or not the row is on screen.
        list.getAdapter().getView(bob, null, list).findViewById(R.id.ibtn_message_from_contact).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is addressed by bob's JID and titled with his contact name.
        assertEquals("bob@acro.local", chat.getStringExtra("to"));
        assertEquals("Bob Li", chat.getStringExtra("person"));

        // the numbers to dial; the mobile is an outside number, dialled after the mobile prefix
        list.getAdapter().getView(bob, null, list).findViewById(R.id.ibtn_dail_from_contact).performClick();
        // The choice list labels each number with its kind followed by the number.
        ContactScreens.chooseItem("移动电话 13800138000");
        Activity call = AppDriver.waitForActivity(main, ScreenAV.class);
        String remote = NgnAVSession.getSession(Long.parseLong(call.getIntent().getStringExtra("id")))
                .getRemotePartyUri();
        // Worked through: the prefix 9 before 13800138000 gives 913800138000, the user part of the
        // dialled SIP URI.
        assertTrue(remote, remote.startsWith("sip:913800138000@"));
    }

    @Test
    public void theContactsTabMadeAgainLeavesNoObserverBehind() {
        servers.addAccount("alice", "secret");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        ContactScreens.openContactsTab(main);
        // Observer counts on the XMPP contact and status managers, taken once the contacts tab
        // exists, serve as the baseline.
        int contacts = XmppEngine.getInstance().getContactManager().getObserver().countObservers();
        int status = XmppEngine.getInstance().getStatusManager().getObserver().countObservers();
        // the main screen is made again, as on turning the phone
        AppDriver.controller(main).recreate();
        assertEquals(contacts, XmppEngine.getInstance().getContactManager().getObserver().countObservers());
        // Equal counts mean the old screen's tab removed its observers while the new one added its
        // own.
        assertEquals(status, XmppEngine.getInstance().getStatusManager().getObserver().countObservers());
    }

    private XMPPConnection requester(String user) throws Exception {
        // Each requester is a separate client session on the XMPP server.
        XMPPConnection connection = Peer.login(servers, user, "secret", "android");
        // accept_all makes the requester's client accept any subscription request in return
        // without asking.
        connection.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        return connection;
    }

    /** Waits until the app has sent a presence of this type to the JID. */
    private void awaitSent(final String type, final String to) {
        AppDriver.waitUntil(type + " sent to " + to, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent(type, to);
            }
        });
    }

    /** Whether the app has sent a presence of this type to the JID. */
    private boolean sent(String type, String to) {
        // Scans the raw XML alice sent, as recorded by the XMPP server; the type and to attributes
        // are matched as substrings, in any order and anywhere in the stanza.
        for (String xml : servers.xmpp.getReceivedStanzas("alice")) {
            if (xml.startsWith("<presence") && xml.contains("type=\"" + type + "\"")
                    && xml.contains("to=\"" + to + "\"")) {
                return true;
            }
        }
        return false;
    }

    private static Presence presence(Presence.Type type, String to) {
        // Only the type and the recipient are set on the presence.
        Presence presence = new Presence(type);
        presence.setTo(to);
        return presence;
    }

    /**
     * Waits until the JID's presence in alice's server-side address book matches present: true for
     * added, false for absent.
     */
    private void awaitContact(final String jid, final boolean present) {
        AppDriver.waitUntil(jid + (present ? " in" : " not in") + " alice's address book", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (contact(jid) != null) == present;
            }
        });
    }

    private AppData.Contact contact(String jid) {
        // A linear search by JID that returns null when no contact has it.
        List<AppData.Contact> contacts = servers.app.getContacts("alice");
        for (AppData.Contact c : contacts) {
            if (jid.equals(c.getJid())) {
                return c;
            }
        }
        return null;
    }
}
