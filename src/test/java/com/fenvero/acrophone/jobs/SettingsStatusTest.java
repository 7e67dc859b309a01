package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
        final Activity status = AppDriver.waitForActivity(settings, ScreenSettingsState.class);

        status.findViewById(R.id.ll_state_perference).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_uc_name)).setText("In a meeting");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("status synced", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "个人状态同步成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("In a meeting", servers.app.getStatuses("alice").get(0).getStatus());
        assertEquals("In a meeting", ((TextView) status.findViewById(R.id.tv_state10)).getText().toString());

        status.findViewById(R.id.ll_state10).performClick();
        assertEquals(View.VISIBLE, status.findViewById(R.id.img_state10).getVisibility());
        assertEquals(View.GONE, status.findViewById(R.id.img_state1).getVisibility());
        assertNotNull(servers.xmpp.awaitReceived("alice", "<status>In a meeting</status>", AppDriver.TIMEOUT_MS));

        // the selected status changed: it stays selected and its new text is announced
        status.findViewById(R.id.ll_state10).performLongClick();
        dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_uc_name)).setText("In a call");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
}
