package com.alravik.response;

/**
 * A local product; rs 0 means this device has not given it a thumb-up yet.
 */
public class LocalProductResponse {
    private int rs;
    private Special localProduct;

    public int getRs() {
        return rs;
    }

    public void setRs(int rs) {
        this.rs = rs;
    }

    public Special getLocalProduct() {
        return localProduct;
    }

    public void setLocalProduct(Special localProduct) {
        this.localProduct = localProduct;
    }
}
