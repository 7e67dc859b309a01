/*
 * Logs in an account whose card name is set on the stub app server, opens the More tab, and checks
 * its header and the screen each entry starts. The open helper clicks one entry and takes the next
 * started activity from the main screen's shadow, so each assertion consumes exactly one started
 * intent, in click order.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.bw.acrophone.Screens.ScreenSettingsNew;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.ui.ShowPersonActivity;
import com.fenvero.acrophone.ui.oa.LeaveActivity;
import com.fenvero.acrophone.ui.setting.SettingAboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;
import stubserver.xmpp.app.AppData;

/** The More tab shows the user's own name and number and opens its entries. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabJobTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Taps the entry and returns the name of the screen it started. */
    private static String open(MainTab main, View more, int entry) {
        more.findViewById(entry).performClick();
        // The entries live in a fragment of the main screen, so their starts are recorded on
        // MainTab's shadow and read from there.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsOwnNameAndOpensItsEntries() {
        servers.addAccount("alice", "secret");
        // The card's name is what the tab is expected to show in place of the account id.
        servers.app.setCard("alice", new AppData.Card().set("name", "Alice Zhang"));
        MainTab main = AppDriver.login(servers, "alice", "secret");
        Fragment tab = CityTabs.open(main, main.getString(R.string.more));
        View more = tab.getView();
        // The name comes from the server's card after the tab is shown, so the test waits for the
        // text to appear.
        CityTabs.waitForText(more, "Alice Zhang");
        // The number line shows the account id with its fixed prefix, here "alice".
        assertEquals("UC号：alice", ((TextView) more.findViewById(R.id.tv_uc)).getText().toString());
        // The debug section stays hidden for this account.
        assertEquals(View.GONE, more.findViewById(R.id.ll_debug).getVisibility());

        assertEquals(ShowPersonActivity.class.getName(), open(main, more, R.id.personal_info));
        assertEquals(SettingAboutActivity.class.getName(), open(main, more, R.id.more_fragment_about));
        assertEquals(ScreenSettingsNew.class.getName(), open(main, more, R.id.more_fragment_setting));
        assertEquals(LeaveActivity.class.getName(), open(main, more, R.id.more_fragment_notify));
    }
}
