/*
 * Describes one event with text fields for place, content and coordinates, and int codes for
 * publish state, process state and type. getAccidentType turns a type code into a Chinese label,
 * so a caller can pass it the value of getEventsType(). An unset int field is 0, so an Event whose
 * type was never set gets the generic label.
 */
package com.fenvero.acrophone.http.response;

public class Event {

    //影响范围
    private String eventsAffect;
    //事件内容
    private String eventsDetail;
    //事件id
    private String eventsId;
    //是否已经发布
    private int eventsIsPublish;
    //纬度
    private String eventsLatitude;
    //经度
    private String eventsLongitude;
    //事件名称
    private String eventsName;
    //具体位置
    private String eventsPos;
    //事件处理状态
    private int eventsProcess;
    //事件发生时间
    private String eventsTime;
    //事件类型
    private int eventsType;

    public String getEventsAffect() {
        return eventsAffect;
    }

    public void setEventsAffect(String eventsAffect) {
        this.eventsAffect = eventsAffect;
    }

    public String getEventsDetail() {
        return eventsDetail;
    }

    public void setEventsDetail(String eventsDetail) {
        this.eventsDetail = eventsDetail;
    }

    public String getEventsId() {
        return eventsId;
    }

    public void setEventsId(String eventsId) {
        this.eventsId = eventsId;
    }

    /**
     * Publish state is an int code that reads 0 when the setter was never called.
     */
    public int getEventsIsPublish() {
        return eventsIsPublish;
    }

    public void setEventsIsPublish(int eventsIsPublish) {
        this.eventsIsPublish = eventsIsPublish;
    }

    public String getEventsLatitude() {
        return eventsLatitude;
    }

    public void setEventsLatitude(String eventsLatitude) {
        this.eventsLatitude = eventsLatitude;
    }

    public String getEventsLongitude() {
        return eventsLongitude;
    }

    public void setEventsLongitude(String eventsLongitude) {
        this.eventsLongitude = eventsLongitude;
    }

    public String getEventsName() {
        return eventsName;
    }

    public void setEventsName(String eventsName) {
        this.eventsName = eventsName;
    }

    public String getEventsPos() {
        return eventsPos;
    }

    public void setEventsPos(String eventsPos) {
        this.eventsPos = eventsPos;
    }

    public int getEventsProcess() {
        return eventsProcess;
    }

    public void setEventsProcess(int eventsProcess) {
        this.eventsProcess = eventsProcess;
    }

    public String getEventsTime() {
        return eventsTime;
    }

    public void setEventsTime(String eventsTime) {
        this.eventsTime = eventsTime;
    }

    /**
     * Returns 0 if setEventsType was never called, and getAccidentType maps 0 to the generic
     * label.
     */
    public int getEventsType() {
        return eventsType;
    }

    public void setEventsType(int eventsType) {
        this.eventsType = eventsType;
    }

    /**
     * Checks type against 1 to 9 in order and returns the label of the first match. Any other
     * value, including 0 and negatives, falls through to the generic label. For example, 3 fails
     * the tests for 1 and 2, then matches and yields the fire-accident label, while 10 fails all
     * nine tests and yields the generic one. Adding a type means adding another branch before the
     * final default.
     */
    public static String getAccidentType(int type) {
        return 1 == type ? "空袭事故" :
                2 == type ? "地震事故" :
                        3 == type ? "火灾事故" :
                                4 == type ? "水灾事故" :
                                        5 == type ? "泥石流事故" :
                                                6 == type ? "化工事故" :
                                                        7 == type ? "群体事故" :
                                                                8 == type ? "交通事故" :
                                                                        9 == type ? "山体滑坡事故" : "事故";
        // 1空袭事故2地震事故3火灾事故4水灾事故5泥石流事故6化工事故7群体事故8交通事故9山体滑坡事故

    }
}
