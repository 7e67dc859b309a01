/*
 * Bean wrapping a list of Wine entries under features; null until setFeatures.
 */
package com.fenvero.acrophone.http.response;

import java.util.List;

public class WineData {
    private List<Wine> features;

    public List<Wine> getFeatures() {
        return features;
    }

    public void setFeatures(List<Wine> features) {
        this.features = features;
    }
}
