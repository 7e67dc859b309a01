/*
 * Checks the limits and saves the settings screen applies. Most tests log in through openSettings
 * and change one thing. They confirm through the screen or its dialogs, then read back the engine
 * configuration, the app's shared preferences, the alarm shadow, or files on external storage. The
 * server-settings test instead starts from the login screen without logging in. Each test has its
 * own stub servers.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bw.acrophone.Engine;
import com.bw.acrophone.MainActivity;
import com.bw.acrophone.AppStart;
import com.bw.acrophone.Screens.ScreenSettingsNew;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.testing.SettingsScreens;
import com.fenvero.acrophone.ui.setting.SettingDatacleanActivity;

import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/** The rules the settings screen keeps. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private ScreenSettingsNew openSettings(String user) {
        // Every account gets the same password, so a test only needs its own user name.
        servers.addAccount(user, "secret");
        return SettingsScreens.open(AppDriver.login(servers, user, "secret"));
    }

    @Test
    public void reportIntervalOutsideOneToTwoHoursKeepsTheScreenOpen() {
        ScreenSettingsNew settings = openSettings("alice");
        ((EditText) settings.findViewById(R.id.et_location_report_interval)).setText("9000");
        // The interval is checked on back; 9000 is above the 7200 s upper limit the toast names.
        settings.findViewById(R.id.ibtn_back).performClick();

        assertEquals("上报间隔1-7200s", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        // The screen stays open and the stored interval still reads 60000, the same as its
        // fallback, so nothing else was stored.
        assertEquals(60000, Engine.getInstance().getConfigurationService().getInt("location_report_interval", 60000));
    }

    @Test
    public void audioCodecsCannotAllBeTurnedOff() {
        ScreenSettingsNew settings = openSettings("bob");
        // Read before the dialog so the value after the failed save can be compared with it.
        int codecs = Engine.getInstance().getConfigurationService().getInt(NgnConfigurationEntry.MEDIA_CODECS,
                NgnConfigurationEntry.DEFAULT_MEDIA_CODECS);
        settings.findViewById(R.id.rl_sounddecode).performClick();
        AppDriver.settle(100);
        for (String codec : new String[] {"PCMA", "PCMU", "G.722"}) {
            // Each listed codec is picked in the dialog list, and the check below expects that to
            // leave none on, so the save fails.
            ContactScreens.chooseItem(codec);
        }
        ContactScreens.press(DialogInterface.BUTTON_POSITIVE);
        AppDriver.settle(200);

        assertEquals(settings.getString(R.string.save_codec_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(codecs, Engine.getInstance().getConfigurationService().getInt(NgnConfigurationEntry.MEDIA_CODECS,
                NgnConfigurationEntry.DEFAULT_MEDIA_CODECS));
    }

    @Test
    public void serverSettingsAreOfferedFromTheLoginScreen() {
        servers.pointApp(AppDriver.app());
        Activity login = AppStart.launch();
        login.findViewById(R.id.tv_logset).performClick();
        ScreenSettingsNew settings = AppDriver.waitForActivity(login, ScreenSettingsNew.class);
        // From the login screen the server settings section is visible, unlike after login.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_server_settings).getVisibility());

        ((EditText) settings.findViewById(R.id.et_per_settings_uumport)).setText("18099");
        settings.findViewById(R.id.ibtn_back).performClick();
        AppDriver.controller(settings).pause().stop().destroy();
        // The typed port is stored as a string under privilege_service_port once back closes the
        // screen.
        assertEquals("18099", AppDriver.app().getSharedPreferences(StubServers.APP_SETTINGS, Context.MODE_PRIVATE)
                .getString("privilege_service_port", null));
    }

    @Test
    public void chosenRingtoneIsKept() {
        ScreenSettingsNew settings = openSettings("carol");
        settings.findViewById(R.id.rl_ringset).performClick();
        ContactScreens.chooseItem("Clouds.ogg");
        ContactScreens.press(DialogInterface.BUTTON_POSITIVE);
        AppDriver.settle(200);

        settings.findViewById(R.id.rl_ringset).performClick();
        // The reopened dialog must show the chosen ringtone's list position 2 as checked.
        assertEquals(2, ContactScreens.dialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void newLanguageRestartsTheApp() {
        ScreenSettingsNew settings = openSettings("dave");
        settings.findViewById(R.id.layout_set_language).performClick();
        ContactScreens.chooseItem("English");
        ContactScreens.press(DialogInterface.BUTTON_POSITIVE);
        AppDriver.settle(200);
        // The first positive button confirms the language; this second one answers the dialog that
        // follows it.
        ContactScreens.press(DialogInterface.BUTTON_POSITIVE);
        AppDriver.settle(500);

        // The English choice is stored as language index 3.
        assertEquals(3, AppDriver.app().getSharedPreferences(StubServers.APP_SETTINGS, Context.MODE_PRIVATE)
                .getInt("app_language_index", 0));
        // the restart is set from a thread of its own
        final AlarmManager alarms = (AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE);
        AppDriver.waitUntil("the restart to be set", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(alarms).peekNextScheduledAlarm() != null;
            }
        });
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(restart);
        // The restart's intent targets MainActivity, the launcher.
        assertEquals(MainActivity.class.getName(),
                shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void safeCleanClearsTheCacheAndKeepsVoiceMessages() throws Exception {
        File app = new File(Environment.getExternalStorageDirectory(), "Acrophone");
        File cached = new File(app, "cache/avatar.jpg");
        File voice = new File(app, "voice/v1.amr");
        for (File f : new File[] {cached, voice}) {
            f.getParentFile().mkdirs();
            // Two 2048-byte files, one under cache and one under voice, add up to the 4.00KB
            // shown; cleaning must remove only the cache file, leaving 2.00KB.
            Files.write(f.toPath(), new byte[2048]);
        }
        ScreenSettingsNew settings = openSettings("erin");
        settings.findViewById(R.id.clean_sdcard).performClick();
        Activity clean = AppDriver.waitForActivity(settings, SettingDatacleanActivity.class);
        assertEquals("4.00KB", ((TextView) clean.findViewById(R.id.app_occupy_num)).getText().toString());

        clean.findViewById(R.id.clean_peace).performClick();
        // Confirming the dialog opened by the clean_peace option runs the cleanup.
        ContactScreens.press(DialogInterface.BUTTON_POSITIVE);
        AppDriver.settle(200);

        assertFalse(cached.exists());
        assertTrue(voice.exists());
        assertEquals("2.00KB", ((TextView) clean.findViewById(R.id.app_occupy_num)).getText().toString());
    }
}
