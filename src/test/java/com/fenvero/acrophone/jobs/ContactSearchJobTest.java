/*
 * Covers two search flows. The global search screen finds a personal contact by its mobile or home
 * number and an enterprise member by pinyin initials or part of a name; the detail intent carries
 * the member id and whether the hit came from a unit. The local contacts screen's menu leads to a
 * search for users on the server. The second test also counts the contact service's observers
 * before the search screens open and after they are destroyed, to show they unregister.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.bw.acrophone.Engine;
import com.bw.acrophone.MainTab;
import com.bw.acrophone.Screens.ContactLocal;
import com.bw.acrophone.Screens.ContactSearch;
import com.bw.acrophone.Screens.ContactSearchResult;
import com.bw.acrophone.Utils.PopupMenu;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.ui.ContactSearchActivity;
import com.fenvero.acrophone.ui.contacts.ContactDetailActivity;
import com.fenvero.acrophone.ui.contacts.ContactGroupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Observable;

import stubserver.StubServers;
import stubserver.xmpp.app.AppData;

/** Searching the contacts of the local database by number, pinyin letters or name, and the users on the server. */
@RunWith(RobolectricTestRunner.class)
public class ContactSearchJobTest {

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
    public void contactsAreFoundByNumberLettersAndName() {
        servers.addAccount("alice", "secret");
        // The contact's generated id is kept so it can be compared with the detail intent's member
        // id.
        AppData.Contact bob = servers.app.addContact("alice", null, "Bob Li", "bob@acro.local")
                .set("mobile1", "13800138000").set("home_tel", "66553322");
        servers.app.addUnit("10", "0", "Headquarters");
        // Both enterprise members belong to unit 10; only 张三 has a mobile number.
        servers.app.addMember("301", "10", "张三", "zhangsan@acro.local").set("mobile1", "13900001111");
        servers.app.addMember("302", "10", "李四", "lisi@acro.local");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        // Waits for the address book to reach the contacts tab before the search screen opens.
        ContactScreens.awaitRow(ContactScreens.contactList(main), "Bob Li");
        main.findViewById(R.id.btn_search).performClick();
        Activity search = AppDriver.waitForActivity(main, ContactSearchActivity.class);
        ListView results = (ListView) search.findViewById(R.id.lv_search_result);

        // by a part of a phone number: the personal contact, opened by a tap
        type(search, "13800");
        // A number match shows as the name, four spaces and the matched number; awaitRow gives the
        // row's position, which tap then clicks.
        ContactScreens.tap(results, ContactScreens.awaitRow(results, "Bob Li    13800138000"));
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(bob.getId(), detail.getStringExtra("com.fenvero.acrophone.contact.member_id"));
        // A personal contact is not from a unit, so is_unit is false; the enterprise member found
        // below gets true.
        assertFalse(detail.getBooleanExtra("com.fenvero.acrophone.contact.is_unit", false));

        // by the home number
        type(search, "6655");
        ContactScreens.awaitRow(results, "Bob Li    66553322");

        // by the pinyin initials: the enterprise member
        type(search, "zs");
        ContactScreens.tap(results, ContactScreens.awaitRow(results, "张三"));
        detail = shadowOf(search).getNextStartedActivity();
        assertEquals("301", detail.getStringExtra("com.fenvero.acrophone.contact.member_id"));
        assertTrue(detail.getBooleanExtra("com.fenvero.acrophone.contact.is_unit", false));

        // by a part of the name
        type(search, "四");
        ContactScreens.awaitRow(results, "李四");
        // Only 李四 contains 四, so the adapter holds exactly one row.
        assertEquals(1, results.getAdapter().getCount());

        // nothing typed: the tips again
        type(search, "");
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search_tips).getVisibility());
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void aUserIsSearchedOnTheServerFromTheLocalContacts() {
        servers.addAccount("alice", "secret");
        servers.addAccount("bob", "secret");
        servers.app.addUnit("10", "0", "Headquarters");
        servers.app.addMember("301", "10", "Bob Li", "bob@acro.local");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        ContactScreens.openContactsTab(main).findViewById(R.id.btn_contacts_three_group).performClick();
        Activity groups = AppDriver.waitForActivity(main, ContactGroupActivity.class);
        groups.findViewById(R.id.local_contact).performClick();
        Activity local = AppDriver.waitForActivity(groups, ContactLocal.class);
        // The contact service's observer count is taken once the local list is open, as the
        // baseline the closed search screens must return to.
        Observable contactList = Engine.getInstance().getContactService().getObservableContacts();
        int observers = contactList.countObservers();

        local.findViewById(R.id.btn_option).performClick();
        // The option button opens a PopupMenu; its entries are reached through the latest popup
        // window, and the one whose text is the contact search string is clicked.
        for (Button entry : ((PopupMenu) shadowOf(AppDriver.app()).getLatestPopupWindow()).getBtnMap().keySet()) {
            if (local.getString(R.string.string_contact_search).contentEquals(entry.getText())) {
                entry.performClick();
            }
        }
        ContactSearch search = AppDriver.waitForActivity(local, ContactSearch.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("bob");
        // bob is looked up among the server's users rather than the local contacts, so the result
        // row shows his JID.
        search.findViewById(R.id.contact_search_stranger).performClick();
        ContactSearchResult result = AppDriver.waitForActivity(search, ContactSearchResult.class);
        ContactScreens.awaitRow((ListView) result.findViewById(R.id.user_search_list), "bob@acro.local");

        // the closed search screens no longer observe the contacts
        AppDriver.controller(result).pause().stop().destroy();
        AppDriver.controller(search).pause().stop().destroy();
        // This count equals the baseline only if both screens removed every observer they added.
        assertEquals(observers, contactList.countObservers());
    }

    /**
     * Replaces the whole search text, so each step searches for that text alone.
     */
    private static void type(Activity search, String text) {
        ((EditText) search.findViewById(R.id.et_search_content)).setText(text);
    }
}
