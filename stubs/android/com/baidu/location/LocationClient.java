/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClient. There is no
 * positioning service: once started, the client delivers to its registered listeners, on the main
 * thread, the location given by its setting, once right away and then every scan span (when the
 * option's scan span is 1000 ms or more) until stopped.
 * Setting (Java system properties): "baidu.location.lat" and "baidu.location.lng" (degrees; both
 * needed, else the result is TypeCriteriaException, no fix), optional "baidu.location.radius"
 * (metres, default 30) and, delivered when the option asks for the address,
 * "baidu.location.province", "baidu.location.city", "baidu.location.district",
 * "baidu.location.addr".
 * The fix type is TypeGpsLocation with the option's open-GPS set, else TypeNetWorkLocation.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private static final int MIN_SCAN_SPAN = 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable locateTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= MIN_SCAN_SPAN) {
                mainHandler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        // The setting, not the context, tells where the device is.
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /** Takes effect at once; a started client restarts its schedule with the new option. */
    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
        if (started) {
            mainHandler.removeCallbacks(locateTask);
            mainHandler.post(locateTask);
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        mainHandler.post(locateTask);
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(locateTask);
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation locate() {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(System.getProperty("baidu.location.lat", "").trim());
            longitude = Double.parseDouble(System.getProperty("baidu.location.lng", "").trim());
        } catch (NumberFormatException e) {
            return BDLocation.failure(BDLocation.TypeCriteriaException, time);
        }
        float radius;
        try {
            radius = Float.parseFloat(System.getProperty("baidu.location.radius", "30").trim());
        } catch (NumberFormatException e) {
            radius = 30f;
        }
        int type = option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        if (!option.isNeedAddress) {
            return new BDLocation(type, latitude, longitude, radius, time, null, null, null, null);
        }
        return new BDLocation(type, latitude, longitude, radius, time,
                System.getProperty("baidu.location.province"),
                System.getProperty("baidu.location.city"),
                System.getProperty("baidu.location.district"),
                System.getProperty("baidu.location.addr"));
    }
}
