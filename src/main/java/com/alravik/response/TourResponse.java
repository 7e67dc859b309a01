/*
 * Groups one Special tourist attraction with an int rs and three lists: nearby attractions, a
 * prouduct list that uses the same AroundAttraction type, and a list of FamousFarm entries. All
 * values are stored and returned unchanged by their accessors, so unset lists read as null.
 */
package com.alravik.response;

import java.util.List;

public class TourResponse {
    private int rs;
    private Special touristAttraction;
    private List<AroundAttraction> aroundAttractionList;
    /**
     * It shares the AroundAttraction element type with aroundAttractionList, so the same
     * row-binding code can show either list.
     */
    private List<AroundAttraction> prouduct;
    private List<FamousFarm> FreeFarmList;

    public int getRs() {
        return rs;
    }

    public void setRs(int rs) {
        this.rs = rs;
    }

    public Special getTouristAttraction() {
        return touristAttraction;
    }

    public void setTouristAttraction(Special touristAttraction) {
        this.touristAttraction = touristAttraction;
    }

    public List<AroundAttraction> getAroundAttractionList() {
        return aroundAttractionList;
    }

    public void setAroundAttractionList(List<AroundAttraction> aroundAttractionList) {
        this.aroundAttractionList = aroundAttractionList;
    }

    public List<FamousFarm> getFreeFarmList() {
        return FreeFarmList;
    }

    public void setFreeFarmList(List<FamousFarm> freeFarmList) {
        FreeFarmList = freeFarmList;
    }

    public List<AroundAttraction> getProuduct() {
        return prouduct;
    }

    public void setProuduct(List<AroundAttraction> prouduct) {
        this.prouduct = prouduct;
    }
}
