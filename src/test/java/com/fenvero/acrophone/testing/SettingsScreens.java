package com.fenvero.acrophone.testing;

import android.view.View;

import com.bw.acrophone.MainTab;
import com.bw.acrophone.Screens.ScreenSettingsNew;
import com.fenvero.acrophone.R;

/** The settings screen as the More tab opens it. */
public final class SettingsScreens {

    private SettingsScreens() {
    }

    /** Taps Settings on the More tab and returns the settings screen. */
    public static ScreenSettingsNew open(MainTab main) {
        View more = CityTabs.open(main, main.getString(R.string.more)).getView();
        more.findViewById(R.id.more_fragment_setting).performClick();
        return AppDriver.waitForActivity(main, ScreenSettingsNew.class);
    }
}
