/*
 * Exercises location messages in both directions between the app's user and a peer client logged
 * in over XMPP. Setup fixes the phone's reported position through system properties, and teardown
 * clears them again. In the first half the peer sends a place whose map picture is already on the
 * file server; the test checks the chat row and the extras of the map screen it opens. In the
 * second half the app picks its current place from the chat's more panel, and the picker's result
 * is handed back to the chat by hand. The message the peer receives and the uploaded map are then
 * checked.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.bw.asmack.UC.LocationOutLineMsgProvider;
import com.bw.asmack.UC.OutLineLocationMsg;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.SingleChatActivity;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ChatPeer;
import com.fenvero.acrophone.testing.ChatScreens;
import com.fenvero.acrophone.ui.LocContentActivity;
import com.fenvero.acrophone.ui.LocationActivity;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/** Location messages between alice (the app) and bob. */
@RunWith(RobolectricTestRunner.class)
public class ChatLocationJobTest {

    /**
     * Started in each setUp and stopped in tearDown, after the peer has been closed.
     */
    private StubServers servers;
    /**
     * A client outside the app that sends places to the app's user and receives what the app
     * sends.
     */
    private ChatPeer bob;
    private MainTab main;
    /**
     * Full XMPP address of the app's user. It is the recipient of the peer's message and part of
     * the file server path of the map.
     */
    private String alice;

    @Before
    public void setUp() throws Exception {
        // where the phone is, as its location service reports it
        System.setProperty("baidu.location.lat", "26.5783");
        System.setProperty("baidu.location.lng", "106.7135");
        System.setProperty("baidu.location.city", "贵阳市");
        System.setProperty("baidu.location.district", "南明区");
        System.setProperty("baidu.location.addr", "贵州省贵阳市南明区中华南路1号");
        // The position properties are set before the servers start and the app logs in, so they
        // are in place before any screen asks for a location.
        servers = StubServers.start();
        alice = "alice@" + servers.xmpp.getDomain();
        servers.addAccount("alice", "secret");
        servers.addAccount("bob", "secret");
        main = AppDriver.login(servers, "alice", "secret");
        bob = ChatPeer.login(servers, "bob", "secret");
    }

    @After
    public void tearDown() {
        // The peer closes first, so its connection ends while the server it talks to is still
        // running.
        bob.close();
        servers.stop();
        // Every property set in setUp is cleared, so the fixed position does not carry over to
        // other tests in the same JVM.
        for (String key : new String[] {"lat", "lng", "city", "district", "addr"}) {
            System.clearProperty("baidu.location." + key);
        }
    }

    @Test
    public void locationIsShownPickedAndSent() throws Exception {
        // bob's phone has put a map picture on the file server and sends the place
        File map = new File(servers.ftp.getRoot(), "offlineMessage/" + alice + "/map.png");
        // The map file only needs to exist, even empty, at the path the message's file URL names
        // under the FTP root.
        map.getParentFile().mkdirs();
        map.createNewFile();
        OutLineLocationMsg place = new OutLineLocationMsg(alice, Message.Type.chat);
        place.setBody("[位置]");
        place.setmLatitude("26.6");
        place.setmLongtitude("106.7");
        place.setmLocation("贵阳北站");
        place.setmAddress("贵阳市观山湖区");
        place.setmFilePath("/sdcard/map.png");
        place.setmFileUrl("offlineMessage/" + alice + "/map.png");
        // The place is sent before the chat is opened, so the chat must load it from what was
        // received while it was closed.
        bob.send(place);

        ActivityController<SingleChatActivity> chat = ChatScreens.open(main, "bob");
        ChatScreens.awaitRows(chat.get(), 1);
        View row = ChatScreens.row(chat.get(), 0);
        assertEquals("贵阳北站", ChatScreens.text(row, R.id.tv_location_name));
        assertEquals("贵阳市观山湖区", ChatScreens.text(row, R.id.tv_location_address));
        // a tap shows the place on the map
        row.findViewById(R.id.iv_picture).performClick();
        Intent show = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(LocContentActivity.class.getName(), show.getComponent().getClassName());
        // The tap only records a started intent. Opening it through the driver is what actually
        // creates the map screen whose name view is read.
        Activity shown = AppDriver.open(show);
        assertEquals("贵阳北站", ((TextView) shown.findViewById(R.id.loc_name_tv)).getText().toString());
        // The coordinates travel as the same strings the peer set, not as parsed numbers.
        assertEquals("26.6", show.getStringExtra("latitude"));
        assertEquals("106.7", show.getStringExtra("longitude"));

        // alice sends where she is: the place entry of the "more" panel, then send on the map
        chat.get().findViewById(R.id.btn_chat_add).performClick();
        AppDriver.settle(300);
        // The more panel's pager holds a grid of functions as its first child. Position 2 is the
        // place entry, which is confirmed by its label before its icon is clicked.
        GridView functions = (GridView) ((ViewGroup) chat.get().findViewById(R.id.pager_add)).getChildAt(0);
        View placeItem = functions.getAdapter().getView(2, null, functions);
        assertEquals(chat.get().getString(R.string.loc_content_title), ChatScreens.text(placeItem, R.id.tv_add_func));
        placeItem.findViewById(R.id.iv_add_func).performClick();
        Intent pick = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), pick.getComponent().getClassName());
        final Activity picker = AppDriver.open(pick);
        // The send button's enabled state is polled as the sign that the address has been shown;
        // the address text is checked next.
        AppDriver.waitUntil("the address shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picker.findViewById(R.id.btn_header_send).isEnabled();
            }
        });
        assertEquals("贵州省贵阳市南明区中华南路1号",
                ((TextView) picker.findViewById(R.id.loc_address_tv)).getText().toString());
        picker.findViewById(R.id.btn_header_send).performClick();
        // Send finishes the picker. Once it is finishing, its result code and intent are delivered
        // to the chat by hand through receiveResult.
        AppDriver.waitUntil("the place picked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picker.isFinishing();
            }
        });
        shadowOf(chat.get()).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Message got = bob.awaitMessage("acroUC:group:location");
        LocationOutLineMsgProvider info = (LocationOutLineMsgProvider) got.getExtension("LocationInfo",
                "acroUC:group:location");
        // Coordinates arrive as strings, so they are parsed and compared within 1e-9 to the values
        // set as properties in setUp.
        assertEquals(26.5783, Double.parseDouble(info.getLatitude()), 1e-9);
        assertEquals(106.7135, Double.parseDouble(info.getLongitude()), 1e-9);
        // The place name sent is the city and district from setUp joined with no separator.
        assertEquals("贵阳市南明区", info.getLocation());
        assertEquals("贵州省贵阳市南明区中华南路1号", info.getAddress());
        // The map picture sent with the place must have been uploaded, with content, to the path
        // the message names.
        assertTrue(new File(servers.ftp.getRoot(), info.getFileUrl()).length() > 0);
        // The place sent appears as a second row, below the place received.
        ChatScreens.awaitRows(chat.get(), 2);
        assertEquals("贵阳市南明区", ChatScreens.text(ChatScreens.row(chat.get(), 1), R.id.tv_location_name));
    }
}
