/*
 * Logs a user in and checks the main screen: the tab titles and their order, the fragment each tab
 * opens, the unread badges that messages and pushed tasks raise, and the header and options popup
 * entries that follow the shown tab. The helpers read the tab bar by position. The indicator's
 * first child holds one view per tab; in each, the first child holds the tip as its second child,
 * and the second child is the title. Each popup read is dismissed, so every openOptions starts
 * from a new click.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.bw.acrophone.Screens.ScreenSettingsNew;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ChatPeer;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.testing.Peer;
import com.fenvero.acrophone.ui.contacts.ContactsFragment;
import com.fenvero.acrophone.ui.message.MessageHistoryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/** The main screen's tabs, their badges, the header and the options popup. */
@RunWith(RobolectricTestRunner.class)
public class MainTabJobTest {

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
    public void tabsBadgesAndOptions() throws Exception {
        // tina gets PRIVILEGE_RIGHT_ENGINEEREVALUATION; tom only sends a message.
        servers.addAccount("tina", "secret", PrivilegeUtil.PRIVILEGE_RIGHT_ENGINEEREVALUATION);
        servers.addAccount("tom", "secret");
        final MainTab main = AppDriver.login(servers, "tina", "secret");

        assertEquals(Arrays.asList("办公", "消息", "拨号", "联系人", "更多"), tabTitles(main));
        assertTrue(CityTabs.open(main, "联系人") instanceof ContactsFragment);

        ChatPeer tom = ChatPeer.login(servers, "tom", "secret");
        // Peer.appJid gives the JID at which the app's session for tina is reached.
        tom.send(Peer.appJid(servers, "tina"), "hello");
        // unread: the welcome note of the secretary and tom's message
        AppDriver.waitUntil("the unread badge on the messages tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2".equals(badge(main, "消息"));
            }
        });
        // Messages raise no badge on the contacts tab.
        assertNull(badge(main, "联系人"));

        // A pushed task badges the OA tab alone; the messages badge stays at 2.
        servers.app.pushTask("tina", "zljd", "Inspection", "Check floor 3");
        AppDriver.waitUntil("the task badge on the OA tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(badge(main, "办公"));
            }
        });
        assertEquals("2", badge(main, "消息"));

        assertTrue(CityTabs.open(main, "消息") instanceof MessageHistoryFragment);
        PopupWindow options = openOptions(main);
        // With the messages tab shown, the popup offers only deleting messages, settings and auto
        // start, in that order.
        assertEquals(Arrays.asList(R.id.ll_del_msg, R.id.ll_setting, R.id.ll_auto_start), shownEntries(options));
        options.getContentView().findViewById(R.id.ll_setting).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ScreenSettingsNew.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void headerAndOptionsFollowTheShownTab() throws Exception {
        servers.addAccount("uwe", "secret");
        MainTab main = AppDriver.login(servers, "uwe", "secret");
        View historyType = main.findViewById(R.id.rl_history_type);
        // The call-history header is hidden on the starting tab.
        assertEquals(View.GONE, historyType.getVisibility());

        CityTabs.open(main, "拨号");
        // Lets the tab switch reach the header before the header is read.
        AppDriver.settle(200);
        assertEquals(View.VISIBLE, historyType.getVisibility());
        assertEquals("通话记录", ((TextView) main.findViewById(R.id.tv_history_type)).getText().toString());
        // The dial tab adds the two call-history entries ahead of settings and auto start.
        assertEquals(Arrays.asList(R.id.ll_sync_call_history, R.id.ll_clear_call_history, R.id.ll_setting,
                R.id.ll_auto_start), shownEntries(openOptions(main)));

        CityTabs.open(main, "联系人");
        AppDriver.settle(200);
        assertEquals(View.GONE, historyType.getVisibility());
        // The contacts tab offers creating a contact and drops the call-history entries.
        List<Integer> contactOptions = shownEntries(openOptions(main));
        assertTrue(contactOptions.contains(R.id.ll_create_contact));
        assertFalse(contactOptions.contains(R.id.ll_sync_call_history));
    }

    private static List<String> tabTitles(MainTab main) {
        List<String> titles = new ArrayList<String>();
        ViewGroup tabs = tabs(main);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
            titles.add(((TextView) tab.getChildAt(1)).getText().toString());
        }
        return titles;
    }

    /** The tip shown on the tab with this title, or null when none shows. */
    private static String badge(MainTab main, String title) {
        // The title must be one of the tab titles, since the tab is found at its position in
        // tabTitles.
        ViewGroup tab = (ViewGroup) tabs(main).getChildAt(tabTitles(main).indexOf(title));
        TextView tip = (TextView) ((ViewGroup) tab.getChildAt(0)).getChildAt(1);
        // A tip that is not visible counts as no badge, whatever text it still holds.
        return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : null;
    }

    private static ViewGroup tabs(MainTab main) {
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
    }

    private static PopupWindow openOptions(MainTab main) {
        main.findViewById(R.id.btn_option).performClick();
        PopupWindow popup = shadowOf(AppDriver.app()).getLatestPopupWindow();
        // The popup must be showing after the click, so a button that opened nothing fails here.
        assertTrue(popup.isShowing());
        return popup;
    }

    /** The ids of the popup's entries that show, in order. */
    private static List<Integer> shownEntries(PopupWindow popup) {
        ViewGroup menu = (ViewGroup) popup.getContentView().findViewById(R.id.ll_menu);
        List<Integer> shown = new ArrayList<Integer>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Hidden entries are skipped, so the list holds only what the current tab offers.
            if (menu.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown.add(menu.getChildAt(i).getId());
            }
        }
        // Dismissed after reading, so a later openOptions gets the popup from a new click.
        popup.dismiss();
        return shown;
    }
}
