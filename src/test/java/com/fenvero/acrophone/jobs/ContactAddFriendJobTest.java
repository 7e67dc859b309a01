/*
 * Drives the add-friend dialog against stub servers that are started fresh before each test and
 * stopped after it. The setup gives alice and dave accounts, adds a second server domain and logs
 * dave in as a peer. Alice then adds dave by number on the first domain, on the second domain, and
 * with an empty number. Each attempt goes through addFriend, which fills the dialog and presses
 * OK, and then awaitToast, which polls until the latest toast shows the expected text. The final
 * count checks that only the first attempt stored a contact on the server.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.testing.Peer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServers;
import stubserver.xmpp.app.AppData;

/** Adding a friend by number and domain from the options popup. */
@RunWith(RobolectricTestRunner.class)
public class ContactAddFriendJobTest {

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
    public void friendIsAddedByNumberAndDomain() throws Exception {
        servers.addAccount("alice", "secret");
        servers.addAccount("dave", "secret");
        servers.app.setDomainName("Headquarters");
        servers.app.addServerDomain("branch.local", "Branch");
        Peer.login(servers, "dave", "secret", "android");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        ContactScreens.openContactsTab(main);

        // Position 0 of the domain spinner is expected to resolve to acro.local, which the jid
        // assertion below confirms.
        addFriend(main, "dave", 0);
        awaitToast("好友请求已发送");
        // Taking get(0) relies on dave being alice's first and only contact at this point.
        AppData.Contact dave = servers.app.getContacts("alice").get(0);
        assertEquals("dave@acro.local", dave.getJid());
        ListView list = ContactScreens.contactList(main);
        ContactScreens.awaitRow(list, "dave");

        // the same number on another domain has no such user
        addFriend(main, "dave", 1);
        // No contact is added here; the count at the end of the test still expects one.
        awaitToast("用户不存在");

        // no number
        addFriend(main, "", 0);
        awaitToast("号码或域不能为空");
        assertEquals(1, servers.app.getContacts("alice").size());
    }

    private static void addFriend(MainTab main, String number, int domain) {
        ContactScreens.mainOption(main, R.id.ll_add_friend);
        android.support.v7.app.AlertDialog dialog = ContactScreens.dialog();
        ((EditText) dialog.findViewById(R.id.et_uc)).setText(number);
        Spinner domains = (Spinner) dialog.findViewById(R.id.choose_domain);
        domains.setSelection(domain);
        // The short settle lets the spinner selection take effect before the positive button reads
        // it.
        AppDriver.settle(200);
        // Clearing recorded toasts here means a toast left over from an earlier attempt cannot
        // satisfy the following awaitToast.
        ShadowToast.reset();
        ContactScreens.press(DialogInterface.BUTTON_POSITIVE);
    }

    private static void awaitToast(final String text) {
        AppDriver.waitUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This compares the toast text exactly, so any extra characters in the toast make
                // the wait fail.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
