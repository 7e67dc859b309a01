/*
 * Wraps one Baidu LocationClient and passes each location result to the registered listeners. init
 * must run before addLocationListener or removeLocationListener, or those throw
 * IllegalStateException; it creates the client, applies the options and registers a callback that
 * sorts each result by location type into success or failure. Adding a listener starts the client
 * if it is not already started, and removing a listener that leaves the list empty stops it.
 * Listeners that implement OnceLocationListener are removed after their first callback, success or
 * failure, and that removal can itself stop the client.
 */
package com.fenvero.acrophone.util;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 百度定位帮助类（单例模式）
 */
public class LocationHelper {

    private static final String TAG = LocationHelper.class.getCanonicalName();
    
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static LocationHelper sInstance;
    /**
     * Dispatch loops over a copy of this list, so a listener removed during a callback does not
     * disturb the loop that is running.
     */
    private List<LocationListener> mListeners = Collections.synchronizedList(new ArrayList<LocationListener>());
    /**
     * Set by the first init call, so later calls keep the first client; add and remove check it
     * before touching mLocationClient.
     */
    private boolean mIsInit = false;
    private LocationClient mLocationClient;
    private static final int DEFAULT_INTERVAL = 10000;
    /**
     * Interval between fixes in milliseconds, for example 10000 for 10 s; it is read only when
     * init builds the client options.
     */
    private int mLocationInterval = DEFAULT_INTERVAL;

    /**
     * 定位监听器
     */
    public interface LocationListener{
        public void onLocationSuccess(BDLocation location);
        /**
         * Receives the raw result and a message that carries the location type code.
         */
        public void onLicationFail(BDLocation BDLocation, String errMsg);
    }
    
    /**
     * 在完成一次定位后自动移除自己的定位监听器
     */
    public interface OnceLocationListener extends LocationListener{
        
    }
    
    private LocationHelper(){
    }
    
    public static LocationHelper getInstance(){
        if (sInstance == null) {
            sInstance = new LocationHelper();
        }
        return sInstance;
    }
    
    public void init(Context context){
        if (!mIsInit) {
            mIsInit = true;
            
            //初始化百度地图定位客户端
            mLocationClient = new LocationClient(context);
            mLocationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // GPS, offline and network types count as success.
                    switch (location.getLocType()) {
                    case BDLocation.TypeGpsLocation:
                    case BDLocation.TypeOffLineLocation:
                    case BDLocation.TypeNetWorkLocation:
                        Log.d(TAG, "定位成功,定位方式：" + location.getLocType()
                                + ",longitude:" + location.getLongitude()
                                + ", latitude:" + location.getLatitude());
                        callSuccessMethod(location);
                        break;
                    // Any other type code is reported to every listener as a failure.
                    default:
                        Log.d(TAG, "定位失败，失败原因：" + location.getLocType());
                        callFailMethod(location);
                        break;
                    }
                }
            });
            //设置定位参数
            LocationClientOption option = new LocationClientOption();
            // The interval is copied into the option here, so setLocationInterval has no effect on
            // a client that init has already built.
            option.setScanSpan(mLocationInterval);
            option.setIsNeedAddress(true); //返回的定位结果包含地址信息
            option.setOpenGps(true); // 是否打开GPS
            option.setCoorType("bd09ll"); //坐标系为百度经纬度  返回的定位结果是百度经纬度,默认值gcj02
            option.setIsNeedLocationDescribe(true); //返回的定位结果包含手机机位置描述
            option.setIsNeedLocationPoiList(true);
            option.setIgnoreKillProcess(true); //定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认（建议）不杀死 
            option.SetIgnoreCacheException(false);
            option.setEnableSimulateGps(false); //设置是否需要过滤GPS仿真结果，默认需要
            mLocationClient.setLocOption(option);
            
        }
    }
    
    private void callSuccessMethod(BDLocation location){
        List<OnceLocationListener> onceLocationListeners = new ArrayList<OnceLocationListener>();
        // Iterates over a snapshot, so a listener added or removed inside a callback changes the
        // live list but not this loop.
        for (LocationListener ll : new ArrayList<LocationListener>(mListeners)) {
            ll.onLocationSuccess(location);
            if (ll instanceof OnceLocationListener) {
                onceLocationListeners.add((OnceLocationListener) ll);
            }
        }
        // Once listeners are removed after all listeners have been notified; the removal that
        // empties the list stops the client.
        for (OnceLocationListener ol : onceLocationListeners) {
            removeLocationListener(ol);
        }
    }
    private void callFailMethod(BDLocation location){
        List<OnceLocationListener> onceLocationListeners = new ArrayList<OnceLocationListener>();
        for (LocationListener ll : new ArrayList<LocationListener>(mListeners)) {
            // Same two-pass dispatch as callSuccessMethod, with a message built from the type
            // code.
            ll.onLicationFail(location, "失败原因" + location.getLocType());
            if (ll instanceof OnceLocationListener) {
                onceLocationListeners.add((OnceLocationListener) ll);
            }
        }
        for (OnceLocationListener ol : onceLocationListeners) {
            removeLocationListener(ol);
        }
    }
    
    
    /**
     * 设置定位间隔，请在addLocationListener之前设置，否则请在定位服务停止后才设置
     * @param locationInterval 定位间隔单位毫秒
     */
    public void setLocationInterval(int locationInterval){
        // Only stores the value; it reaches the client when init runs afterwards.
        mLocationInterval = locationInterval;
    }

    /**
     * A listener added twice gets two callbacks per result and needs two removes, because the list
     * allows duplicates.
     */
    public synchronized void addLocationListener(LocationListener locationListener) {
        if (!mIsInit) {
            throw new IllegalStateException(TAG + "请先初始化");
        }
        Log.d(TAG, "add listener");
        mListeners.add(locationListener);
        // The client is started only if it is not already running, so later additions share the
        // running client.
        if (! mLocationClient.isStarted()) {
            Log.d(TAG, "定位服务未启动，现在启动它");
            mLocationClient.start();
        }
        
    }

    public synchronized void removeLocationListener(LocationListener locationListener) {
        if (!mIsInit) {
            throw new IllegalStateException(TAG + "请先初始化");
        }
        // remove drops only the first matching entry; the client stops once no entries remain.
        mListeners.remove(locationListener);
        if (mListeners.size() == 0) {
            Log.d(TAG, "关闭定位");
            mLocationClient.stop();
        }
    }

}
