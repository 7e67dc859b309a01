/*
 * Checks alice's room list, searching for rooms and the join-request flow against stub XMPP and
 * app servers. Each test creates groups, with the first user named after the display name as
 * owner, and logs bob in as a separate peer so he can act as owner. The join tests send a request
 * from a search result, check the request packet on the server, and then have bob either invite
 * alice or send a refusal extension. The role test sets alice up as owner, admin and member of
 * three rooms and checks how the list orders and labels them.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.testing.Peer;
import com.fenvero.acrophone.testing.Rooms;
import com.fenvero.acrophone.ui.room.RoomListActivity;
import com.fenvero.acrophone.ui.room.SearchRoomListActivity;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.extension.GroupRefuseExtension;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/** The room list, searching for a room and asking to join it. */
@RunWith(RobolectricTestRunner.class)
public class RoomListTest {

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
    public void searchARoomAndJoinIt() throws Exception {
        servers.addAccount("alice", "secret");
        servers.addAccount("bob", "secret");
        // Only bob is in "Dev team", so alice can see it only through search.
        String dev = servers.app.createGroup("dev", "Dev team", "bob");
        servers.app.createGroup("devops", "Dev ops", "bob", "alice");
        XMPPConnection bob = Peer.login(servers, "bob", "secret", "peer");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        RoomListActivity rooms = Rooms.openRoomList(main);
        ListView list = Rooms.list(rooms);
        ContactScreens.awaitRow(list, "Dev ops");
        // Only "Dev ops", which includes alice, is in her own list.
        assertEquals(1, list.getAdapter().getCount());
        // Creating rooms needs a right alice does not have.
        assertEquals(View.INVISIBLE, rooms.findViewById(R.id.ibtn_create_room).getVisibility());

        // "dev" matches both rooms, so the results hold a room she has joined and one she has not.
        SearchRoomListActivity found = search(rooms, "dev");
        ListView results = Rooms.list(found);
        View devRow = row(results, ContactScreens.awaitRow(results, "Dev team"));
        View devopsRow = row(results, ContactScreens.awaitRow(results, "Dev ops"));
        // A room alice already belongs to shows the joined label in place of the join button.
        assertEquals(View.GONE, devopsRow.findViewById(R.id.btn_join_group).getVisibility());
        assertEquals(View.VISIBLE, devopsRow.findViewById(R.id.tv_already_join).getVisibility());
        assertEquals(View.VISIBLE, devRow.findViewById(R.id.btn_join_group).getVisibility());

        devRow.findViewById(R.id.btn_join_group).performClick();
        // Gives the request time to be sent and the toast time to appear before it is read.
        AppDriver.settle(200);
        assertEquals("请求已发出，请等待管理员同意", ShadowToast.getTextOfLatestToast());
        // Waits up to 5000 for the stub XMPP server to have received a Group_Register packet from
        // alice, which is her join request.
        assertNotNull(servers.xmpp.awaitReceived("alice", "Group_Register", 5000));
        // The owner agrees: an invitation with the agreed reason.
        new MultiUserChat(bob, dev).invite("alice@" + servers.xmpp.getDomain(), "同意加入");
        // The row is awaited in alice's own room list, which gains "Dev team" once the invitation
        // is accepted.
        ContactScreens.awaitRow(list, "Dev team");
        // The room on the MUC service now records alice as a member.
        assertEquals("member", servers.xmpp.getMucService().getRoom(dev).getAffiliation("alice@" + servers.xmpp.getDomain()));
    }

    @Test
    public void aRefusedRequestIsTold() throws Exception {
        servers.addAccount("alice", "secret");
        servers.addAccount("bob", "secret");
        String dev = servers.app.createGroup("dev", "Dev team", "bob");
        XMPPConnection bob = Peer.login(servers, "bob", "secret", "peer");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        SearchRoomListActivity found = search(Rooms.openRoomList(main), "Dev team");
        ListView results = Rooms.list(found);
        row(results, ContactScreens.awaitRow(results, "Dev team")).findViewById(R.id.btn_join_group).performClick();
        AppDriver.settle(200);
        assertNotNull(servers.xmpp.awaitReceived("alice", "Group_Register", 5000));
        // The refusal is an ordinary message to alice's bare JID carrying the refuse extension,
        // with the room id and the name that the toast quotes.
        Message refuse = new Message("alice@" + servers.xmpp.getDomain());
        GroupRefuseExtension extension = new GroupRefuseExtension();
        extension.setGroupJid(dev);
        extension.setGroupName("Dev team");
        refuse.addExtension(extension);
        bob.sendPacket(refuse);
        AppDriver.waitUntil("the refusal told", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The toast puts the room name from the extension inside the brackets.
                return "您加入群[Dev team]的请求被拒绝了".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After a refusal the room holds no affiliation for alice.
        assertEquals("none", servers.xmpp.getMucService().getRoom(dev).getAffiliation("alice@" + servers.xmpp.getDomain()));
    }

    @Test
    public void roomsAreListedByMyRole() throws Exception {
        servers.addAccount("alice", "secret");
        servers.addAccount("bob", "secret");
        final String member = servers.app.createGroup("m1", "Member room", "bob", "alice");
        final String admin = servers.app.createGroup("a1", "Admin room", "bob");
        // Makes alice an admin of a room she was not created in by changing the affiliation
        // directly on the MUC service.
        servers.xmpp.getMucService().getRoom(admin).setAffiliation(null, "alice@" + servers.xmpp.getDomain(), "admin", null);
        final String owner = servers.app.createGroup("o1", "Own room", "alice");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        // The list's role labels depend on alice's presence in each room, so the test waits until
        // the status manager holds one for all three.
        AppDriver.waitUntil("in every room", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String room : Arrays.asList(member, admin, owner)) {
                    if (XmppEngine.getInstance().getStatusManager().getMyRommStatePresence(room) == null) {
                        return false;
                    }
                }
                return true;
            }
        });
        ListView list = Rooms.list(Rooms.openRoomList(main));
        // The rows run owner, then admin, then member; the first two texts of each row are the
        // room name and the role label.
        assertEquals(Arrays.asList("Own room", "群主"), AppDriver.texts(row(list, 0)).subList(0, 2));
        assertEquals(Arrays.asList("Admin room", "管理员"), AppDriver.texts(row(list, 1)).subList(0, 2));
        assertEquals(Arrays.asList("Member room", "成员"), AppDriver.texts(row(list, 2)).subList(0, 2));
    }

    /** Searches from the room list's search dialog and returns the results. */
    private static SearchRoomListActivity search(RoomListActivity rooms, String text) {
        // The search button opens a dialog fragment, and the short wait lets it be shown before it
        // is looked up by its tag.
        rooms.findViewById(R.id.ibtn_search_room).performClick();
        AppDriver.settle(100);
        DialogFragment dialog = (DialogFragment) rooms.getSupportFragmentManager().findFragmentByTag("");
        ((EditText) dialog.getDialog().findViewById(R.id.et_search_room_content)).setText(text);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog starts the results screen, which is returned once it is running.
        return AppDriver.waitForActivity(rooms, SearchRoomListActivity.class);
    }

    /**
     * Builds a detached row view from the adapter's current data for that position.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
