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

    /** The phone's position in the field-work tests, as the location stand-in reports it ("baidu.location.*"). */
    private static final String[][] FIELD_FIX = {{"lat", "26.58"}, {"lng", "106.72"}, {"province", "贵州省"},
            {"city", "贵阳市"}, {"district", "云岩区"}, {"addr", "贵州省贵阳市云岩区中华北路1号"}};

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

    /** Puts the phone at the field-work position. */
    public static void locateInTheField() {
        for (String[] p : FIELD_FIX) {
            System.setProperty("baidu.location." + p[0], p[1]);
        }
    }

    public static void clearLocation() {
        for (String[] p : FIELD_FIX) {
            System.clearProperty("baidu.location." + p[0]);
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
