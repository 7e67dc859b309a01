package com.fenvero.acrophone.testing;

import android.support.v4.app.Fragment;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.ui.map.BaiduMapActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The places the map search stand-in knows (its setting "baidu.poi.file"), and the map screen of the More tab. */
public final class MapPlaces {

    private static final String SETTING = "baidu.poi.file";

    private MapPlaces() {
    }

    /** Sets the places, each "city\tname\taddress\tlatitude\tlongitude[\tphone]". */
    public static void set(String... places) {
        try {
            File file = File.createTempFile("places", ".tsv");
            file.deleteOnExit();
            Files.write(file.toPath(), Arrays.asList(places), StandardCharsets.UTF_8);
            System.setProperty(SETTING, file.getPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void clear() {
        String file = System.getProperty(SETTING);
        if (file != null) {
            new File(file).delete();
            System.clearProperty(SETTING);
        }
    }

    /** Taps the map entry of the More tab and lets the map take its first location fix. */
    public static BaiduMapActivity open(MainTab main) {
        Fragment more = CityTabs.open(main, main.getString(R.string.more));
        BaiduMapActivity map = (BaiduMapActivity) CityTabs.tap(main, more.getView().findViewById(R.id.more_fragment_map));
        AppDriver.settle(100);
        return map;
    }
}
