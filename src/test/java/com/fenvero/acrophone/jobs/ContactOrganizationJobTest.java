/*
 * Browses the enterprise organisation tree, built on stub servers from units and their members.
 * The first test opens the top unit, checks the sub-unit's member count and the unit's own member,
 * and steps into the sub-unit. It then changes the server's tree and pulls the change in through
 * the options popup. Finally it opens the list of all public contacts and checks the intent that a
 * member tap starts. The second test fills the top unit with forty members, scrolls down, and logs
 * a peer in whose presence raises the sub-unit's online count, then checks that the first visible
 * position is unchanged after the refresh.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bw.acrophone.MainTab;
import com.bw.acrophone.Screens.ContactOrganization;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.testing.Peer;
import com.fenvero.acrophone.ui.contacts.AllPublicContactsActivity;
import com.fenvero.acrophone.ui.contacts.ContactDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServers;

/** The enterprise organisation tree, updated from the server and on presence changes, and the list of all public contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactOrganizationJobTest {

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
    public void treeIsBrowsedAndUpdatedAndAllContactsListed() {
        servers.addAccount("alice", "secret");
        servers.app.addUnit("10", "0", "Headquarters");
        servers.app.addUnit("11", "10", "Sales");
        // The second argument is the owning unit: Frank belongs to Headquarters (10) and Grace to
        // Sales (11).
        servers.app.addMember("201", "10", "Frank Zhao", "frank@acro.local");
        servers.app.addMember("202", "11", "Grace Sun", "grace@acro.local");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        ContactScreens.openContactsTab(main).findViewById(R.id.btn_contacts_three_orgnization).performClick();
        ContactOrganization tree = AppDriver.waitForActivity(main, ContactOrganization.class);
        final ListView units = (ListView) tree.findViewById(R.id.contact_organization_list);

        // the top unit: its sub-unit with the member count, and its own member
        ContactScreens.awaitRow(units, "Frank Zhao");
        // The count reads online over total; Sales has one member and none of them is online, so
        // it shows "0/1".
        assertTrue(ContactScreens.row(units, ContactScreens.find(units, "Sales")).contains("0/1"));
        assertEquals("Headquarters", ((android.widget.TextView) tree.findViewById(R.id.tv_title)).getText().toString());

        // into the sub-unit
        ContactScreens.tap(units, ContactScreens.find(units, "Sales"));
        ContactScreens.awaitRow(units, "Grace Sun");
        // A result of -1 means the name is not listed; inside Sales only Sales members are shown.
        assertEquals(-1, ContactScreens.find(units, "Frank Zhao"));

        // the server's tree changes; the update from the options menu brings it in
        servers.app.addMember("203", "10", "Henry Qian", "henry@acro.local");
        servers.app.removeMember("202");
        tree.findViewById(R.id.btn_option).performClick();
        ContactScreens.choosePopup(tree.getString(R.string.contact_org_menu_update));
        AppDriver.waitUntil("updated", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "更新完成".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The refreshed list shows the top unit's members again, now including Henry.
        ContactScreens.awaitRow(units, "Henry Qian");
        assertTrue(ContactScreens.find(units, "Frank Zhao") >= 0);

        // all public contacts; a tap opens the member's details
        tree.findViewById(R.id.tv_all).performClick();
        AllPublicContactsActivity all = AppDriver.waitForActivity(tree, AllPublicContactsActivity.class);
        ListView contacts = (ListView) all.findViewById(R.id.lv_listview);
        ContactScreens.awaitRow(contacts, "Henry Qian");
        // Grace's removal from the server also removes her from the list of all public contacts.
        assertEquals(-1, ContactScreens.find(contacts, "Grace Sun"));
        ContactScreens.tap(contacts, ContactScreens.awaitRow(contacts, "Frank Zhao"));
        Intent detail = shadowOf(all).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The member id and the unit flag are the extras the detail screen receives for an
        // enterprise member.
        assertEquals("201", detail.getStringExtra("com.fenvero.acrophone.contact.member_id"));
        assertTrue(detail.getBooleanExtra("com.fenvero.acrophone.contact.is_unit", false));
    }

    @Test
    public void aPresenceChangeKeepsTheScrolledPosition() throws Exception {
        servers.addAccount("alice", "secret");
        servers.addAccount("bob", "secret");
        servers.app.addUnit("10", "0", "Headquarters");
        servers.app.addUnit("11", "10", "Sales");
        servers.app.addMember("202", "11", "Bob Li", "bob@acro.local");
        // Forty members with ids 300 to 339 make the top unit's list long enough to scroll.
        for (int i = 0; i < 40; i++) {
            servers.app.addMember(String.valueOf(300 + i), "10", "Member " + i, "m" + i + "@acro.local");
        }
        servers.xmpp.subscribe("alice", "bob", true);
        MainTab main = AppDriver.login(servers, "alice", "secret");
        ContactScreens.openContactsTab(main).findViewById(R.id.btn_contacts_three_orgnization).performClick();
        ContactOrganization tree = AppDriver.waitForActivity(main, ContactOrganization.class);
        final ListView units = (ListView) tree.findViewById(R.id.contact_organization_list);
        // Member 39 is the last member added, so its row is the one awaited.
        ContactScreens.awaitRow(units, "Member 39");
        assertTrue(ContactScreens.row(units, ContactScreens.find(units, "Sales")).contains("0/1"));

        // scrolled down the members, bob comes online: the counts refresh where the user is
        units.setSelection(30);
        AppDriver.settle(500);
        int first = units.getFirstVisiblePosition();
        assertTrue(first > 0);
        // Bob's login changes his presence, so the count for Sales should go from "0/1" to "1/1".
        Peer.login(servers, "bob", "secret", "android");
        AppDriver.waitUntil("bob counted online", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ContactScreens.row(units, ContactScreens.find(units, "Sales")).contains("1/1");
            }
        });
        AppDriver.settle(500);
        // The refresh must leave the list scrolled where it was, not jump back to the top.
        assertEquals(first, units.getFirstVisiblePosition());
    }
}
