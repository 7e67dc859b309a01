/*
 * Runs the app under Robolectric against stub chat, app and file servers to check two things: a
 * message in a chat can be forwarded to a recent chat, a contact and a room, and text or a picture
 * shared from another app through ACTION_SEND reaches the chosen chat. setUp starts the servers
 * and logs in bob and carol as peers, who both send to the app's user and await what it forwards.
 * Each test adds and logs in its own app user through AppDriver. The private helpers pick an item
 * of the last list dialog, find a list row by the text in one of its views, and walk the forward
 * screen to a recent chat and confirm it.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.bw.acrophone.Engine;
import com.bw.acrophone.MainTab;
import com.bw.acrophone.Screens.SelectContactListActivity;
import com.bw.asmack.UC.LocationOutLineMsgProvider;
import com.bw.asmack.UC.OutLineLocationMsg;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.SingleChatActivity;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ChatPeer;
import com.fenvero.acrophone.testing.ChatScreens;
import com.fenvero.acrophone.testing.Peer;
import com.fenvero.acrophone.ui.message.ForwardActivity;
import com.fenvero.acrophone.ui.message.SelectRoomListActivity;
import com.fenvero.acrophone.ui.message.ShareActivity;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Observable;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/** Forwarding a message and sharing from another app. Each test logs in its own user. */
@RunWith(RobolectricTestRunner.class)
public class MessageForwardTest {

