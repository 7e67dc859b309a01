/*
 * The app's XMPP session must recover from three kinds of loss: the network going away and coming
 * back, pings the server stops answering, and a dropped connection while presence-following
 * screens are open. network() drives the network by setting the shadow ConnectivityManager's
 * active network and sending the connectivity broadcast. Drops come from the stub server's
 * ClientSession. Recovery means exactly one new, available session on the stub server, with no
 * conflict toast and the main screen still open.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.bw.acrophone.MainTab;
import com.bw.asmack.im.ui.UCChatDetail;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.testing.Rooms;
import com.fenvero.acrophone.ui.contacts.AllPublicContactsActivity;
import com.fenvero.acrophone.ui.room.RoomMemberListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServers;
import stubserver.xmpp.ClientSession;
import stubserver.xmpp.IqHandler;
import stubserver.xmpp.XmlElement;
import stubserver.xmpp.XmppStubServer;

/** The session is kept up: it comes back after a network change and after unanswered pings. */
@RunWith(RobolectricTestRunner.class)
public class SessionNetworkTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
    }

    @After
    public void tearDown() {
        // The ping interval is a JVM-wide system property set by one test; clearing it keeps the
        // one-second interval out of later tests.
        System.clearProperty("smack.ping.interval");
        servers.stop();
    }

    @Test
    public void networkChangeReconnects() throws Exception {
        servers.addAccount("nina", "secret");
        MainTab main = AppDriver.login(servers, "nina", "secret");
        // Taken once from the contacts tab, and awaitVisible polls this same view instance.
        View offlineTip = ContactScreens.contactsTab(main).findViewById(R.id.ll_offline_tip);
        ClientSession lost = servers.xmpp.getSessions("nina").get(0);

        // The network goes away before the drop, so the retries that follow the drop find no
        // active network.
        network(null);
        lost.drop();
        awaitVisible(offlineTip, true);
        // Smack retries a lost connection 5 to 15 s later; the network stays away longer.
        AppDriver.settle(16000);
        // After 16 s with a null network, no retry may have created a session.
        assertTrue("no login while the network is away", servers.xmpp.getSessions("nina").isEmpty());

        // A connected Wi-Fi network, sent through the same broadcast, should start the reconnect.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED));
        awaitVisible(offlineTip, false);
        assertTrue(servers.xmpp.awaitAvailable("nina", AppDriver.TIMEOUT_MS));
        List<ClientSession> sessions = servers.xmpp.getSessions("nina");
        assertEquals(1, sessions.size());
        // The lost session must not come back; the single session is a new one.
        assertFalse(sessions.contains(lost));
        // No toast at all, so the reconnect was not taken for a login elsewhere.
        assertNull("no login elsewhere reported", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void unansweredPingsReconnect() throws Exception {
        // Set before login, so the connection made below runs with a one-second interval.
        System.setProperty("smack.ping.interval", "1");
        servers.addAccount("pete", "secret");
        MainTab main = AppDriver.login(servers, "pete", "secret");
        final ClientSession silent = servers.xmpp.getSessions("pete").get(0);
        // From now on the server no longer answers this connection's pings (it still answers a new one's).
        servers.xmpp.registerIqHandler("ping", "urn:xmpp:ping", new IqHandler() {
            @Override
            public XmlElement handleIq(ClientSession session, XmlElement iq) {
                // A null reply leaves the ping unanswered for the silent session only; other
                // sessions get a result, so the replacement stays up.
                return session == silent ? null : XmppStubServer.result(iq);
            }
        });

        AppDriver.waitUntil("a new connection", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<ClientSession> sessions = servers.xmpp.getSessions("pete");
                // Exactly one session, a different one, and available: the silent one is gone and
                // the new one has finished its login.
                return sessions.size() == 1 && sessions.get(0) != silent && sessions.get(0).isAvailable();
            }
        });
        assertFalse(silent.isBound());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void droppedConnectionComesBackWhileContactsAndARoomsMembersAreOpen() throws Exception {
        servers.addAccount("rosa", "secret");
        servers.addAccount("sam", "secret");
        // A group holding both accounts supplies the room whose member list is opened below.
        servers.app.createGroup("dev", "Dev team", "rosa", "sam");
        MainTab main = AppDriver.login(servers, "rosa", "secret");
        // the list of all public contacts and a room's member list follow the contacts' presence
        AppDriver.open(new Intent(main, AllPublicContactsActivity.class));
        UCChatDetail details = Rooms.openDetails(Rooms.openRoom(Rooms.openRoomList(main), "Dev team"));
        details.findViewById(R.id.rl_uc_room_member).performClick();
        RoomMemberListActivity members = AppDriver.waitForActivity(details, RoomMemberListActivity.class);
        final ClientSession lost = servers.xmpp.getSessions("rosa").get(0);

        // Taken just before the drop, so the 30 s check below bounds how long recovery took.
        long dropped = System.currentTimeMillis();
        lost.drop();
        AppDriver.waitUntil("a new connection", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<ClientSession> sessions = servers.xmpp.getSessions("rosa");
                return sessions.size() == 1 && sessions.get(0) != lost && sessions.get(0).isAvailable();
            }
        });
        // at once, not at the service's check a minute after its start
        assertTrue(System.currentTimeMillis() - dropped < 30000);
        // The member list survives the reconnect instead of being closed by it.
        assertFalse(members.isFinishing());
        // closed as the user leaves it, so the room's list stops following the next test's session
        AppDriver.controller(members).pause().stop().destroy();
    }

    /** The connectivity broadcast as the system sends it when the active network changes. */
    private static void network(NetworkInfo active) {
        ConnectivityManager manager = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(active);
        AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void awaitVisible(final View view, final boolean visible) {
        AppDriver.waitUntil("the offline tip " + (visible ? "shown" : "hidden"), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Comparing visibility with the wanted state lets one poll serve both shown and
                // hidden; anything other than VISIBLE counts as hidden.
                return (view.getVisibility() == View.VISIBLE) == visible;
            }
        });
    }
}
