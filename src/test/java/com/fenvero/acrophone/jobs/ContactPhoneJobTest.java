/*
 * Fills the phone's own address book with three contacts, logs alice in with a SIP account and two
 * dial prefixes, and opens ContactLocal through the contacts tab and the group screen. The list is
 * checked for pinyin order and letter headers, then filtered by number and by name. The one
 * remaining row is dialled as a long-distance call, and the dialled URI is read back from the
 * session that ScreenAV was started for.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.bw.acrophone.Engine;
import com.bw.acrophone.MainTab;
import com.bw.acrophone.Screens.ContactLocal;
import com.bw.acrophone.Screens.ScreenAV;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.testing.PhoneContacts;
import com.fenvero.acrophone.ui.contacts.ContactGroupActivity;

import org.doubango.ngn.sip.NgnAVSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/** The phone's own contacts with their pinyin index, dialled with the outside-line prefix. */
@RunWith(RobolectricTestRunner.class)
public class ContactPhoneJobTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        // A fresh set of servers for each test, stopped in tearDown, so accounts and dial prefixes
        // never carry over from one test to the next.
        servers = StubServers.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void phoneContactsAreIndexedSearchedAndDialled() {
        PhoneContacts.install();
        // The third argument is the pinyin the list sorts and groups by: Amy under A, 王芳 under W,
        // 张伟 under Z.
        PhoneContacts.add("张伟", "13800001111", "zhang wei");
        PhoneContacts.add("王芳", "+8613900002222", "wang fang");
        PhoneContacts.add("Amy", "01062345678", "amy");
        servers.soap.setDialPrefix("LongDistCall", "90");
        servers.soap.setDialPrefix("Cellphone", "9");
        servers.addAccount("alice", "secret", "rights_voice", "rights_video")
                .setSipAccount("5002@acro.local", "5002", "sippw", "1");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        // The call at the end needs SIP, so the test holds here until the SIP service reports that
        // it is registered.
        AppDriver.waitUntil("SIP registered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Engine.getInstance().getSipService().isRegistered();
            }
        });
        ContactScreens.openContactsTab(main).findViewById(R.id.btn_contacts_three_group).performClick();
        Activity groups = AppDriver.waitForActivity(main, ContactGroupActivity.class);
        groups.findViewById(R.id.local_contact).performClick();
        Activity local = AppDriver.waitForActivity(groups, ContactLocal.class);
        ListView list = (ListView) local.findViewById(R.id.lv_listview);

        // in pinyin order, each first of its letter under the letter
        assertEquals(3, list.getAdapter().getCount());
        // The adapter holds all three contacts, but only the first two laid-out rows are compared;
        // 张伟 would be the third, under Z.
        assertEquals("[[A, Amy, 01062345678], [W, 王芳, +8613900002222]]", shown(list).subList(0, 2).toString());

        // search by number and by name
        ((EditText) local.findViewById(R.id.et_search)).setText("1380");
        // Only 13800001111 contains 1380; 王芳's number has 1390 at that place and Amy's has none.
        assertEquals("[[Z, 张伟, 13800001111]]", shown(list).toString());
        ((EditText) local.findViewById(R.id.et_search)).setText("王");
        assertEquals("[[W, 王芳, +8613900002222]]", shown(list).toString());

        // dialled as an outside line: the long-distance prefix before the number without +86
        list.getChildAt(0).performClick();
        ContactScreens.chooseItem(local.getString(R.string.call_type_nonlocal));
        Activity call = AppDriver.waitForActivity(local, ScreenAV.class);
        NgnAVSession session = NgnAVSession.getSession(Long.parseLong(call.getIntent().getStringExtra("id")));
        // Worked through: +8613900002222 loses its +86 to give 13900002222, and the LongDistCall
        // prefix 90 goes before it, giving 9013900002222; the Cellphone prefix 9 would give
        // 913900002222 instead.
        assertTrue(session.getRemotePartyUri(), session.getRemotePartyUri().startsWith("sip:9013900002222@"));
    }

    /** The texts of the rows the list shows. */
    private static List<List<String>> shown(ListView list) {
        // Waits briefly so that the adapter's latest filter shows in the child views before they
        // are read.
        AppDriver.settle(100);
        List<List<String>> rows = new ArrayList<List<String>>();
        // Reads child views, not adapter items, so only the rows currently laid out are returned,
        // each as the list of its texts.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(AppDriver.texts(list.getChildAt(i)));
        }
        return rows;
    }
}
