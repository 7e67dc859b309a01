/*
 * Holds the evacuation-point reply. queryEmeEvacuatePathByPoint returns a raw ResponseBody, so
 * Retrofit does not fill this class; the caller must parse that text with Gson itself. data
 * carries one EmePoint, whose coordinates are numbers and whose counts are strings.
 */
package com.fenvero.acrophone.http.response;

/**
 * Reply of queryEmeEvacuatePathByPoint: the evacuation point nearest to the given position.
 */
public class EmeData {
    /**
     * A missing tag reads as 0, since Gson leaves absent int fields at their default.
     */
    private int tag;
    private String msg;
    /**
     * Null when the reply carries no data object.
     */
    private EmePoint data;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public EmePoint getData() {
        return data;
    }

    public void setData(EmePoint data) {
        this.data = data;
    }

    /**
     * 人防工程（疏散点）
     */
    public static class EmePoint {
        /**
         * These are doubles, so an absent coordinate becomes 0.0 rather than null, and callers
         * cannot tell it from a real 0.0.
         */
        private double latitude;
        private double longitude;
        private String contact;
        private String phone;
        /**
         * currentNum and population are strings, so the caller must parse them before any
         * arithmetic.
         */
        private String currentNum;
        private String population;
        private String placeName;
        private String address;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public String getContact() {
            return contact;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getCurrentNum() {
            return currentNum;
        }

        public void setCurrentNum(String currentNum) {
            this.currentNum = currentNum;
        }

        public String getPopulation() {
            return population;
        }

        public void setPopulation(String population) {
            this.population = population;
        }

        public String getPlaceName() {
            return placeName;
        }

        public void setPlaceName(String placeName) {
            this.placeName = placeName;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
