/*
 * Exercises a chat room's detail screen and member list against the XMPP and app stubs, once as
 * the owner and once as a plain member. Each test creates accounts and rooms on the stubs, logs
 * alice in, opens the room list, the room and its details, then acts through the UI and checks
 * both the screen and the room state held by the stub's MUC service. The account named first in
 * createGroup becomes the creator, which the details show as 创建者 and which decides whether the
 * admin controls are offered. row and awaitToast are shared helpers for finding a member's row and
 * for waiting on results that arrive later.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.bw.asmack.im.ui.UCChatDetail;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.testing.Rooms;
import com.fenvero.acrophone.ui.room.RoomListActivity;
import com.fenvero.acrophone.ui.room.RoomMemberListActivity;
import com.fenvero.acrophone.xmpp.XmppEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServers;

/** A room's details and its administration. */
@RunWith(RobolectricTestRunner.class)
public class RoomAdminTest {

    /**
     * Fresh servers for each test, so every test can reuse the same account names.
     */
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
    public void ownerRenamesSetsTheSubjectAndBlocksMessages() throws Exception {
        servers.addAccount("alice", "secret");
        servers.addAccount("bob", "secret");
        // alice is named first and so creates the room; dev is the room id used to look it up on
        // the XMPP stub.
        final String dev = servers.app.createGroup("dev", "Dev team", "alice", "bob");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        RoomListActivity rooms = Rooms.openRoomList(main);
        UCChatDetail details = Rooms.openDetails(Rooms.openRoom(rooms, "Dev team"));
        // The details fill in from the server after the screen opens, so the test waits for the
        // creator line before it acts.
        Rooms.awaitText((TextView) details.findViewById(R.id.uc_room_creater), "创建者：alice");

        details.findViewById(R.id.iv_edit_name).performClick();
        ContactScreens.dialogField().setText("Dev squad");
        ContactScreens.press(DialogInterface.BUTTON_POSITIVE);
        Rooms.awaitText((TextView) details.findViewById(R.id.uc_room_name), "Dev squad");
        // Checks that the new name reached the server, not only the label.
        assertEquals("Dev squad", servers.xmpp.getMucService().getRoom(dev).getName());

        details.findViewById(R.id.rl_uc_room_announce).performClick();
        // Builds a string of 51 x characters, one more than the 50 the toast names as the limit.
        ContactScreens.dialogField().setText(new String(new char[51]).replace('\0', 'x'));
        ContactScreens.dialog().findViewById(R.id.update_sub_btn).performClick();
        assertEquals("群主题最多支持50个字", ShadowToast.getTextOfLatestToast());
        // The over-long subject is refused before anything is sent, so the room still has no
        // subject.
        assertNull(servers.xmpp.getMucService().getRoom(dev).getSubject());
        ContactScreens.dialogField().setText("Ship v2");
        ContactScreens.dialog().findViewById(R.id.update_sub_btn).performClick();
        // The subject is asserted on the server at once and on the screen by waiting; the dialog
        // stays open after the update and is closed with its negative button.
        assertEquals("Ship v2", servers.xmpp.getMucService().getRoom(dev).getSubject());
        Rooms.awaitText((TextView) details.findViewById(R.id.uc_room_announcement_content), "Ship v2");
        ContactScreens.press(DialogInterface.BUTTON_NEGATIVE);

        details.findViewById(R.id.rl_uc_message_setting).performClick();
        // The message setting opens a popup window rather than a dialog; its second button blocks
        // all room messages, which the app stub records as refuse.
        shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.bottom_dialog_btn2).performClick();
        Rooms.awaitText((TextView) details.findViewById(R.id.uc_msg_set_now), "阻止一切群消息");
        assertEquals("refuse", servers.app.getGroupMsgStyle("alice", dev));
    }

    @Test
    public void ownerMakesAnAdminAndKicksAMember() throws Exception {
        servers.addAccount("alice", "secret");
        servers.addAccount("bob", "secret");
        servers.addAccount("carol", "secret");
        String domain = servers.xmpp.getDomain();
        // Three members, so that one can be raised to admin and another kicked.
        String dev = servers.app.createGroup("dev", "Dev team", "alice", "bob", "carol");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        UCChatDetail details = Rooms.openDetails(Rooms.openRoom(Rooms.openRoomList(main), "Dev team"));
        details.findViewById(R.id.rl_uc_room_member).performClick();
        RoomMemberListActivity members = AppDriver.waitForActivity(details, RoomMemberListActivity.class);
        final ListView list = (ListView) members.findViewById(R.id.lv_listview);
        // The member list loads asynchronously; three rows means alice, bob and carol are all
        // shown.
        AppDriver.waitUntil("three members", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        // The owner cannot act on herself.
        assertEquals(View.GONE, row(list, "alice").findViewById(R.id.tv_set).getVisibility());

        // A row's tv_set opens the action menu for that member, and the item is chosen by its
        // string resource so the test follows the app's own wording.
        row(list, "bob").findViewById(R.id.tv_set).performClick();
        ContactScreens.chooseItem(main.getString(R.string.raise_to_admin));
        awaitToast("提升该用户为管理员成功");
        // Affiliations on the stub are keyed by full JID, built here from the stub's domain.
        assertEquals("admin", servers.xmpp.getMucService().getRoom(dev).getAffiliation("bob@" + domain));
        assertEquals("管理员", ((TextView) row(list, "bob").findViewById(R.id.tv_uc_person_status)).getText().toString());

        row(list, "carol").findViewById(R.id.tv_set).performClick();
        ContactScreens.chooseItem(main.getString(R.string.kick_member));
        awaitToast("踢出该用户成功");
        assertEquals("none", servers.xmpp.getMucService().getRoom(dev).getAffiliation("carol@" + domain));
        // A kicked member's row disappears, so row returns null for carol.
        assertNull(row(list, "carol"));
    }

    @Test
    public void memberQuitsOneRoomAndOwnerDissolvesAnother() throws Exception {
        servers.addAccount("alice", "secret");
        servers.addAccount("bob", "secret");
        String domain = servers.xmpp.getDomain();
        // bob is named first in dev, so alice is only a member there, while she creates ops.
        String dev = servers.app.createGroup("dev", "Dev team", "bob", "alice");
        String ops = servers.app.createGroup("ops", "Ops", "alice", "bob");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        RoomListActivity rooms = Rooms.openRoomList(main);

        UCChatDetail details = Rooms.openDetails(Rooms.openRoom(rooms, "Dev team"));
        final TextView leave = (TextView) details.findViewById(R.id.btn_clear_and_del);
        // The button's text decides its action, so waiting for the leave text shows the details
        // have loaded as a member before the click.
        Rooms.awaitText(leave, main.getString(R.string.delete_and_back));
        leave.performClick();
        // Presses the 确定 button of the confirmation dialog.
        Rooms.press(ShadowDialog.getLatestDialog(), "确定");
        awaitToast("已退出该群");
        // Leaving sets alice's affiliation to none and leaves the room itself in place.
        assertEquals("none", servers.xmpp.getMucService().getRoom(dev).getAffiliation("alice@" + domain));

        details = Rooms.openDetails(Rooms.openRoom(rooms, "Ops"));
        Rooms.awaitText((TextView) details.findViewById(R.id.uc_room_creater), "创建者：alice");
        // For the creator the same button carries the dissolve action.
        assertEquals(main.getString(R.string.kill_chatroom),
                ((TextView) details.findViewById(R.id.btn_clear_and_del)).getText().toString());
        details.findViewById(R.id.btn_clear_and_del).performClick();
        Rooms.press(ShadowDialog.getLatestDialog(), "确定");
        awaitToast("该群已解散");
        // A dissolved room is gone from the stub entirely.
        assertNull(servers.xmpp.getMucService().getRoom(ops));
        // Pausing and resuming the room list makes it list again, and neither room may show: alice
        // left one and dissolved the other.
        AppDriver.controller(rooms).pause().resume();
        assertEquals(0, Rooms.list(rooms).getAdapter().getCount());
    }

    @Test
    public void aMemberCannotAdministrate() throws Exception {
        servers.addAccount("alice", "secret");
        servers.addAccount("bob", "secret");
        servers.addAccount("carol", "secret");
        servers.app.createGroup("dev", "Dev team", "bob", "alice", "carol");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        UCChatDetail details = Rooms.openDetails(Rooms.openRoom(Rooms.openRoomList(main), "Dev team"));
        Rooms.awaitText((TextView) details.findViewById(R.id.uc_room_creater), "创建者：bob");
        // As a plain member alice gets no rename control, and the bottom button only leaves the
        // room.
        assertEquals(View.GONE, details.findViewById(R.id.iv_edit_name).getVisibility());
        assertEquals(main.getString(R.string.delete_and_back),
                ((TextView) details.findViewById(R.id.btn_clear_and_del)).getText().toString());

        details.findViewById(R.id.rl_uc_invitation).performClick();
        // Inviting as a member ends in the failure toast.
        assertEquals(main.getString(R.string.invite_person_failed), ShadowToast.getTextOfLatestToast());

        details.findViewById(R.id.rl_uc_room_announce).performClick();
        // The subject dialog opens read-only: its field and update button are hidden, leaving only
        // cancel.
        assertEquals(View.GONE, ContactScreens.dialog().findViewById(R.id.edit_sub).getVisibility());
        assertEquals(View.GONE, ContactScreens.dialog().findViewById(R.id.update_sub_btn).getVisibility());
        ContactScreens.dialog().findViewById(R.id.canel_sub_btn).performClick();

        // Baseline count taken before the member list opens, to compare against once the list is
        // destroyed.
        int observers = XmppEngine.getInstance().getGroupManager().getObserver().countObservers();
        details.findViewById(R.id.rl_uc_room_member).performClick();
        RoomMemberListActivity members = AppDriver.waitForActivity(details, RoomMemberListActivity.class);
        final ListView list = (ListView) members.findViewById(R.id.lv_listview);
        AppDriver.waitUntil("three members", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        // No row offers actions to a member, not even alice's own.
        for (String name : new String[] {"alice", "bob", "carol"}) {
            assertEquals(View.GONE, row(list, name).findViewById(R.id.tv_set).getVisibility());
        }
        // the closed member list no longer observes the rooms
        AppDriver.controller(members).pause().stop().destroy();
        // Pausing, stopping and destroying the list runs the whole closing lifecycle, after which
        // the count must be back at the baseline.
        assertEquals(observers, XmppEngine.getInstance().getGroupManager().getObserver().countObservers());
    }

    /** The member row showing this name, or null. */
    private static View row(ListView list, String name) {
        // ContactScreens.find gives a negative position when no row shows the name.
        int position = ContactScreens.find(list, name);
        // A fresh view is built from the adapter for that position rather than reading a visible
        // child, so it reflects the adapter's current data even for rows off screen.
        return position < 0 ? null : list.getAdapter().getView(position, null, list);
    }

    private static void awaitToast(final String text) {
        // ShadowToast keeps only the latest toast, so the wait succeeds only if the expected text
        // is the last toast shown.
        AppDriver.waitUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
