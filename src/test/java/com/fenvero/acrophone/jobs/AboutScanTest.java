/*
 * Drives the About screen's scan entry. It covers the camera permission request, the scanner
 * activity started for a result, and how the scanned text is handled. The scan helper sets the
 * text in the system property qrcode.scan.content before the scanner opens, and tearDown clears it
 * so it does not carry into the next test. A scanned HTTP link must start WebViewOldActivity with
 * the link as its url extra, while text that is no link must give the unrecognised-code toast.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.example.qrcode.ScannerActivity;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AboutScreens;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.ui.defence.WebViewOldActivity;
import com.fenvero.acrophone.ui.setting.SettingAboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

/** Scanning a QR code: the camera permission is asked for, a link opens in the web view. */
@RunWith(RobolectricTestRunner.class)
public class AboutScanTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
    }

    @After
    public void tearDown() {
        System.clearProperty("qrcode.scan.content");
        servers.stop();
    }

    /**
     * Adds the account with password secret, logs in and opens About; each test calls it with its
     * own user.
     */
    private SettingAboutActivity about(String user) {
        servers.addAccount(user, "secret");
        return AboutScreens.open(AppDriver.login(servers, user, "secret"));
    }

    /** Runs the scanner the About screen started and hands its result back. */
    private static void scan(SettingAboutActivity about, String content) {
        System.setProperty("qrcode.scan.content", content);
        // Takes the for-result intent the About screen started, which must target ScannerActivity.
        ShadowActivity.IntentForResult request = shadowOf(about).getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity scanner = AppDriver.open(request.intent);
        // Hands the scanner's result code and result intent back to the About screen, as the
        // framework does when a started-for-result activity finishes.
        shadowOf(about).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void scannedLinkOpensAfterTheCameraIsAllowed() {
        SettingAboutActivity about = about("alice");
        about.findViewById(R.id.layout_scan).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(about).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

        // Granting in the shadow application and then calling onRequestPermissionsResult by hand
        // plays the user's answer; the scan helper then expects the scanner to have been started.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA);
        about.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        scan(about, servers.http.getBaseUrl() + "notice/7");

        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewOldActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(servers.http.getBaseUrl() + "notice/7", page.getStringExtra("url"));
    }

    @Test
    public void codeThatIsNoLinkIsReported() {
        // Granted before the click, so this test's scan needs no permission round trip.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA);
        SettingAboutActivity about = about("bob");
        about.findViewById(R.id.layout_scan).performClick();
        scan(about, "PO-2024-0042");

        assertEquals("二维码无法识别", ShadowToast.getTextOfLatestToast());
    }
}
