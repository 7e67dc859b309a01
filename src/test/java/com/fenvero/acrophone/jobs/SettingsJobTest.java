/*
 * Drives the settings screen end to end against stub servers. Values typed or toggled are saved
 * when the back button closes the screen, some to the server's vCard and some to the engine
 * configuration, and they show again on reopening. One test seeds the user's own vCard from a peer
 * connection before login, edits it in the app, and checks that JABBERID survives the save.
 * Another opens settings from the login screen without logging in, and checks that a blank POC
 * port leaves the stored port unchanged.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.bw.acrophone.AppStart;
import com.bw.acrophone.Engine;
import com.bw.acrophone.MainTab;
import com.bw.acrophone.Screens.ContactVcard;
import com.bw.acrophone.Screens.ScreenSettingsNew;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.poc.util.AcroPocUtil;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.Peer;
import com.fenvero.acrophone.testing.SettingsScreens;

import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServers;
import stubserver.xmpp.XmlElement;

/**
 * Settings changed on the settings screen are kept, the name and signature on the server; the own card edited
 * keeps its JID; a blank POC port is not saved.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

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
    public void changedSettingsAreSavedAndShownAgain() {
        servers.addAccount("alice", "secret");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        ScreenSettingsNew settings = SettingsScreens.open(main);
        // Opened from the logged-in main screen, the settings screen hides the server settings.
        assertEquals(View.GONE, settings.findViewById(R.id.ll_server_settings).getVisibility());
        ((EditText) settings.findViewById(R.id.et_per_settings_displayname)).setText("Ally");
        ((EditText) settings.findViewById(R.id.et_per_settings_sign)).setText("On duty");
        // One click each; the checks below expect location reporting off and the back camera
        // chosen, that is, the front camera flag off.
        settings.findViewById(R.id.sc_report_location).performClick();
        settings.findViewById(R.id.rb_camera_back).performClick();
        settings.findViewById(R.id.ibtn_back).performClick();
        assertTrue(settings.isFinishing());
        // Back saves the settings; the controller then runs the rest of the lifecycle so the
        // screen is fully torn down.
        AppDriver.controller(settings).pause().stop().destroy();

        final String me = "alice@" + servers.xmpp.getDomain();
        // The vCard reaches the server asynchronously, so this polls the stub server's card map,
        // keyed by bare JID.
        AppDriver.waitUntil("vCard saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return servers.xmpp.getVCards().get(me) != null;
            }
        });
        XmlElement card = servers.xmpp.getVCards().get(me);
        // NICKNAME carries the display name typed above and DESC the signature.
        assertEquals("Ally", card.getChildText("NICKNAME"));
        assertEquals("On duty", card.getChildText("DESC"));
        assertFalse(Engine.getInstance().getConfigurationService().getBoolean("location_report", true));
        assertFalse(Engine.getInstance().getConfigurationService().getBoolean(NgnConfigurationEntry.GENERAL_USE_FFC, true));

        ScreenSettingsNew again = SettingsScreens.open(main);
        assertEquals("Ally", ((EditText) again.findViewById(R.id.et_per_settings_displayname)).getText().toString());
        assertFalse(((CompoundButton) again.findViewById(R.id.sc_report_location)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.rb_camera_back)).isChecked());
    }

    @Test
    public void ownCardEditedKeepsItsJabberId() throws Exception {
        servers.addAccount("alice", "secret");
        final String me = "alice@" + servers.xmpp.getDomain();
        // The card is seeded through a separate connection, which is then closed, so the app's
        // login finds it on the server.
        XMPPConnection elsewhere = Peer.login(servers, "alice", "secret", "desk");
        VCard seeded = new VCard();
        seeded.setField("JABBERID", me);
        seeded.setNickName("Ally");
        seeded.save(elsewhere);
        Peer.disconnect(elsewhere);

        MainTab main = AppDriver.login(servers, "alice", "secret");
        SettingsScreens.open(main).findViewById(R.id.rl_pervcard).performClick();
        final ContactVcard vcard = AppDriver.waitForActivity(main, ContactVcard.class);
        // Waiting for the loaded nickname makes sure the edit below is applied to the loaded card,
        // not made before the card arrives.
        AppDriver.waitUntil("own card shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Ally".equals(((EditText) vcard.findViewById(R.id.et_vcard_nick)).getText().toString());
            }
        });
        ((EditText) vcard.findViewById(R.id.et_vcard_nick)).setText("Ally W");
        vcard.findViewById(R.id.btn_save).performClick();
        AppDriver.waitUntil("own card saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Ally W".equals(servers.xmpp.getVCards().get(me).getChildText("NICKNAME"));
            }
        });
        // The save must write JABBERID back with the bare JID that was seeded.
        assertEquals(me, servers.xmpp.getVCards().get(me).getChildText("JABBERID"));
    }

    @Test
    public void blankPocPortKeepsTheStoredPort() {
        // Points the app at the stub servers without logging in, so launch stops at the login
        // form.
        servers.pointApp(AppDriver.app());
        Activity login = AppStart.launch();
        login.findViewById(R.id.tv_logset).performClick();
        ScreenSettingsNew settings = AppDriver.waitForActivity(login, ScreenSettingsNew.class);
        EditText port = (EditText) settings.findViewById(R.id.et_poc_settings_port);
        String stored = port.getText().toString();
        // Whitespace only is the blank case; the port shown before it came from storage.
        port.setText("   ");
        settings.findViewById(R.id.ibtn_back).performClick();
        AppDriver.controller(settings).pause().stop().destroy();
        // Reads the int from StoreMapData, with the default port as fallback, and compares it as
        // text with the port first shown.
        assertEquals(stored, String.valueOf(AppDriver.app().getSharedPreferences("StoreMapData", Context.MODE_PRIVATE)
                .getInt(AcroPocUtil.POC_SERVICE_PORT, AcroPocUtil.DEFAULT_POC_SERVICE_PORT)));
    }
}
