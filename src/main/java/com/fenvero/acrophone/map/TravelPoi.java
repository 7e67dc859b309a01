/*
 * Parcelable bean of one attraction, so an instance can be put in an Intent or Bundle and rebuilt
 * on the other side. writeToParcel writes the five Strings, the int and the PoiInfo in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 * Adding or moving a field means changing both places alike, or every later read gets the wrong
 * value.
 */
package com.fenvero.acrophone.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.search.core.PoiInfo;

/**
 * A tourist attraction shown on the travel map: its server id, name, price, summary, cover url,
 * like count and the Baidu PoiInfo that holds its address and location.
 */
public class TravelPoi implements Parcelable {
    private String id;
    private String name;
    private String price;
    private String summary;
    private String url;
    private int zan;
    private PoiInfo poiInfo;

    /**
     * Empty constructor for building an instance field by field through the setters.
     */
    public TravelPoi() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected TravelPoi(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.price = in.readString();
        this.summary = in.readString();
        this.url = in.readString();
        this.zan = in.readInt();
        // PoiInfo's class loader is passed so the Parcel can find the PoiInfo class while
        // rebuilding it.
        this.poiInfo = in.readParcelable(PoiInfo.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getZan() {
        return zan;
    }

    public void setZan(int zan) {
        this.zan = zan;
    }

    public PoiInfo getPoiInfo() {
        return poiInfo;
    }

    public void setPoiInfo(PoiInfo poiInfo) {
        this.poiInfo = poiInfo;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order must match the reads in TravelPoi(Parcel): id, name, price, summary, url,
        // zan, then poiInfo.
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(price);
        parcel.writeString(summary);
        parcel.writeString(url);
        parcel.writeInt(zan);
        // writeParcelable also records the class name, which lets readParcelable rebuild the
        // PoiInfo, or give null if none was written.
        parcel.writeParcelable(poiInfo, flags);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild TravelPoi objects from a
     * Parcel.
     */
    public static final Creator<TravelPoi> CREATOR = new Creator<TravelPoi>() {
        @Override
        public TravelPoi createFromParcel(Parcel in) {
            return new TravelPoi(in);
        }

        @Override
        public TravelPoi[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable arrays require.
            return new TravelPoi[size];
        }
    };
}
