/*
 * Drives the app through Robolectric as alice while a scripted peer, bob, sends and receives over
 * stub XMPP and file servers, checking both the screens and the stored messages. Each test starts
 * new servers and logs in both users in setUp, works one chat feature end to end, and stops
 * everything in tearDown. Sending is checked on both sides: bob's awaitMessage returns the packet
 * he got, and the MessageDao rows show the stored send status. Waiting goes through
 * AppDriver.waitUntil with a Callable that is polled until it returns true.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.bw.asmack.UC.MessageCallbackProvider;
import com.bw.asmack.im.comm.model.IMMessage;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.SingleChatActivity;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ChatPeer;
import com.fenvero.acrophone.testing.ChatScreens;
import com.fenvero.acrophone.xmpp.data.MessageDao;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/**
 * One-to-one text chat between alice (the app) and bob. The app keeps its database for the
 * whole class, so each test has its own pair of users.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTextJobTest {

    /**
     * Counts tests across the class and is never reset, so the first test uses alice1 and bob1,
     * the second alice2 and bob2, and no two tests share a chat history in the kept database.
     */
    private static int sPair;

    private StubServers servers;
    private ChatPeer bob;
    private MainTab main;
    private String alice;
    private String bobName;
    private String bobJid;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        // Incremented before any name is built, so every account, JID and login in this setUp uses
        // the same new number.
        sPair++;
        alice = "alice" + sPair + "@" + servers.xmpp.getDomain();
        bobName = "bob" + sPair;
        bobJid = bobName + "@" + servers.xmpp.getDomain();
        servers.addAccount("alice" + sPair, "secret");
        servers.addAccount(bobName, "secret");
        // Alice logs in through the app first; bob is a plain client, so messages he sends from
        // here on reach a logged-in app.
        main = AppDriver.login(servers, "alice" + sPair, "secret");
        bob = ChatPeer.login(servers, bobName, "secret");
    }

    @After
    public void tearDown() {
        bob.close();
        servers.stop();
    }

    @Test
    public void textChatSendsReceivesAndKeepsHistory() {
        // Bob writes first so that alice's message list has a chat row to open.
        bob.send(alice, "hi alice");
        ActivityController<SingleChatActivity> chat = ChatScreens.open(main, bobName);
        // The title shows bob's user name, not his full JID.
        assertEquals(bobName, ((TextView) chat.get().findViewById(R.id.tv_chat_name)).getText().toString());
        ChatScreens.awaitRows(chat.get(), 1);
        assertEquals("hi alice", ChatScreens.text(ChatScreens.row(chat.get(), 0), R.id.tv_message_content));

        ChatScreens.send(chat.get(), "hello bob");
        // Blocks until bob receives a message carrying this text; the packet is returned so its
        // type and properties can be checked.
        Message got = bob.awaitMessage("hello bob");
        assertEquals(Message.Type.chat, got.getType());
        // The app adds its own send-time property to each outgoing chat message.
        assertNotNull(got.getProperty("immessage.time"));
        ChatScreens.awaitRows(chat.get(), 2);
        assertEquals("hello bob", ChatScreens.text(ChatScreens.row(chat.get(), 1), R.id.tv_message_content));
        // The input box is emptied once the text has been sent.
        assertEquals("", ((EditText) chat.get().findViewById(R.id.et_chat_content)).getText().toString());
        // The send is also stored: the database row for this text must reach the "success" status.
        awaitStatus("hello bob", "success");

        // the history is there when the chat is opened again
        ChatScreens.leave(chat);
        chat = ChatScreens.open(main, bobName);
        ChatScreens.awaitRows(chat.get(), 2);
        assertEquals("hi alice", ChatScreens.text(ChatScreens.row(chat.get(), 0), R.id.tv_message_content));
        assertEquals("hello bob", ChatScreens.text(ChatScreens.row(chat.get(), 1), R.id.tv_message_content));
    }

    @Test
    public void draftIsKeptWhenLeavingAndDroppedWhenCleared() {
        bob.send(alice, "hi alice");
        ActivityController<SingleChatActivity> chat = ChatScreens.open(main, bobName);
        ((EditText) chat.get().findViewById(R.id.et_chat_content)).setText("half a thought");
        ChatScreens.leave(chat);
        // The conversation list on the main tab; after leaving, it is expected to hold two rows,
        // and the row at index 1 shows bob's chat with the draft text behind a prefix.
        final ListView list = (ListView) main.findViewById(R.id.lv_message_list);
        AppDriver.waitUntil("the draft in the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view is built straight from the adapter with no recycled view, so it shows
                // the current data even if the list has not been laid out again.
                return list.getCount() == 2 && "[草稿]half a thought".equals(
                        ChatScreens.text(list.getAdapter().getView(1, null, list), R.id.text_value));
            }
        });
        // The draft is kept per peer JID, without the prefix that the list row adds.
        assertEquals("half a thought", MessageDao.getInstance().getDraftContent(bobJid));

        chat = ChatScreens.open(main, bobName);
        EditText input = (EditText) chat.get().findViewById(R.id.et_chat_content);
        assertEquals("half a thought", input.getText().toString());
        // Emptying the box and leaving again must remove the stored draft.
        input.setText("");
        ChatScreens.leave(chat);
        AppDriver.waitUntil("the draft dropped", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either no draft or an empty one counts as dropped.
                return MessageDao.getInstance().getDraftContent(bobJid) == null
                        || MessageDao.getInstance().getDraftContent(bobJid).isEmpty();
            }
        });
    }

    @Test
    public void emoticonIsSentAsItsCodeAndShownAsPicture() {
        bob.send(alice, "hi alice");
        ActivityController<SingleChatActivity> chat = ChatScreens.open(main, bobName);
        chat.get().findViewById(R.id.btn_chat_emo).performClick();
        // Gives the emoticon pager time to build its pages before its first grid is read.
        AppDriver.settle(400);
        ViewGroup pager = (ViewGroup) chat.get().findViewById(R.id.viewPager);
        // Picks the emoticon at position 1 on the first page, which puts its code into the input
        // box.
        click((GridView) pager.getChildAt(0), 1);
        EditText input = (EditText) chat.get().findViewById(R.id.et_chat_content);
        // Typed at index 0, so the word comes before the emoticon code: "look " plus the code is
        // exactly what bob must receive.
        input.getText().insert(0, "look ");
        chat.get().findViewById(R.id.btn_chat_send).performClick();

        Message got = bob.awaitMessage("look /~#>[UC]em001.jpeg<B%~");
        assertEquals("look /~#>[UC]em001.jpeg<B%~", got.getBody());
        ChatScreens.awaitRows(chat.get(), 2);
        TextView shown = (TextView) ChatScreens.row(chat.get(), 1).findViewById(R.id.tv_message_content);
        // On screen the code is not shown as text: the row holds exactly one ImageSpan over its
        // content.
        assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);
    }

    @Test
    public void burnAfterReadingMessagesGoWhenTheChatIsLeft() {
        Message fire = ChatPeer.chat(alice, "read me once");
        // A chat message with this element name and namespace is a burn-after-reading message for
        // the app.
        fire.addExtension(new DefaultPacketExtension("AutoDestroyMsg", "autodestroy.message.uc"));
        // Bob's packet is built by hand so that the extension can be added before it is sent.
        bob.send(fire);
        ActivityController<SingleChatActivity> chat = ChatScreens.open(main, bobName);
        ChatScreens.awaitRows(chat.get(), 1);
        assertEquals("read me once", ChatScreens.text(ChatScreens.row(chat.get(), 0), R.id.tv_message_content));

        // a message sent with "burn after reading" ticked carries the mark
        ((CheckBox) chat.get().findViewById(R.id.cb_fire_after_read)).setChecked(true);
        ChatScreens.send(chat.get(), "mine burns too");
        Message got = bob.awaitMessage("mine burns too");
        // The same element that marked bob's message marks alice's outgoing one.
        assertNotNull(got.getExtension("AutoDestroyMsg", "autodestroy.message.uc"));
        ChatScreens.awaitRows(chat.get(), 2);

        ChatScreens.leave(chat);
        // Leaving the screen removes both burn messages, the received one and the sent one, so
        // bob's history is empty.
        assertTrue(MessageDao.getInstance().getMessages(bobJid, "18").isEmpty());
    }

    @Test
    public void receiptIsAskedForAndGiven() {
        Message asking = ChatPeer.chat(alice, "please confirm");
        // A receipt extension of type "sender" asks the receiver for a read receipt.
        MessageCallbackProvider receipt = new MessageCallbackProvider();
        receipt.setType("sender");
        asking.addExtension(receipt);
        bob.send(asking);
        ActivityController<SingleChatActivity> chat = ChatScreens.open(main, bobName);
        ChatScreens.awaitRows(chat.get(), 1);
        View row = ChatScreens.row(chat.get(), 0);
        // The row shows the label for a message that asks for a receipt.
        assertEquals("需回执", ChatScreens.text(row, R.id.tv_message_callback));

        // Tapping the label sends the receipt: bob gets a reply that quotes the original text.
        row.findViewById(R.id.tv_message_callback).performClick();
        bob.awaitMessage("我已经阅读了【please confirm】信息");
        // The receipt alice sent also becomes a row of the chat, making two.
        ChatScreens.awaitRows(chat.get(), 2);
        // The first row's label now shows that the receipt was given.
        assertEquals("已回执", ChatScreens.text(ChatScreens.row(chat.get(), 0), R.id.tv_message_callback));

        // and a message sent with "receipt" ticked asks bob for one
        ((CheckBox) chat.get().findViewById(R.id.cb_call_back)).setChecked(true);
        ChatScreens.send(chat.get(), "confirm this");
        Message got = bob.awaitMessage("confirm this");
        // The outgoing message carries the receipt extension with the same "sender" type as bob's
        // request.
        assertEquals("sender", ((MessageCallbackProvider) got.getExtension("ReceiptMsg", "receipt.message.uc")).getType());
    }

    @Test
    public void textSentWithoutConnectionIsMarkedFailed() {
        bob.send(alice, "hi alice");
        ActivityController<SingleChatActivity> chat = ChatScreens.open(main, bobName);
        ChatScreens.awaitRows(chat.get(), 1);
        // the server drops alice's connection
        servers.xmpp.getSessions(alice).get(0).close();
        AppDriver.waitUntil("alice offline", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the server no longer counts alice as online, so the next send cannot
                // go out.
                return !servers.xmpp.isOnline(alice);
            }
        });
        ChatScreens.send(chat.get(), "anyone there");
        // With no connection the send ends with the "fail" status in the database.
        awaitStatus("anyone there", "fail");
        ChatScreens.awaitRows(chat.get(), 2);
        // the row is read again from the database when the sending task has ended, after "fail" is stored
        final SingleChatActivity screen = chat.get();
        AppDriver.waitUntil("the resend mark", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Read again on every poll, because the row is rebuilt from the database once the
                // task has stored its status.
                return ChatScreens.row(screen, 1).findViewById(R.id.iv_fail_resend).getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * Polls bob's stored messages until the first row whose content equals content has the given
     * status; it returns false while no such row exists yet, so waitUntil keeps polling. If the
     * text appears twice, only the first match is checked.
     */
    private void awaitStatus(final String content, final String status) {
        AppDriver.waitUntil(content + " " + status, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<IMMessage> rows = MessageDao.getInstance().getMessages(bobJid, "18");
                for (IMMessage row : rows) {
                    if (content.equals(row.getContent())) {
                        return status.equals(row.getSendStatus());
                    }
                }
                return false;
            }
        });
    }

    /**
     * Clicks a grid item as a finger would: builds that item's view from the adapter and passes
     * the position as both the position and the id.
     */
    private static void click(AdapterView<?> grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }
}
