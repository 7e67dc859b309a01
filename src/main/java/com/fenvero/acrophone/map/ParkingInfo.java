/*
 * Parcelable carrier for a PoiInfo plus three ints, distance, leftnumber and spacenumber, with
 * plain getters and setters and no checks between the values.
 */
package com.fenvero.acrophone.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.search.core.PoiInfo;

public class ParkingInfo implements Parcelable{
	private PoiInfo mPoiInfo;
	private int distance;
	private int leftnumber;
	private int spacenumber;
	
	public int getLeftnumber() {
		return leftnumber;
	}
	public void setLeftnumber(int leftnumber) {
		this.leftnumber = leftnumber;
	}
	public int getSpacenumber() {
		return spacenumber;
	}
	public void setSpacenumber(int spacenumber) {
		this.spacenumber = spacenumber;
	}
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
	
	public ParkingInfo() {
	}
	/**
	 * The read order must match writeToParcel exactly: PoiInfo, then distance, leftnumber and
	 * spacenumber. All three ints are read the same way, so a swapped pair would load silently
	 * into the wrong fields rather than fail.
	 */
	public ParkingInfo(Parcel in) {
		this.mPoiInfo = in.readParcelable(PoiInfo.class.getClassLoader());
		this.distance = in.readInt();
		this.leftnumber = in.readInt();
		this.spacenumber = in.readInt();
	}

	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel parcel, int flags) {

		parcel.writeParcelable(mPoiInfo, flags);
		parcel.writeInt(distance);
		parcel.writeInt(leftnumber);
		parcel.writeInt(spacenumber);
	}
	
	/**
	 * Android uses CREATOR to recreate instances, and arrays for typed reads, from a Parcel.
	 */
	public static final Creator CREATOR = new Creator() {
		@Override
        public ParkingInfo createFromParcel(Parcel in) {
			return new ParkingInfo(in);
        }

		@Override
        public ParkingInfo[] newArray(int size) {
	        return new ParkingInfo[size];
        }
    };
}
