package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.bw.acrophone.Engine;
import com.bw.acrophone.MainTab;
import com.bw.acrophone.Screens.ScreenSettingsNew;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.SettingsScreens;

import org.fenvavia.ngn.utils.NgnConfigurationEntry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServers;
import stubserver.xmpp.XmlElement;

/** J36: settings changed on the settings screen are kept, the name and signature on the server. */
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
        assertEquals(View.GONE, settings.findViewById(R.id.ll_server_settings).getVisibility());
        ((EditText) settings.findViewById(R.id.et_per_settings_displayname)).setText("Ally");
        ((EditText) settings.findViewById(R.id.et_per_settings_sign)).setText("On duty");
        settings.findViewById(R.id.sc_report_location).performClick();
        settings.findViewById(R.id.rb_camera_back).performClick();
        settings.findViewById(R.id.ibtn_back).performClick();
        assertTrue(settings.isFinishing());
        AppDriver.controller(settings).pause().stop().destroy();

        final String me = "alice@" + servers.xmpp.getDomain();
        AppDriver.waitUntil("vCard saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return servers.xmpp.getVCards().get(me) != null;
            }
        });
        XmlElement card = servers.xmpp.getVCards().get(me);
        assertEquals("Ally", card.getChildText("NICKNAME"));
        assertEquals("On duty", card.getChildText("DESC"));
        assertFalse(Engine.getInstance().getConfigurationService().getBoolean("location_report", true));
        assertFalse(Engine.getInstance().getConfigurationService().getBoolean(NgnConfigurationEntry.GENERAL_USE_FFC, true));

        ScreenSettingsNew again = SettingsScreens.open(main);
        assertEquals("Ally", ((EditText) again.findViewById(R.id.et_per_settings_displayname)).getText().toString());
        assertFalse(((CompoundButton) again.findViewById(R.id.sc_report_location)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.rb_camera_back)).isChecked());
    }
}
