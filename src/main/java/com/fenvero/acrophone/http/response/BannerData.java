/*
 * Reply of getBannerData. Gson fills banner from the JSON array of that name, and it stays null if
 * that array is absent.
 */
package com.fenvero.acrophone.http.response;

import java.util.List;

public class BannerData {
    private List<Banner> banner;

    public List<Banner> getBanner() {
        return banner;
    }

    public void setBanner(List<Banner> banner) {
        this.banner = banner;
    }
}
