/*
 * Seeds two contacts whose mobile numbers share 13 and differ at the third digit. It types 1390 on
 * the dial pad and expects only Carol Wu in the search list. Tapping that result must put her full
 * number into the digits field.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.Calls;
import com.fenvero.acrophone.testing.ContactScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServers;

/** Digits typed on the dial pad find the contacts whose numbers hold them (T9). */
@RunWith(RobolectricTestRunner.class)
public class CallHistorySearchTest {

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
    public void typedDigitsFindTheContactAndFillItsNumber() {
        servers.addAccount("alice", "secret", "rights_voice");
        String group = servers.app.getDefaultGroup("alice").getId();
        servers.app.addContact("alice", group, "Carol Wu", "carol@" + servers.xmpp.getDomain())
                .set("mobile1", "13900001111");
        servers.app.addContact("alice", group, "Dan Xu", "dan@" + servers.xmpp.getDomain())
                .set("mobile1", "13700002222");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        View tab = Calls.dialTab(main);
        final ListView found = (ListView) tab.findViewById(R.id.lv_search_contacts);

        // 1390 matches only 13900001111; 13700002222 drops out at the third digit.
        Calls.type(tab, "1390");
        AppDriver.waitUntil("contact found", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return found.getAdapter().getCount() == 1;
            }
        });
        // The found row's texts are the name, the number, one empty text and the default group's
        // label in brackets.
        assertEquals("[Carol Wu, 13900001111, , [个人]]",
                AppDriver.texts(found.getAdapter().getView(0, null, found)).toString());

        // Tapping the single result at position 0 copies that contact's number into the dial pad's
        // digits field.
        ContactScreens.tap(found, 0);
        assertEquals("13900001111", ((EditText) tab.findViewById(R.id.digits)).getText().toString());
    }
}
