/*
 * Carries an int total plus two separate lists of Special, touristattraction and list. Each is
 * held as given and returned by its getter, and either list is null if never set.
 */
package com.alravik.response;

import java.util.List;

public class SpecialReponse {
    private int total;
    private List<Special> touristattraction;
    private List<Special> list;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Special> getTouristattraction() {
        return touristattraction;
    }

    public void setTouristattraction(List<Special> touristattraction) {
        this.touristattraction = touristattraction;
    }

    public List<Special> getList() {
        return list;
    }

    public void setList(List<Special> list) {
        this.list = list;
    }
}
