/*
 * Holds a response that combines a message and a tag with fifteen text fields and a list of Event
 * objects. Every scalar field is a String, so values such as eventsLatitude or eventsIsPublish
 * arrive as text, and any numeric use needs parsing by the caller. There is no constructor logic
 * or validation. Each getter returns its field as last set, and fields never set read as null,
 * including eventsList.
 */
package com.fenvero.acrophone.http.response;

import java.util.List;

public class AccidentList {

    private String msg;
    private String tag;
    private String event;
    private String eventByType;
    private String eventDetailById;
    private String eventsAffect;
    private String eventsDetail;
    private String eventsId;
    private String eventsIsPublish;
    private String eventsLatitude;
    private String eventsLongitude;
    private String eventsName;
    private String eventsPos;
    private String eventsProcess;
    private String eventsType;
    /**
     * The getter hands back this same list reference, so changes made through it affect the list
     * held here. It is null until setEventsList is called.
     */
    private List<Event> eventsList;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEventByType() {
        return eventByType;
    }

    public void setEventByType(String eventByType) {
        this.eventByType = eventByType;
    }

    public String getEventDetailById() {
        return eventDetailById;
    }

    public void setEventDetailById(String eventDetailById) {
        this.eventDetailById = eventDetailById;
    }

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

    public String getEventsIsPublish() {
        return eventsIsPublish;
    }

    /**
     * This setter takes text, whereas Event keeps eventsIsPublish as an int. Moving a value
     * between the two needs a conversion that can fail on non-numeric text.
     */
    public void setEventsIsPublish(String eventsIsPublish) {
        this.eventsIsPublish = eventsIsPublish;
    }

    public String getEventsLatitude() {
        return eventsLatitude;
    }

    /**
     * Latitude and longitude are stored as separate strings. A caller building a position must
     * parse both and handle null, since neither setter checks its value.
     */
    public void setEventsLatitude(String eventsLatitude) {
        this.eventsLatitude = eventsLatitude;
    }

    public List<Event> getEventsList() {
        return eventsList;
    }

    public void setEventsList(List<Event> eventsList) {
        this.eventsList = eventsList;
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

    public String getEventsProcess() {
        return eventsProcess;
    }

    /**
     * Like eventsType, the process state is text here but an int in Event, so copying it across
     * needs parsing.
     */
    public void setEventsProcess(String eventsProcess) {
        this.eventsProcess = eventsProcess;
    }

    public String getEventsType() {
        return eventsType;
    }

    public void setEventsType(String eventsType) {
        this.eventsType = eventsType;
    }


    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
