/*
 * Runs two settings sub-screens after login against stub servers. The rights test denies one right
 * on the stub app server and checks that the rights screen shows the voice mark and hides the
 * video mark. The theme test picks a grid item and confirms it, then reopens the screen and reads
 * views built from the adapter to see where the chosen mark is.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;

import com.bw.acrophone.Screens.ScreenSettingsNew;
import com.bw.acrophone.Screens.ScreenSettingsPermission;
import com.bw.acrophone.Screens.ScreenSettingsTheme;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.testing.SettingsScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServers;

/** The rights screen marks the rights the server grants; a chosen theme stays chosen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRightsThemeTest {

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
    public void rightsScreenMarksOnlyGrantedRights() {
        servers.addAccount("alice", "secret");
        // Only video is denied, so the rights screen should hide its mark while voice stays
        // marked.
        servers.app.setRight("alice", "rights_video", false);
        ScreenSettingsNew settings = SettingsScreens.open(AppDriver.login(servers, "alice", "secret"));
        settings.findViewById(R.id.rl_permission).performClick();
        Activity rights = AppDriver.waitForActivity(settings, ScreenSettingsPermission.class);

        assertEquals(View.VISIBLE, rights.findViewById(R.id.img_permission_voice).getVisibility());
        assertEquals(View.GONE, rights.findViewById(R.id.img_permission_video).getVisibility());
    }

    @Test
    public void chosenThemeStaysChosen() {
        servers.addAccount("bob", "secret");
        ScreenSettingsNew settings = SettingsScreens.open(AppDriver.login(servers, "bob", "secret"));
        settings.findViewById(R.id.rl_theme).performClick();
        Activity theme = AppDriver.waitForActivity(settings, ScreenSettingsTheme.class);
        GridView themes = (GridView) theme.findViewById(R.id.setting_theme_gridview);
        ContactScreens.tap(themes, 2);
        // The theme choice takes effect only after its confirmation dialog is accepted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short settle lets the choice be stored before the screen is reopened.
        AppDriver.settle(200);

        settings.findViewById(R.id.rl_theme).performClick();
        Activity again = AppDriver.waitForActivity(settings, ScreenSettingsTheme.class);
        GridView shown = (GridView) again.findViewById(R.id.setting_theme_gridview);
        assertEquals(View.VISIBLE, chooseMark(shown, 2));
        // Position 0 must lose its mark, so only the chosen theme carries it.
        assertEquals(View.GONE, chooseMark(shown, 0));
    }

    /** The visibility of a theme's chosen mark. */
    private static int chooseMark(GridView themes, int position) {
        // Builds a new item view from the adapter with no view to reuse, so the mark reflects the
        // adapter's state rather than an already laid-out row.
        return themes.getAdapter().getView(position, null, themes).findViewById(R.id.image_choose).getVisibility();
    }
}
