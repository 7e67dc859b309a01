package com.fenvero.acrophone.testing;

import android.view.View;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.ui.setting.SettingAboutActivity;

/** The About and help screen as the More tab opens it. */
public final class AboutScreens {

    private AboutScreens() {
    }

    /** Taps About on the More tab and returns the About screen. */
    public static SettingAboutActivity open(MainTab main) {
        View more = CityTabs.open(main, main.getString(R.string.more)).getView();
        more.findViewById(R.id.more_fragment_about).performClick();
        return AppDriver.waitForActivity(main, SettingAboutActivity.class);
    }
}