    private StubServers servers;
    /**
     * Peer sessions outside the app, used both to send to the app's user and to await the messages
     * it forwards.
     */
    private ChatPeer bob;
    private ChatPeer carol;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        // Accounts must exist on the stub server before ChatPeer.login can use them.
        servers.addAccount("bob", "secret");
        servers.addAccount("carol", "secret");
        bob = ChatPeer.login(servers, "bob", "secret");
        carol = ChatPeer.login(servers, "carol", "secret");
    }

    @After
    public void tearDown() {
        // The peers are closed before servers.stop(), while their server is still running.
        bob.close();
        carol.close();
        servers.stop();
    }

    @Test
    public void textIsForwardedToAnotherChat() {
        servers.addAccount("amy", "secret");
        MainTab main = AppDriver.login(servers, "amy", "secret");
        // carol's message gives amy a recent chat with carol, which forwardToChat later finds by
        // name in the forward screen's list.
        carol.send("amy@acro.local", "hi amy");
        bob.send("amy@acro.local", "meeting at ten");
        SingleChatActivity chat = ChatScreens.open(main, "bob").get();
        // The long press needs bob's message row to be present, so the test waits for one row
        // first.
        ChatScreens.awaitRows(chat, 1);

        // Long pressing the message content opens the message menu that forwardToChat picks its
        // item from.
        ChatScreens.row(chat, 0).findViewById(R.id.tv_message_content).performLongClick();
        ForwardActivity forward = forwardToChat(chat, "carol");

        Message got = carol.awaitMessage("meeting at ten");
        assertEquals("amy@acro.local", got.getFrom().split("/")[0]);
        // Gives the app time to show its toast and finish the forward screen before both are
        // checked.
        AppDriver.settle(300);
        assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
        assertTrue(forward.isFinishing());

        // back in the chat with bob, a new message still goes to bob
        ChatScreens.send(chat, "see you");
        // After forwarding, the chat screen must still address bob and not the forward target.
        bob.awaitMessage("see you");
    }

    @Test
    public void placeFromAPeerIsForwardedToAnotherContact() throws Exception {
        servers.addAccount("ari", "secret");
        MainTab main = AppDriver.login(servers, "ari", "secret");
        // As in the text test, this gives ari a recent chat with carol to forward to.
        carol.send("ari@acro.local", "hi ari");
        // bob's phone has put a map picture on the file server and sends the place
        File map = new File(servers.ftp.getRoot(), "offlineMessage/ari@acro.local/map.png");
        map.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(map);
        // A 40 by 30 PNG gives the map real image bytes to decode.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // A location message to ari, with body "[位置]", coordinates, place name, address and the
        // map's relative file URL.
        OutLineLocationMsg place = new OutLineLocationMsg("ari@acro.local", Message.Type.chat);
        place.setBody("[位置]");
        place.setmLatitude("26.6");
        place.setmLongtitude("106.7");
        place.setmLocation("贵阳北站");
        place.setmAddress("贵阳市观山湖区");
        place.setmFileUrl("offlineMessage/ari@acro.local/map.png");
        bob.send(place);
        SingleChatActivity chat = ChatScreens.open(main, "bob").get();
        ChatScreens.awaitRows(chat, 1);
        final View row = ChatScreens.row(chat, 0);
        // The map image is loaded asynchronously, so the long press waits until iv_location
        // becomes visible.
        AppDriver.waitUntil("the map shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row.findViewById(R.id.iv_location).getVisibility() == View.VISIBLE;
            }
        });

        row.findViewById(R.id.iv_picture).performLongClick();
        forwardToChat(chat, "carol");
        // The forwarded place is awaited by its extension namespace and read back through its
        // LocationInfo extension.
        LocationOutLineMsgProvider got = (LocationOutLineMsgProvider) carol.awaitMessage("acroUC:group:location")
                .getExtension("LocationInfo", "acroUC:group:location");
        assertEquals("贵阳北站", got.getLocation());
        // The file URL in the forwarded place must name a non-empty file under the FTP root.
        assertTrue(new File(servers.ftp.getRoot(), got.getFileUrl()).length() > 0);
    }

    @Test
    public void multipleSelectionForwardsToAContactAndARoom() throws Exception {
        servers.addAccount("ann", "secret");
        // A unit with carol as member makes her listed as "Carol Chen" in the contact picker.
        servers.app.addUnit("1", "0", "Head office");
        servers.app.addMember("11", "1", "Carol Chen", "carol@acro.local");
        String room = servers.app.createGroup("team", "Team", "ann", "bob");
        MainTab main = AppDriver.login(servers, "ann", "secret");
        // bob joins the room through a second login with resource "room", apart from the ChatPeer
        // session, so roomGot can poll the room's messages.
        MultiUserChat team = new MultiUserChat(Peer.login(servers, "bob", "secret", "room"), room);
        team.join("bob");
        bob.send("ann@acro.local", "meeting at ten");
        SingleChatActivity chat = ChatScreens.open(main, "bob").get();
        ChatScreens.awaitRows(chat, 1);
        ChatScreens.row(chat, 0).findViewById(R.id.tv_message_content).performLongClick();
        // Same menu item as forwardToChat, but this test goes on to the multiple selection instead
        // of a recent chat.
        chooseItem(1);
        ForwardActivity forward = (ForwardActivity) AppDriver.next(chat);

        // After this tap, select_all on the forward screen later shows the target count ("发送(2)")
        // and sends.
        forward.findViewById(R.id.select_all).performClick();
        Observable contactList = Engine.getInstance().getContactService().getObservableContacts();
        // The observer count is taken before the contact list opens, so it can be compared after
        // that screen is destroyed.
        int observers = contactList.countObservers();
        forward.findViewById(R.id.tv_select_contacts).performClick();
        final SelectContactListActivity contacts = (SelectContactListActivity) AppDriver.next(forward);
        final ListView people = (ListView) contacts.findViewById(R.id.lv_listview);
        // The contact list fills asynchronously, so the test waits for at least one row.
        AppDriver.waitUntil("contacts listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return people.getCount() > 0;
            }
        });
        int position = position(people, R.id.tv_user_name, "Carol Chen");
        assertEquals("确定", ChatScreens.text(contacts.getWindow().getDecorView(), R.id.select_all));
        people.performItemClick(people.getAdapter().getView(position, null, people), position, position);
        // The button label gains the number of picked contacts: "确定" with none, "确定(1)" after one
        // tap.
        assertEquals("确定(1)", ChatScreens.text(contacts.getWindow().getDecorView(), R.id.select_all));
        contacts.findViewById(R.id.select_all).performClick();
        // Drives the contact list through pause, stop and destroy, as when it closes.
        AppDriver.controller(contacts).pause().stop().destroy();
        // the closed contact list no longer observes the contacts
        assertEquals(observers, contactList.countObservers());

        forward.findViewById(R.id.tv_select_room).performClick();
        SelectRoomListActivity rooms = (SelectRoomListActivity) AppDriver.next(forward);
        final ListView roomList = (ListView) rooms.findViewById(R.id.lv_room_list);
        // The room list also loads asynchronously before "Team" can be found.
        AppDriver.waitUntil("rooms listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return roomList.getCount() > 0;
            }
        });
        position = position(roomList, R.id.tv_room_name, "Team");
        roomList.performItemClick(roomList.getAdapter().getView(position, null, roomList), position, position);
        rooms.findViewById(R.id.select_all).performClick();

        // One contact plus one room gives the count 2 in the send label.
        assertEquals("发送(2)", ChatScreens.text(forward.getWindow().getDecorView(), R.id.select_all));
        forward.findViewById(R.id.select_all).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        carol.awaitMessage("meeting at ten");
        // roomGot polls bob's room session until the forwarded text arrives there.
        AppDriver.waitUntil("the room message", roomGot(team, "meeting at ten"));
    }

    @Test
    public void textSharedFromAnotherAppIsSent() {
        servers.addAccount("ada", "secret");
        MainTab main = AppDriver.login(servers, "ada", "secret");
        // bob's message and the opened chat make bob a recent chat in the share screen's list.
        bob.send("ada@acro.local", "send me the link");
        ChatScreens.open(main, "bob");

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "http://example.org/plan");
        // The component is set explicitly, so the intent opens ShareActivity directly.
        send.setClass(main, ShareActivity.class);
        final Activity share = AppDriver.open(send);
        ListView chats = (ListView) share.findViewById(R.id.lv_recently_chat);
        int position = position(chats, R.id.name_value, "bob");
        chats.performItemClick(chats.getAdapter().getView(position, null, chats), position, position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        bob.awaitMessage("http://example.org/plan");
        // The share screen finishes after sending, which may happen after bob already got the
        // text.
        AppDriver.waitUntil("back in the app", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return share.isFinishing();
            }
        });
        // The last step of a share must start MainTab, bringing the user back into the app.
        assertEquals(MainTab.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aShareTargetCancelledInTheDialogIsNotSentTo() {
        servers.addAccount("ann", "secret");
        MainTab main = AppDriver.login(servers, "ann", "secret");
        bob.send("ann@acro.local", "from bob");
        carol.send("ann@acro.local", "from carol");
        // Messages from both peers give both a row in the share screen's recent chats.
        ChatScreens.open(main, "carol");

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "only for carol");
        send.setClass(main, ShareActivity.class);
        Activity share = AppDriver.open(send);
        ListView chats = (ListView) share.findViewById(R.id.lv_recently_chat);
        int position = position(chats, R.id.name_value, "bob");
        chats.performItemClick(chats.getAdapter().getView(position, null, chats), position, position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.settle(100);
        position = position(chats, R.id.name_value, "carol");
        chats.performItemClick(chats.getAdapter().getView(position, null, chats), position, position);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();

        // The newest dialog must name carol in tv_forward_name, so it belongs to the second tap
        // and not the cancelled one.
        assertEquals("carol", ((android.widget.TextView) confirm.findViewById(R.id.tv_forward_name)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        carol.awaitMessage("only for carol");
    }

    @Test
    public void pictureSharedFromAnotherAppGoesToTheChosenContacts() throws Exception {
        servers.addAccount("abe", "secret");
        // carol is abe's only added contact, so the test takes row 0 of the picker to be her.
        servers.app.addContact("abe", null, "Carol Chen", "carol@acro.local");
        MainTab main = AppDriver.login(servers, "abe", "secret");
        // The picture lives in a temp folder outside the app and is shared as a file Uri through
        // EXTRA_STREAM.
        File picture = new File(Files.createTempDirectory("gallery").toFile(), "view.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        send.setClass(main, ShareActivity.class);
        Activity share = AppDriver.open(send);
        share.findViewById(R.id.tv_select_contact).performClick();
        final Activity select = AppDriver.next(share);
        final ListView contacts = (ListView) select.findViewById(R.id.lv_listview);
        AppDriver.waitUntil("contacts listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return contacts.getCount() > 0;
            }
        });
        contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
        select.findViewById(R.id.ibtn_ok).performClick();
        ShadowActivity.IntentForResult request = shadowOf(share).getNextStartedActivityForResult();
        // Robolectric does not pass results between activities by itself, so the picker's result
        // code and intent are handed back to the share screen against the request it started.
        shadowOf(share).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String xml = carol.awaitMessage("ImgInfo").toXML();
        // 9 is the length of "<FileURL>", so e.g. "<FileURL>a/b.jpg</FileURL>" yields "a/b.jpg".
        String url = xml.substring(xml.indexOf("<FileURL>") + 9, xml.indexOf("</FileURL>"));
        assertTrue(new File(servers.ftp.getRoot(), url).isFile());
        // the picture is copied for the sending (un_: uncompressed) before it is compressed and uploaded
        File copy = new File(Util.PICPATH, "un_" + url.substring(url.lastIndexOf('/') + 1));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(copy.toPath()));
    }

    /** True once the room (joined by a peer) shows a message with the text from the app's user. */
    private static Callable<Boolean> roomGot(final MultiUserChat room, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // pollMessage returns null when nothing is waiting, and each call consumes one
                // message. A non-matching message is dropped, and waitUntil keeps calling.
                Message message = room.pollMessage();
                return message != null && text.equals(message.getBody());
            }
        };
    }

    /** Forward, from the message menu shown last, to the recent chat with this person, confirmed. */
    private static ForwardActivity forwardToChat(SingleChatActivity chat, String person) {
        // Item 1 of the message menu opens the forward screen; the menu must already be showing.
        chooseItem(1);
        ForwardActivity forward = (ForwardActivity) AppDriver.next(chat);
        ListView chats = (ListView) forward.findViewById(R.id.lv_message_forward);
        int position = position(chats, R.id.tv_person_name, person);
        chats.performItemClick(chats.getAdapter().getView(position, null, chats), position, position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returned so callers can check the forward screen finishes.
        return forward;
    }

    /** Picks an item of the list dialog shown last. */
    private static void chooseItem(int item) {
        // The message menu is a support-library AlertDialog, unlike the framework AlertDialogs
        // cast for confirmations elsewhere.
        ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
    }

    /** The position of the row whose view with this id shows the text. */
    private static int position(ListView list, int id, String text) {
        // Each row is built fresh from the adapter with no recycled view, so rows off screen are
        // checked too; the first match wins.
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(ChatScreens.text(list.getAdapter().getView(i, null, list), id))) {
                return i;
            }
        }
        // Fails the test with the row count when no row shows the text.
        throw new AssertionError(text + " not listed: " + list.getCount() + " rows");
    }
}
