/*
 * Bean of one forecast day: date, week, dayTime, temperature and wind, each kept as the text it
 * was set with.
 */
package com.fenvero.acrophone.http.response;

/**
 * Forecast of one day.
 */
public class WeatherFuture {
    private String date;
    private String week;
    private String dayTime;
    /**
     * Text, not a number, so a range or unit stays inside the string and is not parsed here.
     */
    private String temperature;
    private String wind;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getDayTime() {
        return dayTime;
    }

    public void setDayTime(String dayTime) {
        this.dayTime = dayTime;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }
}
