/*
 * Manages contact groups from the group screen on stub servers. One test adds a group, tries a
 * duplicate name, renames the group, moves Bob in and back out, and deletes the group, checking
 * both the expandable list and the stub server after each step. The list field is set once the
 * group screen is open and is shared by every helper. Because the app keeps groups in no fixed
 * order, groupNames sorts the names before they are compared as a string, and position looks each
 * group up by name. groupView, childView and longPress build rows from the adapter and pass them
 * straight to the long-click listener instead of tapping the screen.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.ui.contacts.ContactGroupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServers;
import stubserver.xmpp.app.AppData;

/** Contact groups: add, rename and delete a group; move a member in and out. */
@RunWith(RobolectricTestRunner.class)
public class ContactGroupJobTest {

    private StubServers servers;
    /**
     * This field is assigned inside the test once the group screen is open; every helper reads it,
     * so none of them can run before that.
     */
    private ExpandableListView list;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void groupsAreAddedRenamedDeletedAndMembersMoved() {
        servers.addAccount("alice", "secret");
        servers.addAccount("bob", "secret");
        final AppData.Contact bob = servers.app.addContact("alice", null, "Bob Li", "bob@acro.local");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        // Bob's row is awaited first so that the default group has a member when the group screen
        // opens.
        ContactScreens.awaitRow(ContactScreens.contactList(main), "Bob Li");
        ContactScreens.openContactsTab(main).findViewById(R.id.btn_contacts_three_group).performClick();
        ContactGroupActivity groups = AppDriver.waitForActivity(main, ContactGroupActivity.class);
        list = (ExpandableListView) groups.findViewById(R.id.lv_contact_list);
        // At first only the default group exists, which gives a one-element sorted list.
        assertEquals("[默认组]", groupNames().toString());

        // add a group
        groups.findViewById(R.id.ibtn_create_contact).performClick();
        ContactScreens.dialogField().setText("Team");
        ContactScreens.press(DialogInterface.BUTTON_POSITIVE);
        // After sorting, "Team" comes first because Latin capital letters have lower UTF-16 values
        // than the CJK characters of the default group's name.
        awaitGroups("[Team, 默认组]");
        // the list is refreshed by the adding thread and the toast posted by the reply's listener thread, in either order
        AppDriver.waitUntil("the add confirmed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "添加分组成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The server is expected to list the default group first and the new group second, at
        // index 1.
        final AppData.Group team = servers.app.getGroups("alice").get(1);
        assertEquals("Team", team.getName());

        // a name in use is refused
        groups.findViewById(R.id.ibtn_create_contact).performClick();
        ContactScreens.dialogField().setText("Team");
        ContactScreens.press(DialogInterface.BUTTON_POSITIVE);
        // A refusal does not refresh the list, so a fixed settle is used instead of a poll.
        AppDriver.settle(200);
        assertEquals("该分组已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(2, servers.app.getGroups("alice").size());

        // rename it
        longPress(groupView("Team"));
        ContactScreens.chooseItem(groups.getString(R.string.contact_editgroup));
        ContactScreens.dialogField().setText("Crew");
        ContactScreens.press(DialogInterface.BUTTON_POSITIVE);
        awaitGroups("[Crew, 默认组]");
        // The group object fetched earlier is renamed in place on the server.
        assertEquals("Crew", team.getName());

        // move bob into it
        longPress(childView("默认组"));
        ContactScreens.chooseItem(groups.getString(R.string.contact_change_item_to));
        ContactScreens.chooseItem("Crew");
        awaitMemberIn("Crew", "Bob Li");
        assertEquals(team.getId(), bob.getMemberships().get(0).getGroupId());

        // take him out again: back to the default group
        longPress(childView("Crew"));
        // Removing Bob from a group sends him back to the default group rather than out of the
        // list.
        ContactScreens.chooseItem(groups.getString(R.string.contact_deleteitem));
        ContactScreens.press(DialogInterface.BUTTON_POSITIVE);
        awaitMemberIn("默认组", "Bob Li");
        assertEquals(servers.app.getDefaultGroup("alice").getId(), bob.getMemberships().get(0).getGroupId());

        // delete the group
        longPress(groupView("Crew"));
        ContactScreens.chooseItem(groups.getString(R.string.contact_deletegroup));
        ContactScreens.press(DialogInterface.BUTTON_POSITIVE);
        awaitGroups("[默认组]");
        assertEquals(1, servers.app.getGroups("alice").size());
    }

    private List<String> groupNames() {
        List<String> names = new ArrayList<String>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            names.add((String) adapter.getGroup(i));
        }
        Collections.sort(names);
        return names;
    }

    /**
     * The expected value is the sorted list's string form, for example "[Crew, 默认组]".
     */
    private void awaitGroups(final String names) {
        AppDriver.waitUntil("groups " + names, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names.equals(groupNames().toString());
            }
        });
    }

    private void awaitMemberIn(final String group, final String name) {
        AppDriver.waitUntil(name + " in group " + group, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The position is looked up again on each poll, because the group order can change
                // whenever the list refreshes.
                int g = position(group);
                // Exactly one child is required, so the member must have left its previous group
                // and must not appear twice.
                return list.getExpandableListAdapter().getChildrenCount(g) == 1
                        && AppDriver.texts(childView(group)).contains(name);
            }
        });
    }

    /** The position of the group shown under this name (the app keeps no fixed order). */
    private int position(String group) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (group.equals(adapter.getGroup(i))) {
                return i;
            }
        }
        // An unknown name fails with an assertion instead of returning -1.
        throw new AssertionError("no group " + group);
    }

    private View groupView(String group) {
        // Passing a null convertView makes the adapter build a fresh row view.
        return list.getExpandableListAdapter().getGroupView(position(group), false, null, list);
    }

    /** The row of the first member of the group. */
    private View childView(String group) {
        return list.getExpandableListAdapter().getChildView(position(group), 0, false, null, list);
    }

    private void longPress(View row) {
        // Every row is passed with position and id 0, so the listener has only the row view to
        // tell a group from a member.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
    }
}
