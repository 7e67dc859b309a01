/*
 * Overrides the base click handling so every POI click is reported as handled, with no logging and
 * no listener notified.
 */
package com.fenvero.acrophone.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;

public class MapPoiOverlay extends PoiOverlay {
	
	public MapPoiOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}
	@Override
	public boolean onPoiClick(int index,Marker marker) {

		return true;
	}
}
