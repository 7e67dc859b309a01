/*
 * Reply of queryCompanyList: the server's total and the page's companies, read from a JSON key
 * named features.
 */
package com.fenvero.acrophone.http.response;

import java.util.List;

public class CompanyResponse {
    private int total;
    private List<Company> features;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Company> getFeatures() {
        return features;
    }

    public void setFeatures(List<Company> features) {
        this.features = features;
    }
}
