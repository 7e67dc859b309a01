/*
 * Puts a 10000-byte release file on the FTP server and points the app server's FTP details and
 * version record at it. The About screen's version check must then offer it in a dialog.
 * Confirming the dialog must download the file and start a VIEW intent with the APK type, whose
 * local file has the same name and bytes. A second test reaches About through the sliding menu and
 * checks the current version it shows.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AboutScreens;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.ui.setting.SettingAboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/** The version check finds a newer release and downloads it from the file server for install; the sliding menu opens About. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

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
    public void newerVersionIsOfferedAndDownloadedForInstall() throws Exception {
        // Reports external storage as mounted, so the app finds it available for the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] apk = new byte[10000];
        // The fixed seed gives the same 10000 bytes on every run; the last assertion compares all
        // of them with the downloaded file.
        new Random(9).nextBytes(apk);
        // the release lies two folders deep on the file server
        File release = new File(servers.ftp.getRoot(), "pub/clientVersion/acrophone-9.9.9.apk");
        release.getParentFile().mkdirs();
        Files.write(release.toPath(), apk);
        // Points the app server's FTP details at this FTP server and its root, so the client can
        // fetch the release path that is set next.
        servers.app.setFtpInfo(servers.ftp.getHost(), servers.ftp.getHost(), servers.ftp.getPort(), "files", "files",
                servers.ftp.getRoot());
        // The release path is relative to the FTP root and matches where the file was written
        // above; the 12 shows up in the dialog as the size 12M.
        servers.app.setAppVersion("9.9.9", "12", "crash on start", "call recording",
                "pub/clientVersion/acrophone-9.9.9.apk");
        servers.addAccount("alice", "secret");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        SettingAboutActivity about = AboutScreens.open(main);
        // The current version shown before the check is 06.00.00, so 9.9.9 counts as newer.
        assertEquals("当前版本：06.00.00", ((TextView) about.findViewById(R.id.current_version)).getText().toString());

        about.findViewById(R.id.about_check_new_version).performClick();
        AppDriver.waitUntil("update offered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        // Only the start of the message is checked, with the new version and the size; the rest of
        // the text may vary.
        assertTrue(ContactScreens.dialogMessage().startsWith("最新版本号：9.9.9\n新版本大小：12M"));
        ContactScreens.press(DialogInterface.BUTTON_POSITIVE);

        // A one-element array lets the anonymous Callable keep the intent it finds, since a
        // captured local variable must be final.
        final Intent[] install = new Intent[1];
        AppDriver.waitUntil("install started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes the next started intent off the application's queue, and the
                // first one with the VIEW action ends the wait; other started activities are
                // passed over.
                Intent started = shadowOf(AppDriver.app()).getNextStartedActivity();
                if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                    install[0] = started;
                }
                return install[0] != null;
            }
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The intent's data is read as a file URI, so its path names the downloaded file on disk.
        File downloaded = new File(install[0].getData().getPath());
        assertEquals("acrophone-9.9.9.apk", downloaded.getName());
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void theSlidingMenuOpensTheAboutScreen() throws Exception {
        servers.addAccount("bob", "secret");
        MainTab main = AppDriver.login(servers, "bob", "secret");
        // Uses the sliding-menu helper from SessionExitTest to open About from the main screen.
        SessionExitTest.tapSlidingMenu(main, R.id.sliding_about);
        SettingAboutActivity about = AppDriver.waitForActivity(main, SettingAboutActivity.class);
        assertEquals("当前版本：06.00.00", ((TextView) about.findViewById(R.id.current_version)).getText().toString());
    }
}
