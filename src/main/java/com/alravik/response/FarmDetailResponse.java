/*
 * Wraps one FamousFarm record together with an int rs value, exposed through plain getters and
 * setters.
 */
package com.alravik.response;

public class FarmDetailResponse {
    private FamousFarm FreeFarm;
    /**
     * Defaults to 0 until it is set.
     */
    private int rs;

    public FamousFarm getFreeFarm() {
        return FreeFarm;
    }

    public void setFreeFarm(FamousFarm freeFarm) {
        FreeFarm = freeFarm;
    }

    public int getRs() {
        return rs;
    }

    public void setRs(int rs) {
        this.rs = rs;
    }
}
