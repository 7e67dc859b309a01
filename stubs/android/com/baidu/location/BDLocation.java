/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one location result, as
 * LocationClient delivers it. Reads no setting.
 */
package com.baidu.location;

public class BDLocation {

    /** A fix from satellite positioning. */
    public static final int TypeGpsLocation = 61;
    /** No position could be determined (nothing to locate by). */
    public static final int TypeCriteriaException = 62;
    /** A fix from the offline database. */
    public static final int TypeOffLineLocation = 66;
    /** A fix from network positioning. */
    public static final int TypeNetWorkLocation = 161;

    /** The value of latitude and longitude when there is no fix. */
    private static final double NO_VALUE = Double.MIN_VALUE;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String time;
    private final String province;
    private final String city;
    private final String district;
    private final String addrStr;

    BDLocation(int locType, double latitude, double longitude, float radius, String time,
               String province, String city, String district, String addrStr) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.time = time;
        this.province = province;
        this.city = city;
        this.district = district;
        this.addrStr = addrStr;
    }

    static BDLocation failure(int locType, String time) {
        return new BDLocation(locType, NO_VALUE, NO_VALUE, 0f, time, null, null, null, null);
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    /** When the location was taken, "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
