/*
 * Covers the personal contact form. It is reached from the main options popup to add a contact and
 * from the details options popup to edit one. The first test saves a new contact and checks the
 * fields stored on the stub server. It then opens the contact from the list, changes the mobile
 * number, and checks both the server and the detail screen after a pause and resume. The second
 * test checks three refusals in turn: a missing name reported in a dialog, a five-digit mobile
 * number reported in a toast, and a UC number that an existing contact already has, reported in a
 * dialog. It then confirms the server still holds a single contact.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.ui.contacts.ContactDetailActivity;
import com.fenvero.acrophone.ui.contacts.ContactEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServers;
import stubserver.xmpp.app.AppData;

/** Adding a personal contact from the options popup, and editing it from its details. */
@RunWith(RobolectricTestRunner.class)
public class ContactEditJobTest {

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
    public void contactIsAddedThenEdited() {
        servers.addAccount("alice", "secret");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        ContactScreens.openContactsTab(main);
        ContactScreens.mainOption(main, R.id.ll_create_contact);
        final Activity add = AppDriver.waitForActivity(main, ContactEditActivity.class);
        // The same activity class is opened again for editing below; here the title must be the
        // add mode's.
        assertEquals("添加联系人", text(add, R.id.tv_title));
        fill(add, R.id.et_name, "Plumber Wang");
        fill(add, R.id.et_office_phone, "01088886666");
        fill(add, R.id.et_mobile_phone1, "13912345678");
        add.findViewById(R.id.ibtn_save).performClick();
        // Saving finishes the form, and the success toast is read only once that has happened.
        AppDriver.waitUntil("added", finished(add));
        assertEquals("添加联系人成功", ShadowToast.getTextOfLatestToast());
        // onlyContact also asserts that the server holds exactly one contact for alice.
        AppData.Contact plumber = onlyContact();
        assertEquals("Plumber Wang", plumber.get("member_name"));
        assertEquals("01088886666", plumber.get("office_tel"));
        assertEquals("13912345678", plumber.get("mobile1"));

        // in the list; its details offer editing
        ListView list = ContactScreens.contactList(main);
        ContactScreens.tap(list, ContactScreens.awaitRow(list, "Plumber Wang"));
        Activity detail = AppDriver.waitForActivity(main, ContactDetailActivity.class);
        AppDriver.settle(200);
        detail.findViewById(R.id.ibtn_option).performClick();
        ContactScreens.choosePopup(detail.getString(R.string.edit_contact_menu));
        final Activity edit = AppDriver.waitForActivity(detail, ContactEditActivity.class);
        // The form is polled until the stored mobile number appears, so the field is not
        // overwritten before the form has been filled.
        AppDriver.waitUntil("form filled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "13912345678".equals(text(edit, R.id.et_mobile_phone1));
            }
        });
        assertEquals("Plumber Wang", text(edit, R.id.et_name));
        fill(edit, R.id.et_mobile_phone1, "13700001111");
        edit.findViewById(R.id.ibtn_save).performClick();
        AppDriver.waitUntil("updated", finished(edit));
        assertEquals("更新联系人成功", ShadowToast.getTextOfLatestToast());
        // The contact object fetched earlier reflects the new number, so this passes only if the
        // server updates that contact in place.
        assertEquals("13700001111", plumber.get("mobile1"));
        // Pausing and resuming the detail screen lets it reload; the new number is expected on it
        // only after that.
        AppDriver.controller(detail).pause().resume();
        AppDriver.settle(200);
        assertEquals("13700001111", text(detail, R.id.tv_mobile_phone1));
    }

    @Test
    public void formRefusesEmptyNameWrongMobileAndKnownUc() {
        servers.addAccount("alice", "secret");
        servers.addAccount("bob", "secret");
        servers.app.addContact("alice", null, "Bob Li", "bob@acro.local");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        // Bob's row is awaited first so that his contact is loaded before the form is used.
        ContactScreens.awaitRow(ContactScreens.contactList(main), "Bob Li");
        ContactScreens.openContactsTab(main);
        ContactScreens.mainOption(main, R.id.ll_create_contact);
        Activity add = AppDriver.waitForActivity(main, ContactEditActivity.class);

        // With every field empty, the name check is the one reported, and it is shown as a dialog.
        add.findViewById(R.id.ibtn_save).performClick();
        assertEquals("姓名不能为空", ContactScreens.dialogMessage());

        fill(add, R.id.et_name, "Bob Again");
        fill(add, R.id.et_mobile_phone1, "12345");
        add.findViewById(R.id.ibtn_save).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        // The mobile field is cleared so that this save can fail only on the UC field.
        fill(add, R.id.et_mobile_phone1, "");
        fill(add, R.id.et_uc, "bob");
        // Clearing recorded dialogs makes the poll below wait for a new dialog rather than the
        // earlier name-error one.
        ShadowDialog.reset();
        add.findViewById(R.id.ibtn_save).performClick();
        AppDriver.waitUntil("refused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        assertEquals("该UC号已存在", ContactScreens.dialogMessage());
        // None of the three refused saves created a contact on the server.
        assertEquals(1, servers.app.getContacts("alice").size());
    }

    private AppData.Contact onlyContact() {
        List<AppData.Contact> contacts = servers.app.getContacts("alice");
        assertEquals(1, contacts.size());
        return contacts.get(0);
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a polling condition that becomes true once the activity has started finishing.
     */
    private static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }
}
