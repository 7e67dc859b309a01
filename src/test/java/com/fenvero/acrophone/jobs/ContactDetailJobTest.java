/*
 * Exercises the contact details screen in two scenarios on freshly started stub servers. The first
 * logs alice in with voice and video rights and a SIP account, and waits for SIP registration. It
 * then opens Bob's details from the contact list and checks the shown fields and the intents
 * started by the chat, video call and dial buttons. Next it renames, regroups and deletes Bob
 * through the options popup, comparing the screen with the stub server's stored data after each
 * step. The second scenario opens an enterprise member from the organisation tree and quotes it
 * into the personal address book twice, expecting the second attempt to be refused.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.Engine;
import com.bw.acrophone.MainTab;
import com.bw.acrophone.Screens.ContactOrganization;
import com.bw.acrophone.Screens.ScreenAV;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.SingleChatActivity;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.ui.contacts.ContactDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServers;
import stubserver.xmpp.app.AppData;

/** A contact's details: view, chat, call, dial, rename, move to a group, delete, quote an enterprise contact. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailJobTest {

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
    public void friendIsShownChattedCalledDialledRenamedMovedAndDeleted() throws Exception {
        ContactScreens.installDialer();
        // The two rights and the SIP account are set before login, and the call button checks
        // further down depend on them.
        servers.addAccount("alice", "secret", "rights_voice", "rights_video")
                .setSipAccount("5002@acro.local", "5002", "sippw", "1");
        servers.addAccount("bob", "secret");
        // The returned contact is kept so that later assertions can read the fields the server
        // stores after each of the app's changes.
        final AppData.Contact bob = servers.app.addContact("alice", null, "Bob Li", "bob@acro.local")
                .set("office_tel", "85551234").set("mobile1", "13800138000");
        AppData.Group friends = servers.app.addGroup("alice", "Friends");
        servers.xmpp.subscribe("alice", "bob", true);
        MainTab main = AppDriver.login(servers, "alice", "secret");
        // The call-button assertions run only after this poll sees the SIP service registered.
        AppDriver.waitUntil("SIP registered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Engine.getInstance().getSipService().isRegistered();
            }
        });
        ListView list = ContactScreens.contactList(main);
        ContactScreens.tap(list, ContactScreens.awaitRow(list, "Bob Li"));
        final Activity detail = AppDriver.waitForActivity(main, ContactDetailActivity.class);
        // The settle gives the detail screen time to load its fields before they are read.
        AppDriver.settle(200);

        // the details
        assertEquals("Bob Li", text(detail, R.id.tv_name));
        assertEquals("bob", text(detail, R.id.tv_uc));
        assertEquals("85551234", text(detail, R.id.tv_office_phone));
        assertEquals("13800138000", text(detail, R.id.tv_mobile_phone1));
        // Bob was added with a null second argument, and his unit is expected to show the default
        // group's label.
        assertEquals("默认组", text(detail, R.id.tv_unit_name));

        // chat
        detail.findViewById(R.id.ibtn_send_msg).performClick();
        // Robolectric's getNextStartedActivity removes the intent from the shadow's queue, so each
        // button's intent is read in the order the buttons were clicked.
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(SingleChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("bob@acro.local", chat.getStringExtra("to"));
        // a video call to the UC number
        detail.findViewById(R.id.ibtn_vedio_call).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(ScreenAV.class.getName(), call.getComponent().getClassName());
        // dial the mobile number
        detail.findViewById(R.id.ibtn_audio_mobile_phone1).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in; it does not
        // place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800138000", dial.getDataString());

        // rename
        menu(detail, R.string.edit_member_name_menu);
        ((EditText) ContactScreens.dialog().findViewById(R.id.et_name)).setText("Bobby");
        ContactScreens.press(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitUntil("renamed", shows(detail, R.id.tv_name, "Bobby"));
        // The new name is stored on the server under the nick field of the same contact object.
        assertEquals("Bobby", bob.get("nick"));

        // move to another group
        menu(detail, R.string.edit_group_menu);
        ContactScreens.chooseItem("Friends");
        AppDriver.waitUntil("moved", shows(detail, R.id.tv_unit_name, "Friends"));
        // Taking get(0) assumes Bob belongs to exactly one group after the move.
        assertEquals(friends.getId(), bob.getMemberships().get(0).getGroupId());

        // delete
        menu(detail, R.string.delete_contact_menu);
        ContactScreens.press(DialogInterface.BUTTON_POSITIVE);
        // The detail screen finishing is the signal that deletion has completed, and the toast is
        // checked only after it.
        AppDriver.waitUntil("deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(servers.app.getContacts("alice").isEmpty());
        // Bob's row now carries the new name, so that is the name that must disappear from the
        // list.
        AppDriver.waitUntil("bob gone from the list", ContactScreens.noRow(list, "Bobby"));
    }

    @Test
    public void enterpriseContactIsQuotedOnce() {
        servers.addAccount("alice", "secret");
        servers.addAccount("frank", "secret");
        // The second argument is the parent unit id; "0" places Headquarters at the top of the
        // tree.
        servers.app.addUnit("10", "0", "Headquarters");
        // The mobile number is set on the member so that the quote can be shown to copy it into
        // the personal contact.
        servers.app.addMember("201", "10", "Frank Zhao", "frank@acro.local").set("mobile1", "13700007777");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        ContactScreens.openContactsTab(main).findViewById(R.id.btn_contacts_three_orgnization).performClick();
        ContactOrganization tree = AppDriver.waitForActivity(main, ContactOrganization.class);
        ListView units = (ListView) tree.findViewById(R.id.contact_organization_list);
        ContactScreens.tap(units, ContactScreens.awaitRow(units, "Frank Zhao"));
        // The detail activity is awaited from the tree screen, because that screen starts it.
        Activity detail = AppDriver.waitForActivity(tree, ContactDetailActivity.class);
        AppDriver.settle(200);
        assertEquals("Frank Zhao", text(detail, R.id.tv_name));
        assertEquals("Headquarters", text(detail, R.id.tv_unit_name));

        // quoted into the personal address book, with the member's fields
        menu(detail, R.string.reference_contact_menu);
        AppDriver.waitUntil("quoted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "引用联系人成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The address book was empty before the quote, so the quoted member is the only contact.
        AppData.Contact frank = servers.app.getContacts("alice").get(0);
        assertEquals("frank@acro.local", frank.getJid());
        assertEquals("13700007777", frank.get("mobile1"));
        ListView list = ContactScreens.contactList(main);
        ContactScreens.awaitRow(list, "Frank Zhao");

        // a second time: already in the address book
        menu(detail, R.string.reference_contact_menu);
        assertEquals("该联系人已是您的好友", ShadowToast.getTextOfLatestToast());
        assertEquals(1, servers.app.getContacts("alice").size());
    }

    /**
     * Opens the options button and then picks the popup entry whose text is the resolved string
     * resource.
     */
    private static void menu(Activity detail, int label) {
        detail.findViewById(R.id.ibtn_option).performClick();
        ContactScreens.choosePopup(detail.getString(label));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a polling condition that re-reads the view's current text on every call.
     */
    private static Callable<Boolean> shows(final Activity activity, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        };
    }
}
