/*
 * Checks the help pages and the version check on the About screen against servers started for each
 * test. The introduction and FAQ entries each open a screen whose web view must load a page under
 * the HTTP server's base URL. The loaded page is read from the shadow WebView's last loaded URL. A
 * second test makes the server announce 06.00.00, the version the client shows, and waits for the
 * is-latest toast.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AboutScreens;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.ui.setting.QuestionActivity;
import com.fenvero.acrophone.ui.setting.SettingAboutActivity;
import com.fenvero.acrophone.ui.setting.SettingIntroduceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServers;

/** The introduction and the FAQ pages of the web server, and a version check with nothing newer. */
@RunWith(RobolectricTestRunner.class)
public class AboutHelpTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * Returns the URL the screen's web view loaded last; both help screens use the same view id,
     * so one helper serves both.
     */
    private static String page(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.web_page_view)).getLastLoadedUrl();
    }

    @Test
    public void introductionAndFaqShowTheirPages() {
        servers.addAccount("alice", "secret");
        SettingAboutActivity about = AboutScreens.open(AppDriver.login(servers, "alice", "secret"));

        // Both clicks are made on the About screen, which stays the starting activity for each
        // wait.
        about.findViewById(R.id.about_introduce).performClick();
        Activity introduction = AppDriver.waitForActivity(about, SettingIntroduceActivity.class);
        assertEquals(servers.http.getBaseUrl() + "api/instructions", page(introduction));

        about.findViewById(R.id.about_question).performClick();
        Activity faq = AppDriver.waitForActivity(about, QuestionActivity.class);
        assertEquals(servers.http.getBaseUrl() + "api/questions", page(faq));
    }

    @Test
    public void sameVersionIsReportedAsTheLatest() {
        // Announces 06.00.00, equal to the current version the About screen shows, so there is
        // nothing newer to offer; the two empty strings take the places AboutJobTest fills with
        // text.
        servers.app.setAppVersion("06.00.00", "12", "", "", "clientVersion/acrophone-06.00.00.apk");
        servers.addAccount("bob", "secret");
        MainTab main = AppDriver.login(servers, "bob", "secret");
        final SettingAboutActivity about = AboutScreens.open(main);

        about.findViewById(R.id.about_check_new_version).performClick();
        // Polls until the latest toast equals the is-latest string resource, read from the About
        // screen so it matches the app's own resources.
        AppDriver.waitUntil("version answered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return about.getString(R.string.about_is_latest_version).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
