/*
 * Makes a PoiInfo and an int distance parcelable so they can travel together through a Parcel.
 */
package com.fenvero.acrophone.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.search.core.PoiInfo;

public class MyPoiInfo implements Parcelable{
	private PoiInfo mPoiInfo;
	private int distance;
	public int getDistance() {
		return distance;
	}
	public PoiInfo getmPoiInfo() {
		return mPoiInfo;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public void setmPoiInfo(PoiInfo mPoiInfo) {
		this.mPoiInfo = mPoiInfo;
	}	
	
	public MyPoiInfo() {
	}
	/**
	 * Reads fields in the order writeToParcel writes them, PoiInfo first and distance second.
	 * Changing one order without the other misreads the data.
	 */
	public MyPoiInfo(Parcel in) {
		this.mPoiInfo = in.readParcelable(PoiInfo.class.getClassLoader());
		this.distance = in.readInt();
	}

	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel parcel, int flags) {

		parcel.writeParcelable(mPoiInfo, flags);
		parcel.writeInt(distance);
	}
	
	/**
	 * Android uses CREATOR to rebuild single instances and arrays from a Parcel.
	 */
	public static final Creator CREATOR = new Creator() {
		@Override
        public MyPoiInfo createFromParcel(Parcel in) {
			return new MyPoiInfo(in);
        }

		@Override
        public MyPoiInfo[] newArray(int size) {
	        return new MyPoiInfo[size];
        }
    };
}
