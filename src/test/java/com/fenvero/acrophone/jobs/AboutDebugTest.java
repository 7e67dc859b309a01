/*
 * Logs in with one contact on the server and waits until that contact is in the local database. It
 * then taps the About logo seven times to turn on debug mode. Pausing and resuming the main screen
 * lets the More tab show the debug entry, which leads to the developer screen. There the test
 * switches local logging on and follows the database viewer down to the ucmember table to find the
 * contact's row. Fresh servers are started before each test and stopped after it.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bw.acrophone.Engine;
import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AboutScreens;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.ui.debug.DebugDBActivity;
import com.fenvero.acrophone.ui.debug.DebugDBListActivity;
import com.fenvero.acrophone.ui.debug.DeveloperActivity;
import com.fenvero.acrophone.ui.setting.SettingAboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServers;

/** Seven quick taps on the logo open the debug mode: its entry, the log switch and the database viewer. */
@RunWith(RobolectricTestRunner.class)
public class AboutDebugTest {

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
    public void logoTapsOpenTheDebugScreens() {
        servers.addAccount("alice", "secret");
        servers.app.addContact("alice", servers.app.getDefaultGroup("alice").getId(), "Carol Wu",
                "carol@" + servers.xmpp.getDomain());
        MainTab main = AppDriver.login(servers, "alice", "secret");
        // Polls the local ucmember table until the contact synced from the server is stored,
        // because the table viewer check at the end looks for that row.
        AppDriver.waitUntil("contacts stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Cursor rows = Engine.getInstance().getDatabaseService().getSQLiteDatabase()
                        .rawQuery("select * from ucmember where memberName = ?", new String[] {"Carol Wu"});
                try {
                    return rows.getCount() > 0;
                } finally {
                    rows.close();
                }
            }
        });
        SettingAboutActivity about = AboutScreens.open(main);
        // Exactly seven taps, idling the main looper after each so the work each click posts has
        // run before the next tap and before the toast is read.
        for (int i = 0; i < 7; i++) {
            about.findViewById(R.id.img_logo).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("开启调试模式", ShadowToast.getTextOfLatestToast());

        // Cycles the main screen through pause and resume, so the debug entry's state is refreshed
        // on resume before the More tab is checked for it.
        AppDriver.controller(main).pause().resume();
        View more = CityTabs.open(main, main.getString(R.string.more)).getView();
        assertEquals(View.VISIBLE, more.findViewById(R.id.ll_debug).getVisibility());
        more.findViewById(R.id.ll_debug).performClick();
        Activity debug = AppDriver.waitForActivity(main, DeveloperActivity.class);

        debug.findViewById(R.id.sc_print_log).performClick();
        // A single click on the switch must turn local logging on, read back through the
        // configuration key save_local_log with false as the default.
        assertTrue(Engine.getInstance().getConfigurationService().getBoolean("save_local_log", false));

        debug.findViewById(R.id.ll_local_db).performClick();
        Activity tables = AppDriver.waitForActivity(debug, DebugDBListActivity.class);
        // The table list is taken as the first child of the activity's content view.
        ListView list = (ListView) ((ViewGroup) tables.findViewById(android.R.id.content)).getChildAt(0);
        // Taps the row whose text is ucmember, the table where the contact was stored.
        ContactScreens.tap(list, ContactScreens.find(list, "ucmember"));
        Activity table = AppDriver.waitForActivity(tables, DebugDBActivity.class);
        // Collects every text in the table screen's view tree and looks for the contact's name
        // among them.
        assertTrue(AppDriver.texts(table.getWindow().getDecorView()).contains("Carol Wu"));
    }
}
