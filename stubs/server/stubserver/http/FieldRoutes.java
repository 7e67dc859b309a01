/*
 * Stand-in for the app's web backend (used by the tests and the start command on 127.0.0.1):
 * field work. Accidents (report, list by type, handling progress with the on-site feedback and its
 * pictures/video), evacuation points of the civil air defence (the nearest one to a position, with
 * the people sent there counted), alarm read receipts, duty logs with pictures, sign-ins and duty
 * sign-ins (per user and per day).
 * Store collections: "events", "eventRecords", "shelters", "evacuees", "noticeReads", "dutyLogs",
 * "signs", "dutySigns". Times are "yyyy-MM-dd HH:mm:ss" text.
 */
package stubserver.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FieldRoutes {

    public static final String TIME = "yyyy-MM-dd HH:mm:ss";
    /** Users per page of getUserRegisterListDaily. */
    public static final int SIGN_PAGE_SIZE = 20;

    private final HttpStubServer mServer;
    private final Store mStore;

    FieldRoutes(HttpStubServer server) {
        mServer = server;
        mStore = server.store();
        registerAccidents();
        registerDefence();
        registerSigns();
    }

    // ---- seeding ----

    /**
     * An accident (type 1..9 as Event.getAccidentType), reported now, not yet handled
     * (eventsProcess 0), with its first progress record.
     */
    public JsonObject addEvent(String name, int type, String address, String latitude, String longitude, String detail) {
        JsonObject item = new JsonObject();
        item.addProperty("eventsName", name);
        item.addProperty("eventsType", type);
        item.addProperty("eventsPos", address);
        item.addProperty("eventsLatitude", latitude);
        item.addProperty("eventsLongitude", longitude);
        item.addProperty("eventsDetail", detail);
        item.addProperty("eventsAffect", "");
        item.addProperty("eventsIsPublish", 0);
        item.addProperty("eventsProcess", 0);
        item.addProperty("eventsTime", HttpStubServer.now(TIME));
        item.addProperty("id", mStore.nextId());
        item.addProperty("eventsId", Store.str(item, "id"));
        mStore.add("events", item);
        addEventRecord(Store.str(item, "eventsId"), HttpStubServer.now(TIME), "事故上报：" + name);
        return item;
    }

    public JsonObject addEventRecord(String eventsId, String time, String detail) {
        JsonObject record = new JsonObject();
        record.addProperty("eventsId", eventsId);
        record.addProperty("recordTime", time);
        record.addProperty("recordDetail", detail);
        return mStore.add("eventRecords", record);
    }

    public List<JsonObject> getEvents() {
        return mStore.filter("events", null);
    }

    public List<JsonObject> getEventRecords(final String eventsId) {
        return mStore.filter("eventRecords", new Store.Filter() {
            @Override
            public boolean accept(JsonObject item) {
                return eventsId.equals(Store.str(item, "eventsId"));
            }
        });
    }

    /** An evacuation point (civil air defence work) holding up to population people. */
    public JsonObject addShelter(String placeName, String address, double latitude, double longitude,
                                 String contact, String phone, int population) {
        JsonObject item = new JsonObject();
        item.addProperty("placeName", placeName);
        item.addProperty("address", address);
        item.addProperty("latitude", latitude);
        item.addProperty("longitude", longitude);
        item.addProperty("contact", contact);
        item.addProperty("phone", phone);
        item.addProperty("population", population);
        return mStore.add("shelters", item);
    }

    /** People sent to a shelter so far (each device's latest registration counts). */
    public int getShelterCount(int shelterId) {
        int count = 0;
        for (JsonObject e : mStore.items("evacuees")) {
            if (Store.num(e, "shelterId") == shelterId) {
                count += Math.max(1, Store.num(e, "num"));
            }
        }
        return count;
    }

    public List<JsonObject> getNoticeReads() {
        return mStore.filter("noticeReads", null);
    }

    public List<JsonObject> getDutyLogs() {
        return mStore.filter("dutyLogs", null);
    }

    /** A sign-in record (state: the sign type, e.g. 上班签到) at a time "yyyy-MM-dd HH:mm:ss". */
    public JsonObject addSign(String userId, String userName, String time, String location, String state) {
        JsonObject item = new JsonObject();
        item.addProperty("userId", userId);
        item.addProperty("userName", userName);
        item.addProperty("time", time);
        item.addProperty("location", location);
        item.addProperty("state", state);
        item.addProperty("remark", "");
        item.addProperty("phone", "");
        return mStore.add("signs", item);
    }

    public List<JsonObject> getSigns() {
        return mStore.filter("signs", null);
    }

    public List<JsonObject> getDutySigns() {
        return mStore.filter("dutySigns", null);
    }

    // ---- accidents ----

    private static JsonObject tag(String field, Object tag, String msgField, String msg) {
        JsonObject out = new JsonObject();
        if (tag instanceof Number) {
            out.addProperty(field, (Number) tag);
        } else {
            out.addProperty(field, String.valueOf(tag));
        }
        out.addProperty(msgField, msg);
        return out;
    }

    private void registerAccidents() {
        mServer.route("addEvent", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject item = addEvent(r.get("name", ""), r.getInt("type", 0), r.get("address", ""),
                        r.get("lat", ""), r.get("lng", ""), r.get("remark", ""));
                item.addProperty("eventsAffect", r.get("affect", ""));
                item.addProperty("eventsIsPublish", r.getInt("release", 0));
                for (String f : new String[]{"city", "district", "token", "isAlarm", "alarmType", "TNT", "hgyl", "tnt",
                        "fireCase", "weight", "tve", "jzwd", "jzxdsd", "source"}) {
                    item.addProperty(f, r.get(f, ""));
                }
                return tag("tag", 0, "mag", "上报成功");
            }
        });
        mServer.route("getAccidentList", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                final int type = r.getInt("type", -1);
                List<JsonObject> items = mStore.filter("events", new Store.Filter() {
                    @Override
                    public boolean accept(JsonObject item) {
                        return type == -1 || Store.num(item, "eventsType") == type;
                    }
                });
                Store.sort(items, "eventsTime", true);
                JsonArray rows = new JsonArray();
                for (JsonObject item : items) {
                    rows.add(Store.pick(item, "eventsId", "eventsName", "eventsType", "eventsTime", "eventsPos",
                            "eventsLatitude", "eventsLongitude", "eventsDetail", "eventsAffect", "eventsIsPublish",
                            "eventsProcess"));
                }
                JsonObject out = tag("tag", "0", "msg", "查询成功");
                out.add("eventsList", rows);
                return out;
            }
        });
        mServer.route("getAccidentByEid", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                String eid = r.get("eid", "");
                JsonObject event = mStore.find("events", "eventsId", eid);
                JsonObject out = new JsonObject();
                if (event != null) {
                    out.addProperty("eventRecord", Store.str(event, "eventsName"));
                }
                JsonArray rows = new JsonArray();
                for (JsonObject record : getEventRecords(eid)) {
                    rows.add(Store.pick(record, "recordTime", "recordDetail"));
                }
                out.add("recordList", rows);
                return out;
            }
        });
        mServer.route("uploadAccident", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                String eid = r.get("assEventId", "");
                JsonObject event = mStore.find("events", "eventsId", eid);
                if (event == null) {
                    return tag("tag", 1, "msg", "事故不存在");
                }
                String content = r.get("content", "").trim();
                String detail = r.get("assRecordDetail", "现场反馈") + (content.isEmpty() ? "" : "：" + content);
                JsonObject record = addEventRecord(eid, r.get("time", HttpStubServer.now(TIME)), detail);
                record.addProperty("telephone", r.get("telephone", ""));
                record.addProperty("lng", r.get("lng", ""));
                record.addProperty("lat", r.get("lat", ""));
                record.addProperty("place", r.get("place", ""));
                JsonArray files = new JsonArray();
                for (Request.Upload u : r.uploads()) {
                    files.add(u.path);
                }
                record.add("files", files);
                event.addProperty("eventsProcess", 1);
                return tag("tag", 0, "msg", "上报成功");
            }
        });
    }

    // ---- civil air defence and duty ----

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        return distanceKm(lat1, lng1, lat2, lng2);
    }

    private void registerDefence() {
        mServer.route("queryEmeEvacuatePathByPoint", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                double lat = r.getDouble("lat", Double.NaN);
                double lng = r.getDouble("lng", Double.NaN);
                if (Double.isNaN(lat) || Double.isNaN(lng)) {
                    return tag("tag", 0, "msg", "位置无效");
                }
                JsonObject best = null;
                double bestKm = Double.MAX_VALUE;
                for (JsonObject s : mStore.items("shelters")) {
                    double km = distanceKm(lat, lng, Store.dbl(s, "latitude"), Store.dbl(s, "longitude"));
                    if (km < bestKm) {
                        best = s;
                        bestKm = km;
                    }
                }
                if (best == null) {
                    return tag("tag", 0, "msg", "附近没有人防工程");
                }
                String uuid = r.get("uuid", "");
                JsonObject evacuee = uuid.isEmpty() ? null : mStore.find("evacuees", "uuid", uuid);
                if (evacuee == null) {
                    evacuee = mStore.add("evacuees", new JsonObject());
                    evacuee.addProperty("uuid", uuid);
                }
                evacuee.addProperty("shelterId", Store.num(best, "id"));
                evacuee.addProperty("num", r.getInt("num", 0));
                for (String f : new String[]{"lng", "lat", "addr", "name", "tel", "specialPopulationNum", "remark"}) {
                    evacuee.addProperty(f, r.get(f, ""));
                }
                JsonObject point = Store.pick(best, "latitude", "longitude", "contact", "phone", "placeName", "address");
                point.addProperty("population", Store.str(best, "population"));
                point.addProperty("currentNum", String.valueOf(getShelterCount(Store.num(best, "id"))));
                JsonObject out = tag("tag", 1, "msg", "查询成功");
                out.add("data", point);
                return out;
            }
        });
        mServer.route("EventNoticeReaded", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject read = new JsonObject();
                for (String f : new String[]{"eid", "uuid", "name", "lng", "lat"}) {
                    read.addProperty(f, r.get(f, ""));
                }
                read.addProperty("time", HttpStubServer.now(TIME));
                mStore.add("noticeReads", read);
                return tag("tag", 1, "msg", "已读");
            }
        });
        mServer.route("addEmeDutyLog", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject log = new JsonObject();
                for (String f : new String[]{"done", "toDo", "toBeCoordinated", "remark", "dutyName", "dutyStartDate",
                        "dutyEndDate", "city", "situationHandle"}) {
                    log.addProperty(f, r.get(f, ""));
                }
                JsonArray files = new JsonArray();
                for (Request.Upload u : r.uploads()) {
                    files.add(u.path);
                }
                log.add("attachments", files);
                log.addProperty("time", HttpStubServer.now(TIME));
                mStore.add("dutyLogs", log);
                return tag("tag", 1, "msg", "提交成功");
            }
        });
    }

    // ---- sign-in ----

    private JsonObject sign(String collection, Request r) {
        JsonObject item = new JsonObject();
        item.addProperty("userId", r.get("userId", ""));
        item.addProperty("userName", r.get("userName", ""));
        item.addProperty("location", r.get("addr", ""));
        item.addProperty("remark", r.get("remark", ""));
        item.addProperty("phone", r.get("phone", ""));
        item.addProperty("state", r.get("signType", ""));
        item.addProperty("time", HttpStubServer.now(TIME));
        mStore.add(collection, item);
        return tag("tag", 1, "msg", "签到成功");
    }

    private List<JsonObject> signsBetween(final String userId, final String start, final String end) {
        List<JsonObject> items = mStore.filter("signs", new Store.Filter() {
            @Override
            public boolean accept(JsonObject item) {
                String time = Store.str(item, "time");
                return (userId == null || userId.equals(Store.str(item, "userId")))
                        && time != null && (start == null || time.compareTo(start) >= 0)
                        && (end == null || time.compareTo(end) <= 0);
            }
        });
        Store.sort(items, "time", false);
        return items;
    }

    private void registerSigns() {
        mServer.route("addUserRegisterApp", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                return sign("signs", r);
            }
        });
        mServer.route("addEmeDutyUserRegisterApp", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                return sign("dutySigns", r);
            }
        });
        mServer.route("getUserRegisterListDailyByUseridApp", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                JsonArray rows = new JsonArray();
                for (JsonObject item : signsBetween(r.get("userId", ""), r.get("startDate"), r.get("endDate"))) {
                    rows.add(Store.pick(item, "time", "location", "state"));
                }
                JsonObject out = tag("tag", 1, "msg", "查询成功");
                out.add("rows", rows);
                return out;
            }
        });
        mServer.route("getUserRegisterListDaily", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
                Map<String, String> names = new LinkedHashMap<String, String>();
                for (JsonObject item : signsBetween(null, r.get("startDate"), r.get("endDate"))) {
                    String user = Store.str(item, "userId");
                    Integer count = counts.get(user);
                    counts.put(user, count == null ? 1 : count + 1);
                    names.put(user, Store.str(item, "userName"));
                }
                JsonObject countJson = new JsonObject();
                JsonObject nameJson = new JsonObject();
                for (String user : Store.page(new java.util.ArrayList<String>(counts.keySet()), r.getInt("page", 1),
                        SIGN_PAGE_SIZE)) {
                    countJson.addProperty(user, counts.get(user));
                    nameJson.addProperty(user, names.get(user));
                }
                JsonObject out = tag("tag", 1, "msg", "查询成功");
                out.addProperty("total", counts.size());
                out.add("useridRegisterList", countJson);
                out.add("useridRegisterNameList", nameJson);
                return out;
            }
        });
    }
}
