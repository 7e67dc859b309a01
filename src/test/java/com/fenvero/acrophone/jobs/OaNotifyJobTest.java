/*
 * Tests the SMS, TTS and fax notification screens against stub servers. openNotify logs in with
 * one contact that has a mobile and a fax number, opens a notification kind, and waits until that
 * contact's row is laid out. pickFirst then selects the row. Each sending test fills the content,
 * presses send, and checks what the stub SOAP server recorded. setUp gives the Cellphone kind the
 * dial prefix "0", which the TTS test relies on.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.OaTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.StubServers;
import stubserver.soap.SentNotification;

/** SMS, TTS and fax notification to contacts. */
@RunWith(RobolectricTestRunner.class)
public class OaNotifyJobTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        // This prefix is what turns 13800000001 into 013800000001 in the TTS test.
        servers.soap.setDialPrefix("Cellphone", "0");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Logs in with one contact and opens the notification screen of the given kind. */
    private Activity openNotify(String user, int kindId) {
        servers.addAccount(user, "pw");
        // set is chained on the returned contact record to fill mobile1 and fax; SMS and TTS go to
        // mobile1, and fax goes to the fax number.
        servers.app.addContact(user, null, "Dan", null).set("mobile1", "13800000001").set("fax", "01088880001");
        MainTab main = AppDriver.login(servers, user, "pw");
        Activity notify = OaTab.open(main, R.string.oa_func_notify);
        notify.findViewById(kindId).performClick();
        // Final copy so the anonymous Callable can read the activity.
        final Activity screen = notify;
        AppDriver.waitUntil("the contacts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) screen.findViewById(R.id.lv_listview);
                // Both the adapter count and the child count must be 1, because pickFirst clicks
                // getChildAt(0), which stays null until the row is laid out.
                return list != null && list.getAdapter().getCount() == 1 && list.getChildCount() == 1;
            }
        });
        return notify;
    }

    private static void pickFirst(Activity notify) {
        ListView list = (ListView) notify.findViewById(R.id.lv_listview);
        // Clicks the only contact row by its view, at position 0 with id 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    @Test
    public void smsGoesToThePickedContact() {
        Activity notify = openNotify("nina", R.id.notify_fragment_sms);
        pickFirst(notify);
        ((EditText) notify.findViewById(R.id.notify_content)).setText("Drill at ten");
        notify.findViewById(R.id.btn_save).performClick();

        // The SOAP call is asynchronous, so the test polls until exactly one SMS is recorded.
        AppDriver.waitUntil("the SMS", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return servers.soap.getSentSms().size() == 1;
            }
        });
        SentNotification sms = servers.soap.getSentSms().get(0);
        // For SMS the mobile number is sent as stored, with no dial prefix.
        assertEquals(Arrays.asList("13800000001"), sms.getRecipients());
        assertEquals("Drill at ten", sms.getContent());
        // the server records the SMS before it answers; the app's toast and close come after the answer
        final Activity screen = notify;
        AppDriver.waitUntil("the screen closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals("短信发送成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheScreenWhileAnSmsIsOnItsWayStillSendsIt() {
        Activity notify = openNotify("vera", R.id.notify_fragment_sms);
        pickFirst(notify);
        ((EditText) notify.findViewById(R.id.notify_content)).setText("Drill at ten");
        notify.findViewById(R.id.btn_save).performClick();
        // Takes the activity through pause, stop and destroy right after send, before the reply
        // can arrive.
        AppDriver.controller(notify).pause().stop().destroy();

        AppDriver.waitUntil("the SMS", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return servers.soap.getSentSms().size() == 1;
            }
        });
        AppDriver.settle(300); // the answer comes after the screen is gone
        // The content is read only after the late reply has been handled with the screen gone.
        assertEquals("Drill at ten", servers.soap.getSentSms().get(0).getContent());
    }

    @Test
    public void nothingIsSentWithoutContentOrContact() {
        Activity notify = openNotify("omar", R.id.notify_fragment_sms);
        ((EditText) notify.findViewById(R.id.notify_content)).setText("Drill at ten");
        // First case: content is given but no contact is picked, and the toast expected is the
        // same one as for empty content.
        notify.findViewById(R.id.btn_save).performClick();
        assertEquals(notify.getString(R.string.notify_content_not_null), ShadowToast.getTextOfLatestToast());

        AppDriver.settle(100);
        // Second case: the contact is picked but the content is cleared.
        pickFirst(notify);
        ((EditText) notify.findViewById(R.id.notify_content)).setText("");
        notify.findViewById(R.id.btn_save).performClick();
        AppDriver.settle(300);
        assertEquals(notify.getString(R.string.notify_content_not_null), ShadowToast.getTextOfLatestToast());
        // Neither attempt reached the SOAP stub, and the screen stayed open.
        assertTrue(servers.soap.getSentSms().isEmpty());
        assertFalse(notify.isFinishing());
    }

    @Test
    public void sendIsOfferedOnlyForAChosenKind() {
        servers.addAccount("sid", "pw");
        MainTab main = AppDriver.login(servers, "sid", "pw");
        Activity notify = OaTab.open(main, R.string.oa_func_notify);
        // The send button is hidden until a kind is chosen; back from the SMS form hides it again
        // without closing the screen.
        assertEquals(View.GONE, notify.findViewById(R.id.btn_save).getVisibility());
        notify.findViewById(R.id.notify_fragment_sms).performClick();
        AppDriver.settle(200);
        assertEquals(View.VISIBLE, notify.findViewById(R.id.btn_save).getVisibility());
        notify.findViewById(R.id.btn_title_back).performClick();
        AppDriver.settle(200);
        assertEquals(View.GONE, notify.findViewById(R.id.btn_save).getVisibility());
        assertFalse(notify.isFinishing());
    }

    @Test
    public void ttsDialsMobilesWithTheMobilePrefix() {
        Activity notify = openNotify("tess", R.id.notify_fragment_tts);
        pickFirst(notify);
        ((EditText) notify.findViewById(R.id.notify_content)).setText("Evacuate");
        notify.findViewById(R.id.btn_save).performClick();

        AppDriver.waitUntil("the TTS call", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return servers.soap.getSentTts().size() == 1;
            }
        });
        // TTS dials the Cellphone prefix from setUp followed by mobile1: "0" + "13800000001".
        assertEquals(Arrays.asList("013800000001"), servers.soap.getSentTts().get(0).getRecipients());
    }

    @Test
    public void faxSendsThePickedFile() throws Exception {
        Activity notify = openNotify("fred", R.id.notify_fragment_fax);
        pickFirst(notify);
        notify.findViewById(R.id.notify_fax_ll).performClick();
        // The attach area starts a chooser for result; the test writes a real file into the app's
        // files directory and returns its file URI as the chosen data.
        Intent chooser = shadowOf(notify).getNextStartedActivityForResult().intent;
        File file = new File(notify.getFilesDir(), "plan.txt");
        Files.write(file.toPath(), "floor plan".getBytes("UTF-8"));
        shadowOf(notify).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The chosen file's path is shown in the fax field.
        assertEquals(file.getPath(), ((TextView) notify.findViewById(R.id.notify_fax)).getText().toString());
        AppDriver.settle(100);
        notify.findViewById(R.id.btn_save).performClick();
        AppDriver.waitUntil("the fax", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return servers.soap.getSentFaxes().size() == 1;
            }
        });
        SentNotification fax = servers.soap.getSentFaxes().get(0);
        // The fax goes to the contact's fax number and carries the file's name and the bytes as
        // written.
        assertEquals(Arrays.asList("01088880001"), fax.getRecipients());
        assertEquals("plan.txt", fax.getFileName());
        assertEquals("floor plan", new String(fax.getData(), "UTF-8"));
    }
}
