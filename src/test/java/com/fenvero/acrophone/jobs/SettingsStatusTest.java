/*
 * Tests the status screen under Robolectric against stub servers, which are started fresh before
 * each test and stopped after it. The first test adds a status through the dialog and waits for
 * the app's toast. It then checks that the server kept the status, selects it and checks that it
 * is announced over XMPP, and finally edits it by long click. The second test pushes a query
 * result straight to the app and reads the stored rows back through the status helper.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bw.acrophone.Engine;
import com.bw.acrophone.Screens.ScreenSettingsNew;
import com.bw.acrophone.Screens.ScreenSettingsState;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.SettingsScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServers;

/** The status screen: a status of the user's own is kept on the server, picked and announced. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStatusTest {

    /**
     * Reset in setUp and stopped in tearDown, so each test starts without the accounts or
     * connections of an earlier one.
     */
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
    public void ownStatusIsAddedAndAnnounced() throws Exception {
        servers.addAccount("alice", "secret");
        ScreenSettingsNew settings = SettingsScreens.open(AppDriver.login(servers, "alice", "secret"));
        settings.findViewById(R.id.rl_perstatus).performClick();
        // Final so the anonymous Callables below can read it.
        final Activity status = AppDriver.waitForActivity(settings, ScreenSettingsState.class);

        status.findViewById(R.id.ll_state_perference).performClick();
        // The shadow returns only the dialog shown last, so it has to be fetched right after the
        // click that opens it.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_uc_name)).setText("In a meeting");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast appears only after the server's answer, so waiting for it puts the server
        // assertion after the sync.
        AppDriver.waitUntil("status synced", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "个人状态同步成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Index 0: alice has no other status stored on the server, so the new one is the first.
        assertEquals("In a meeting", servers.app.getStatuses("alice").get(0).getStatus());
        assertEquals("In a meeting", ((TextView) status.findViewById(R.id.tv_state10)).getText().toString());

        status.findViewById(R.id.ll_state10).performClick();
        // Exactly one check image shows at a time: slot 10's is visible and slot 1's is hidden.
        assertEquals(View.VISIBLE, status.findViewById(R.id.img_state10).getVisibility());
        assertEquals(View.GONE, status.findViewById(R.id.img_state1).getVisibility());
        // awaitReceived returns null when the timeout passes, and assertNotNull turns that into a
        // failure.
        assertNotNull(servers.xmpp.awaitReceived("alice", "<status>In a meeting</status>", AppDriver.TIMEOUT_MS));

        // the selected status changed: it stays selected and its new text is announced
        status.findViewById(R.id.ll_state10).performLongClick();
        dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_uc_name)).setText("In a call");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // No toast is awaited here; the edit is taken as done once the label shows the new text.
        AppDriver.waitUntil("status changed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "In a call".equals(((TextView) status.findViewById(R.id.tv_state10)).getText().toString());
            }
        });
        assertEquals(View.VISIBLE, status.findViewById(R.id.img_state10).getVisibility());
        assertEquals(View.GONE, status.findViewById(R.id.img_state1).getVisibility());
        assertNotNull(servers.xmpp.awaitReceived("alice", "<status>In a call</status>", AppDriver.TIMEOUT_MS));
    }

    @Test
    public void queriedStatusesKeepOnlyTheirOwnValues() throws Exception {
        servers.addAccount("alice", "secret");
        AppDriver.login(servers, "alice", "secret");
        // the second status has no show, the third no id
        servers.xmpp.sendToUser("alice", "<iq type='result' id='q1'><contacts xmlns='com.contacts.presence'>"
                + "<presence_ex msg_type='query'>"
                + "<item><presence_id>7</presence_id><presence_show>dnd</presence_show><presence_status>Busy now</presence_status></item>"
                + "<item><presence_id>8</presence_id><presence_status>Lunch</presence_status></item>"
                + "<item><presence_show>away</presence_show><presence_status>Out</presence_status></item>"
                + "</presence_ex></contacts></iq>");
        // The third item has no id, so only the first two can be waited for.
        AppDriver.waitUntil("statuses stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status("7") != null && status("8") != null;
            }
        });
        // Extra idle time gives a late insert of the id-less item the chance to land before the
        // check that it is absent.
        AppDriver.settle(500);
        assertEquals("dnd/Busy now", status("7"));
        // The missing show is stored as null, and string concatenation turns it into "null".
        assertEquals("null/Lunch", status("8"));
        assertNull(status(null));
    }

    /** "show/status" of the stored status with this presence_id (null: one without id), or null when there is none. */
    private static String status(String id) {
        // Keeps only rows whose isdefault column is null.
        Cursor rows = Engine.getInstance().getDatabaseService().getSQLiteDatabase().rawQuery(
                "select show, status from user_status where isdefault is null and "
                        + (id == null ? "presence_id is null" : "presence_id = ?"), id == null ? null : new String[] {id});
        try {
            // Only the first matching row is read; getString on a null column gives null, which
            // shows up as "null" in the result.
            return rows.moveToFirst() ? rows.getString(0) + "/" + rows.getString(1) : null;
        } finally {
            rows.close();
        }
    }
}
