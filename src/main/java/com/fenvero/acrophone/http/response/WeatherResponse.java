/*
 * Bean wrapping a list of WeatherInfo entries in result; result stays null until setResult.
 */
package com.fenvero.acrophone.http.response;

import java.util.List;

public class WeatherResponse {
    private List<WeatherInfo> result;

    public List<WeatherInfo> getResult() {
        return result;
    }

    public void setResult(List<WeatherInfo> result) {
        this.result = result;
    }
}
