/*
 * Checks how rooms are made and members invited, through the member picker reached from the room
 * list and the room details and through the sliding menu's new-group screen. Each test starts the
 * stubs, reads the XMPP domain to build full JIDs, and logs alice in with Bob Li and Carol Wu as
 * her friends through loginWithFriends, granting groupCreateManage where a room is created.
 * Results are checked on the stub's MUC rooms, found by id or name, and on toasts. awaitContacts
 * must run right after the picker opens, since it treats the latest dialog as the picker's loading
 * dialog.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.bw.acrophone.Screens.ContactUC;
import com.bw.acrophone.Screens.UCGroupNew;
import com.bw.asmack.im.ui.UCChatDetail;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.testing.Rooms;
import com.fenvero.acrophone.ui.room.CreateRoomActivity;
import com.fenvero.acrophone.ui.room.RoomListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServers;
import stubserver.xmpp.MucRoom;

/** Creating a room and inviting members. */
@RunWith(RobolectricTestRunner.class)
public class RoomCreateTest {

    private StubServers servers;
    /**
     * The stub's XMPP domain, read once per test to build JIDs such as bob@ plus the domain.
     */
    private String domain;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        domain = servers.xmpp.getDomain();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void createARoomWithAFriend() throws Exception {
        // alice gets the groupCreateManage right so she may create a room from the list.
        MainTab main = loginWithFriends("groupCreateManage");
        RoomListActivity rooms = Rooms.openRoomList(main);
        rooms.findViewById(R.id.ibtn_create_room).performClick();
        final CreateRoomActivity create = AppDriver.waitForActivity(rooms, CreateRoomActivity.class);
        // Called straight after the picker starts, so the latest dialog is its loading dialog.
        ListView contacts = awaitContacts(create);
        ContactScreens.tap(contacts, ContactScreens.find(contacts, "Bob Li"));
        TextView save = (TextView) create.findViewById(R.id.tv_save);
        // The save label counts the picked members: one pick gives 确定(1).
        assertEquals("确定(1)", save.getText().toString());
        save.performClick();
        ContactScreens.dialogField().setText("Project X");
        ContactScreens.press(DialogInterface.BUTTON_POSITIVE);
        // the app invites the members with plain messages (no answer awaited) and closes the screen at once
        AppDriver.waitUntil("room created and bob invited", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The room is looked up by its name, since its id is not known to the test.
                MucRoom created = Rooms.serverRoom(servers, "Project X");
                return create.isFinishing() && created != null
                        && "member".equals(created.getAffiliation("bob@" + domain));
            }
        });
        assertEquals("UC群创建成功", ShadowToast.getTextOfLatestToast());
        MucRoom room = Rooms.serverRoom(servers, "Project X");
        assertNotNull(room);
        // The room must be persistent and members-only; of the three accounts only alice, as
        // owner, and bob, as member, are affiliated.
        assertTrue(room.isPersistent() && room.isMembersOnly());
        assertEquals("owner", room.getAffiliation("alice@" + domain));
        assertEquals("member", room.getAffiliation("bob@" + domain));
        assertEquals("none", room.getAffiliation("carol@" + domain));
        // The room list must show the new room after it refreshes.
        ContactScreens.awaitRow(Rooms.list(rooms), "Project X");
    }

    @Test
    public void aRoomNeedsMembersAndAName() throws Exception {
        MainTab main = loginWithFriends("groupCreateManage");
        RoomListActivity rooms = Rooms.openRoomList(main);
        rooms.findViewById(R.id.ibtn_create_room).performClick();
        CreateRoomActivity create = AppDriver.waitForActivity(rooms, CreateRoomActivity.class);
        ListView contacts = awaitContacts(create);
        // Bob's position is found before any tap so he can be picked after the first save attempt.
        int bob = ContactScreens.find(contacts, "Bob Li");
        create.findViewById(R.id.tv_save).performClick();
        // Saving with no member picked stops at this toast, before any name is asked for.
        assertEquals("请选择成员", ShadowToast.getTextOfLatestToast());

        ContactScreens.tap(contacts, bob);
        // Short settles let the tap and then the dialog's handling run before the next step.
        AppDriver.settle(100);
        create.findViewById(R.id.tv_save).performClick();
        // A name of blanks only counts as no name, giving the 请输入群名称 toast.
        ContactScreens.dialogField().setText("  ");
        ContactScreens.press(DialogInterface.BUTTON_POSITIVE);
        AppDriver.settle(100);
        assertEquals("请输入群名称", ShadowToast.getTextOfLatestToast());
        AppDriver.settle(500);
        // After a further half-second the stub must still hold no room at all.
        assertEquals(0, servers.xmpp.getMucService().getRooms().size());
    }

    @Test
    public void ownerInvitesAFriendFromTheRoomDetails() throws Exception {
        // alice is named first, so she owns dev, and bob is already a member.
        final String dev = servers.app.createGroup("dev", "Dev team", "alice", "bob");
        // Logged in without the create right, which inviting into an existing room does not need
        // here.
        MainTab main = loginWithFriends();
        UCChatDetail details = Rooms.openDetails(Rooms.openRoom(Rooms.openRoomList(main), "Dev team"));
        details.findViewById(R.id.rl_uc_invitation).performClick();
        final CreateRoomActivity invite = AppDriver.waitForActivity(details, CreateRoomActivity.class);
        ListView contacts = awaitContacts(invite);
        TextView save = (TextView) invite.findViewById(R.id.tv_save);
        // Bob is in the room already and cannot be picked again.
        ContactScreens.tap(contacts, ContactScreens.find(contacts, "Bob Li"));
        ContactScreens.tap(contacts, ContactScreens.find(contacts, "Carol Wu"));
        // The tap on Bob picked nothing, so only Carol counts and the label shows 确定(1) after both
        // taps.
        assertEquals("确定(1)", save.getText().toString());
        save.performClick();
        // The picker finishing marks the invitation as done; the toast and the new affiliation are
        // checked only after it.
        AppDriver.waitUntil("invited", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return invite.isFinishing();
            }
        });
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
        assertEquals("member", servers.xmpp.getMucService().getRoom(dev).getAffiliation("carol@" + domain));
    }

    @Test
    public void aFriendUntickedOnTheContactsTabIsUntickedOnTheOrganisationTab() throws Exception {
        // Places Bob Li under a unit on the organisation tab with the same JID as his friend
        // entry, so both tabs show one person.
        servers.app.addUnit("1", "0", "Head office");
        servers.app.addMember("11", "1", "Bob Li", "bob@" + domain);
        MainTab main = loginWithFriends("groupCreateManage");
        RoomListActivity rooms = Rooms.openRoomList(main);
        rooms.findViewById(R.id.ibtn_create_room).performClick();
        CreateRoomActivity create = AppDriver.waitForActivity(rooms, CreateRoomActivity.class);
        ListView list = awaitContacts(create);
        ContactScreens.tap(list, ContactScreens.find(list, "Bob Li"));
        create.findViewById(R.id.tv_org).performClick();
        // Switching to the organisation tab must keep the pick made on the contacts tab.
        assertTrue(orgTicked(list, ContactScreens.awaitRow(list, "Bob Li")));

        create.findViewById(R.id.tv_friend).performClick();
        ContactScreens.tap(list, ContactScreens.find(list, "Bob Li"));
        // Unticking Bob leaves no pick, so the label loses its count and reads 确定.
        assertEquals("确定", ((TextView) create.findViewById(R.id.tv_save)).getText().toString());
        create.findViewById(R.id.tv_org).performClick();
        // The untick must carry over to the organisation tab in the same way.
        assertFalse(orgTicked(list, ContactScreens.find(list, "Bob Li")));
    }

    @Test
    public void theSlidingMenusNewGroupCreatesTheRoomOffTheScreensThread() throws Exception {
        MainTab main = loginWithFriends("groupCreateManage");
        // Reuses SessionExitTest's sliding-menu helper to reach the groups screen.
        SessionExitTest.tapSlidingMenu(main, R.id.sliding_contact_uc);
        ContactUC groups = AppDriver.waitForActivity(main, ContactUC.class);
        groups.findViewById(R.id.btn_adducgroup).performClick();
        final UCGroupNew create = AppDriver.waitForActivity(main, UCGroupNew.class);
        ((EditText) create.findViewById(R.id.et_group_name)).setText("ProjectY");
        // Kept to tell the new progress dialog apart from any dialog shown earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        create.findViewById(R.id.btn_save).performClick();
        // the click returns at once: a progress dialog shows while the room is made
        Dialog progress = ShadowDialog.getLatestDialog();
        // Checked right after the click returns: a new dialog that is showing and a screen not yet
        // finishing show that the room is made off the main thread.
        assertTrue(progress != before && progress.isShowing());
        assertFalse(create.isFinishing());
        AppDriver.waitUntil("room created", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return create.isFinishing() && Rooms.serverRoom(servers, "ProjectY") != null;
            }
        });
        // Once the room exists and the screen finishes, the progress dialog must be closed.
        assertFalse(progress.isShowing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("owner", Rooms.serverRoom(servers, "ProjectY").getAffiliation("alice@" + domain));
    }

    private static boolean orgTicked(ListView list, int position) {
        // Reads the organisation checkbox from a view the adapter builds for that row.
        return ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.cb_organize)).isChecked();
    }

    /** The contacts of the member picker, once its progress dialog is gone. */
    private static ListView awaitContacts(CreateRoomActivity picker) {
        // Whatever dialog is latest when this is called is watched until it hides; only then are
        // the picker's contacts returned.
        final Dialog loading = ShadowDialog.getLatestDialog();
        AppDriver.waitUntil("contacts loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loading.isShowing();
            }
        });
        return (ListView) picker.findViewById(R.id.lv_listview);
    }

    /** Alice, with these rights, logs in; Bob Li and Carol Wu are her friends. */
    private MainTab loginWithFriends(String... rights) {
        // The given rights go to alice's account as passed, possibly none.
        servers.addAccount("alice", "secret", rights);
        servers.addAccount("bob", "secret");
        servers.addAccount("carol", "secret");
        // Bob and Carol are added as alice's app contacts and subscribed to her on the XMPP stub,
        // so the picker lists them as friends.
        servers.app.addContact("alice", null, "Bob Li", "bob@" + domain);
        servers.app.addContact("alice", null, "Carol Wu", "carol@" + domain);
        servers.xmpp.subscribe("alice", "bob", true);
        servers.xmpp.subscribe("alice", "carol", true);
        return AppDriver.login(servers, "alice", "secret");
    }
}
