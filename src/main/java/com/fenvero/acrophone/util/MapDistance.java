package com.fenvero.acrophone.util;

import android.text.TextUtils;

import java.text.DecimalFormat;

/**
 * Distance between two points given as longitude/latitude in degrees (great-circle distance on
 * the earth's mean radius), and the texts that show a distance in metres or kilometres.
 */
public class MapDistance {

    /**
     * Mean earth radius in metres.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    private static MapDistance sInstance;

    private MapDistance() {
    }

    public static synchronized MapDistance getInstance() {
        if (sInstance == null) {
            sInstance = new MapDistance();
        }
        return sInstance;
    }

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * Distance in metres between (lng1, lat1) and (lng2, lat2).
     */
    public double getLongDistanceMeters(double lng1, double lat1, double lng2, double lat2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }

    /**
     * Distance between two close points (a few kilometres) as display text, from the flat
     * approximation of the earth's surface around them.
     */
    public String getShortDistance(double lng1, double lat1, double lng2, double lat2) {
        double meanLat = rad((lat1 + lat2) / 2);
        double dx = rad(lng2 - lng1) * Math.cos(meanLat) * EARTH_RADIUS;
        double dy = rad(lat2 - lat1) * EARTH_RADIUS;
        return formatMeters(Math.sqrt(dx * dx + dy * dy));
    }

    /**
     * Distance between the two points as display text, e.g. "350米" or "1.25公里".
     */
    public String getLongDistance(double lng1, double lat1, double lng2, double lat2) {
        return formatMeters(getLongDistanceMeters(lng1, lat1, lng2, lat2));
    }

    /**
     * A distance given as text in metres (e.g. an accident's range) as display text. Text that is
     * not a number is shown unchanged.
     */
    public String formatMetersText(String meters) {
        if (TextUtils.isEmpty(meters)) {
            return "";
        }
        try {
            return formatMeters(Double.parseDouble(meters.trim()));
        } catch (NumberFormatException e) {
            return meters;
        }
    }

    private String formatMeters(double meters) {
        if (meters < 1000) {
            return new DecimalFormat("0").format(meters) + "米";
        }
        return new DecimalFormat("0.##").format(meters / 1000) + "公里";
    }
}
