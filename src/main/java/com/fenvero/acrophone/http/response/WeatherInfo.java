/*
 * Bean of one city's weather: the current weather, temperature, wind, humidity and air condition,
 * three index texts, a time, and the coming days as WeatherFuture items. All values are Strings
 * apart from the list, with plain accessors and no conversion.
 */
package com.fenvero.acrophone.http.response;

import java.util.List;

/**
 * Weather of a city today, with the coming days in list.
 */
public class WeatherInfo {
    private String weather;
    private String temperature;
    private String wind;
    private String humidity;
    private String airCondition;
    /**
     * The dressing, exercise and wash indexes are advice texts kept exactly as set.
     */
    private String dressingIndex;
    private String exerciseIndex;
    private String washIndex;
    /**
     * A String as set; nothing here parses it into a date or time.
     */
    private String time;
    /**
     * Null until setList is called; its order is whatever the caller set.
     */
    private List<WeatherFuture> list;

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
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

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getAirCondition() {
        return airCondition;
    }

    public void setAirCondition(String airCondition) {
        this.airCondition = airCondition;
    }

    public String getDressingIndex() {
        return dressingIndex;
    }

    public void setDressingIndex(String dressingIndex) {
        this.dressingIndex = dressingIndex;
    }

    public String getExerciseIndex() {
        return exerciseIndex;
    }

    public void setExerciseIndex(String exerciseIndex) {
        this.exerciseIndex = exerciseIndex;
    }

    public String getWashIndex() {
        return washIndex;
    }

    public void setWashIndex(String washIndex) {
        this.washIndex = washIndex;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<WeatherFuture> getList() {
        return list;
    }

    public void setList(List<WeatherFuture> list) {
        this.list = list;
    }
}
