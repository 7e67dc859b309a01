/*
 * Places a marker for each TravelPoi that has a PoiInfo and passes marker clicks to a listener.
 * setData keeps the given list itself, so later changes to that list show up in the next build.
 * getOverlayOptions draws every marker with the normal drawable, while setMarker redraws them with
 * one entry in the selected drawable. Unlike PoiOverlay, the count has no cap and the icons are
 * not numbered. Each normal marker's Bundle holds its position in poiInfoList as "index", and
 * onMarkerClick uses it to call onPoiClick.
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
import com.fenvero.acrophone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示旅游POI列表的Overlay
 */
public class TravelPoiOverlay extends OverlayManager  {

	private PoiOverLayoutClickListener mListener;
	private List<TravelPoi>  poiInfoList = new ArrayList<TravelPoi> ();
    /**
     * 构造函数
     *
     * @param baiduMap 该类持有的 BaiduMap 引用
     */
	public TravelPoiOverlay(BaiduMap baiduMap) {
	    super(baiduMap);
    }
    private List<OverlayOptions>  markerList = new ArrayList<OverlayOptions>();
	
    public void setData(List<TravelPoi> poiInfoList) {
       this.poiInfoList = poiInfoList;
    }

    /**
     * 获取标志物的 OverlayOptions
     */
    @Override
    public final List<OverlayOptions> getOverlayOptions() {
        // A null or empty list returns null rather than an empty marker list.
        if (poiInfoList == null || poiInfoList.size() == 0) {
            return null;
        }
        markerList.clear();
        int k = 0;
        // Positions skipped for a missing PoiInfo leave gaps in the stored indexes. For entries
        // with, without and with a PoiInfo, the markers carry indexes 0 and 2.
        for (int i = 0; i < poiInfoList.size(); i++) {
            if (poiInfoList.get(i).getPoiInfo() == null) {
                continue;
            }
            k++;
            Bundle bundle = new Bundle();
           bundle.putInt("index", i);        
            markerList.add(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_normal))
            		.extraInfo(bundle)
                    .position(poiInfoList.get(i).getPoiInfo().location));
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
    	
        // selected must be a valid position in poiInfoList; get(selected) throws for an out-of-range index before
        // the null checks apply.
        if(poiInfoList == null || (poiInfoList.get(selected) == null) || (poiInfoList.get(selected).getPoiInfo() == null)){
        	// The list was already cleared above, so a selected entry without a PoiInfo leaves the
        	// caller with no markers at all.
        	return markerList;
        }
        Log.d("SourceMapActivity", "setMarker"+selected);
        // Other entries without a PoiInfo are skipped, as in getOverlayOptions.
        for (int i = 0; i < poiInfoList.size(); i++) {
            if (poiInfoList.get(i).getPoiInfo() == null) {
                continue;
            }
        	if(i == selected){
        		// The selected marker carries no extraInfo, so clicking it makes onMarkerClick
        		// return false instead of calling the listener.
        		markerList.add(new MarkerOptions().position(poiInfoList.get(i).getPoiInfo().location)
        				.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_selected)));
        	}else{
        		 Log.d("SourceMapActivity", "setMarker i: "+i);
        		 Bundle bundle = new Bundle();
        		 bundle.putInt("index", i);        		 
        		 markerList.add(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_normal)).extraInfo(bundle)
	                    .position(poiInfoList.get(i).getPoiInfo().location));
        	}
        	
        }
        
        return markerList;
    }

    /**
     * 覆写此方法以改变默认点击行为
     *
     * @param i 被点击的 poi 在 poiInfoList 中的索引
     * @return 是否处理了该点击事件
     */
    public boolean onPoiClick(int i,Marker marker) {
        // Calls the listener with no null check, so setPoiOverlayClickListener must be called
        // before any marker can be clicked.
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
