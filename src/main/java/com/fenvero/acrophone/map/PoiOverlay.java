/*
 * Turns a PoiResult into numbered map markers and routes marker clicks back to a listener. setData
 * stores the result. getOverlayOptions builds a normal marker for each POI with a location, and
 * setMarker rebuilds the same set with one POI drawn highlighted. Each normal marker carries a
 * Bundle whose "index" is the POI's position in getAllPoi, and onMarkerClick reads it to call
 * onPoiClick and then the registered listener. Both builders clear and refill one shared
 * markerList and return it directly, so a list obtained earlier changes on the next build.
 */
package com.fenvero.acrophone.map;

import android.os.Bundle;
import android.util.Log;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay extends OverlayManager  {

    private PoiResult mPoiResult = null;

    /**
     * Caps the markers built from one result at ten, so icon numbers in the asset names run from 1
     * to 10.
     */
    private static final int MAX_POI_SIZE = 10;
    private PoiOverLayoutClickListener mListener;

    /**
     * 构造函数
     *
     * @param baiduMap 该类持有的 BaiduMap 引用
     */
	public PoiOverlay(BaiduMap baiduMap) {
	    super(baiduMap);
    }
    private List<OverlayOptions>  markerList = new ArrayList<OverlayOptions>();
	
    public void setData(PoiResult result) {
        mPoiResult = result;
    }

    /**
     * 获取标志物的 OverlayOptions
     */
    @Override
    public final List<OverlayOptions> getOverlayOptions() {
        if (mPoiResult == null || mPoiResult.getAllPoi() == null) {
            return null;
        }
        markerList.clear();
        // k counts only POIs that get a marker, so the icon number and the stored index can
        // differ. For POIs A, B without a location, and C, A gets Icon_mark1 with index 0 and C
        // gets Icon_mark2 with index 2.
        int k = 0;
        for (int i = 0; i < mPoiResult.getAllPoi().size() && k < MAX_POI_SIZE; i++) {
            if (mPoiResult.getAllPoi().get(i).location == null) {
                continue;
            }
            k++;
            Bundle bundle = new Bundle();
           bundle.putInt("index", i);        
            markerList.add(new MarkerOptions().icon(BitmapDescriptorFactory.fromAssetWithDpi("Icon_mark"+k+".png"))
            		.extraInfo(bundle)
                    .position(mPoiResult.getAllPoi().get(i).location));
            
        }
  

        return markerList;
    }
    
    /**
     *   设置bitmap
     */
    @Override
    public List<OverlayOptions> setMarker(int selected){
    	if(markerList != null){
    		markerList.clear();
    	}else{
    		return markerList;
    	}
    	
    	if (mPoiResult == null || mPoiResult.getAllPoi() == null) {
            return markerList;
        }
    	
        // Icons here are numbered like getOverlayOptions: POIs without a location are skipped
        // and at most MAX_POI_SIZE markers are built.
        int n = 0;
        for (int i = 0; i < mPoiResult.getAllPoi().size() && n < MAX_POI_SIZE; i++) {
            if (mPoiResult.getAllPoi().get(i).location == null) {
                continue;
            }
            n++;
        	// The highlighted marker gets no extraInfo, so a click on it falls through
        	// onMarkerClick and returns false.
        	if(i == selected){
        		markerList.add(new MarkerOptions().position(mPoiResult.getAllPoi().get(i).location)
        				.icon(BitmapDescriptorFactory.fromAssetWithDpi("Icon_bmark"+n+".png")));
        	}else{
        		 Log.d("SourceMapActivity", "setMarker i: "+i);
        		 Bundle bundle = new Bundle();
        		 bundle.putInt("index", i);        		 
        		 markerList.add(new MarkerOptions().icon(BitmapDescriptorFactory.fromAssetWithDpi("Icon_mark"+n+".png"))
	                    .extraInfo(bundle)
	                    .position(mPoiResult.getAllPoi().get(i).location));
        	}
        }
        
        return markerList;
    }

    /**
     * 获取 PoiResult
     *
     * @return PoiResult poi 搜索返回的结果
     */
    public PoiResult getPoiResult() {
        return mPoiResult;
    }

    /**
     * 覆写此方法以改变默认点击行为
     *
     * @param i 被点击的 poi 在 {@link PoiResult#getAllPoi()} 中的索引
     * @return 是否处理了该点击事件
     */
    public boolean onPoiClick(int i,Marker marker) {
        // Requires data to have been set and i to be a valid position in getAllPoi. mListener must
        // be registered before any click reaches here.
        PoiInfo poi = getPoiResult().getAllPoi().get(i);
        Log.d("PoiOverLay", "Name: "+poi.name);
        Log.d("PoiOverLay", "Addr: "+poi.address);
        mListener.onPoiOverlayClick(i,marker);
        return true;

    }
    
    public interface PoiOverLayoutClickListener{
    	public void onPoiOverlayClick(int i,Marker marker);
    }
    
    public void setPoiOverlayClickListener(PoiOverLayoutClickListener listener){
    	this.mListener = listener;
    }
    @Override
    public final boolean onMarkerClick(Marker marker) {
        // Markers that are not in this overlay's list are left for other handlers by returning
        // false.
        if (!mOverlayList.contains(marker)) {
            return false;
        }
        if (marker.getExtraInfo() != null) {           
            return onPoiClick(marker.getExtraInfo().getInt("index"),marker);
        }
        return false;
    }

    /**
     * 覆写此方法以改变默认点击行为
     *
     * @param polyline 被点击的 polyline
     * @return 是否处理了该点击事件
     */
    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }


}
