/*
 * Stand-in for the app's web backend (used by the tests and the start command on 127.0.0.1):
 * the city tabs. Weather by city and province; Zunyi: companies, wine and tea features (with the
 * page "api/feature/<id>", comments through the news comments), travel items; Bijie: attractions,
 * local products and farms (lists by area/type/top, details with the places around by distance,
 * likes counted once per user), land supply plans, plot publicity and results (pages
 * "api/DLandSupplyPlan/<id>", "api/DLandBlockPublicity/<id>"), Bijie news articles, the exchange
 * centre; Tongren: travel items with the page "api/DTrTouristAttraction/<id>".
 * Store collections: "weather", "companies", "features", "zunyiTours", "attractions",
 * "localProducts", "farms", "likes", "landPlans", "landBlocks", "landResults", "bjArticles",
 * "exchanges", "trTours".
 */
package stubserver.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

public class CityRoutes {

    public static final int PAGE_SIZE = 10;
    /** Places listed around an attraction, nearest first. */
    public static final int AROUND_COUNT = 5;
    private static final String[] SPECIAL_FIELDS = {"id", "name", "cover", "thumbup", "summary", "introduction",
            "price", "location", "address", "latitute", "longitute", "playtime", "opentime", "remark", "transport",
            "telephone", "picture", "companyName", "companyIntroduction", "contact"};
    private static final String[] FARM_FIELDS = {"id", "name", "cover", "thumbup", "introduction", "location",
            "address", "telephone", "picture"};
    private static final String[] LAND_RESULT_INFO_FIELDS = {"title", "place", "user", "location",
            "supervisionnumber", "area", "source", "purpose", "style", "year", "kind", "level", "money",
            "plotratiolow", "plotratiohigh", "deliverytime", "planopentime", "planclosetime", "opentime",
            "closetime", "approve", "signtime"};

    private final HttpStubServer mServer;
    private final Store mStore;

    CityRoutes(HttpStubServer server) {
        mServer = server;
        mStore = server.store();
        registerWeather();
        registerZunyi();
        registerBijiePlaces();
        registerBijieLand();
        registerBijieNews();
        registerTongren();
    }

    // ---- seeding ----

    /**
     * Today's weather of a city (name without 市) in a province. The returned item may get
     * "humidity", "airCondition", "dressingIndex", "exerciseIndex", "washIndex", "time"; add the
     * forecast days with addForecast.
     */
    public JsonObject addWeather(String city, String province, String weather, String temperature, String wind) {
        JsonObject item = new JsonObject();
        item.addProperty("city", city);
        item.addProperty("province", province);
        item.addProperty("weather", weather);
        item.addProperty("temperature", temperature);
        item.addProperty("wind", wind);
        item.addProperty("time", HttpStubServer.now("HH:mm"));
        item.add("list", new JsonArray());
        return mStore.add("weather", item);
    }

    public JsonObject addForecast(JsonObject weather, String date, String week, String dayTime, String temperature,
                                  String wind) {
        JsonObject day = new JsonObject();
        day.addProperty("date", date);
        day.addProperty("week", week);
        day.addProperty("dayTime", dayTime);
        day.addProperty("temperature", temperature);
        day.addProperty("wind", wind);
        Store.array(weather, "list").add(day);
        return day;
    }

    /** A Zunyi company: type 1 tea, 2 wine. */
    public JsonObject addCompany(int type, String name, String locate) {
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.addProperty("name", name);
        item.addProperty("locate", locate);
        return mStore.add("companies", item);
    }

    /** A Zunyi wine (type 1) or tea (type 2) feature, published (status 1), with its page text. */
    public JsonObject addFeature(int type, String name, String contentHtml) {
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.addProperty("status", 1);
        item.addProperty("name", name);
        item.addProperty("content", contentHtml);
        return mStore.add("features", item);
    }

    /**
     * A Zunyi travel item: type 20 spot, 9 route, 8 message board; published (status 1). actp is the
     * section code the app groups by ("0005", "0021", ...). The item may get "acadder" (page path),
     * "acpicadder" and "acpicupfilename" (picture), "clicknum".
     */
    public JsonObject addZunyiTour(int type, String actp, String acname, String acecontent) {
        JsonObject item = new JsonObject();
        int id = mStore.nextId();
        item.addProperty("id", id);
        item.addProperty("acid", id);
        item.addProperty("type", type);
        item.addProperty("status", 1);
        item.addProperty("actp", actp);
        item.addProperty("acname", acname);
        item.addProperty("acecontent", acecontent);
        item.addProperty("clicknum", 0);
        item.addProperty("acadder", "");
        item.addProperty("acpicadder", "");
        item.addProperty("acpicupfilename", "");
        item.addProperty("updatetime", HttpStubServer.now("yyyy-MM-dd HH:mm:ss"));
        return mStore.add("zunyiTours", item);
    }

    /**
     * A Bijie attraction of an area (2 Bijie) and type (2 nature, 3 history, 4 architecture, 0
     * other). The item may get the other Special fields ("cover", "picture" comma-separated,
     * "introduction", "price", ...) and "top" (1: shown on the tab's home).
     */
    public JsonObject addAttraction(int area, int type, String name, String location, double latitude, double longitude) {
        JsonObject item = place(name, location, latitude, longitude);
        item.addProperty("area", area);
        item.addProperty("type", type);
        return mStore.add("attractions", item);
    }

    /** A Bijie local product ("picture" semicolon-separated, "companyName", "contact", ...). */
    public JsonObject addLocalProduct(int area, String name, String location, double latitude, double longitude) {
        JsonObject item = place(name, location, latitude, longitude);
        item.addProperty("area", area);
        return mStore.add("localProducts", item);
    }

    /** A Bijie farm ("picture" comma-separated, "introduction", "telephone", ...). */
    public JsonObject addFarm(String name, String location, double latitude, double longitude) {
        return mStore.add("farms", place(name, location, latitude, longitude));
    }

    private static JsonObject place(String name, String location, double latitude, double longitude) {
        JsonObject item = new JsonObject();
        item.addProperty("name", name);
        item.addProperty("location", location);
        item.addProperty("address", "");
        item.addProperty("latitute", latitude);
        item.addProperty("longitute", longitude);
        item.addProperty("thumbup", 0);
        item.addProperty("cover", "");
        item.addProperty("top", 0);
        return item;
    }

    /** Whether a user (device id) likes a place of a collection ("attractions", "localProducts", "farms"). */
    public boolean isLiked(String collection, String id, String userid) {
        return like(collection, id, userid) != null;
    }

    public JsonObject addLandPlan(String title, String date, String location, String contentHtml) {
        return mStore.add("landPlans", land(title, date, location, contentHtml));
    }

    public JsonObject addLandBlock(String title, String date, String location, String contentHtml) {
        return mStore.add("landBlocks", land(title, date, location, contentHtml));
    }

    private static JsonObject land(String title, String date, String location, String contentHtml) {
        JsonObject item = new JsonObject();
        item.addProperty("title", title);
        item.addProperty("date", date);
        item.addProperty("location", location);
        item.addProperty("content", contentHtml);
        return item;
    }

    /**
     * A land result announcement (the list row); the item may get the LandResultInfo fields
     * ("title", "user", "money", "purpose", ...); payments are added with addLandPay.
     */
    public JsonObject addLandResult(String date, String place, String location, String area, String style, String source) {
        JsonObject item = new JsonObject();
        item.addProperty("date", date);
        item.addProperty("place", place);
        item.addProperty("location", location);
        item.addProperty("area", area);
        item.addProperty("style", style);
        item.addProperty("source", source);
        item.add("pays", new JsonArray());
        return mStore.add("landResults", item);
    }

    public JsonObject addLandPay(JsonObject result, String paytime, String paymoney, String plantime, String remark) {
        JsonObject pay = new JsonObject();
        pay.addProperty("paytime", paytime);
        pay.addProperty("paymoney", paymoney);
        pay.addProperty("plantime", plantime);
        pay.addProperty("remark", remark);
        Store.array(result, "pays").add(pay);
        return pay;
    }

    /**
     * A Bijie news article of a channel ("11190" tab home, "11191" news tab) and site ("2107").
     * postDateTime like "2018-05-02T10:00:00"; imgSrc relative to ALRAVIK_PIC_URL; top true: also a
     * banner. The item may get "ImageType", "ImgSrcs" (3 comma-separated pictures), counts.
     */
    public JsonObject addBJArticle(String channelId, String siteId, String title, String url, String imgSrc,
                                   String postDateTime, boolean top) {
        JsonObject item = new JsonObject();
        item.addProperty("channelId", channelId);
        item.addProperty("siteId", siteId);
        item.addProperty("Title", title);
        item.addProperty("Url", url);
        item.addProperty("ImgSrc", imgSrc);
        item.addProperty("ImgSrcs", "");
        item.addProperty("ImageType", 1);
        item.addProperty("PostDateTime", postDateTime);
        item.addProperty("CommentCount", 0);
        item.addProperty("ReadCount", 0);
        item.addProperty("top", top);
        return mStore.add("bjArticles", item);
    }

    /** A project of the exchange centre: its pid and the HTML of its tender information. */
    public JsonObject addExchange(String projectName, String publishTime, String infoHtml) {
        JsonObject item = new JsonObject();
        item.addProperty("pid", String.valueOf(mStore.nextId()));
        item.addProperty("id", Store.str(item, "pid"));
        item.addProperty("projectName", projectName);
        item.addProperty("publishTime", publishTime);
        item.addProperty("infoContent", infoHtml);
        return mStore.add("exchanges", item);
    }

    /** A Tongren travel item: type 1 spot, 2 route, 3 custom, 4 food; top 1 on the tab's home. */
    public JsonObject addTRTour(int type, int top, String title, String cover, String contentHtml) {
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.addProperty("top", top);
        item.addProperty("title", title);
        item.addProperty("cover", cover);
        item.addProperty("content", contentHtml);
        return mStore.add("trTours", item);
    }

    // ---- helpers ----

    private static JsonObject code(int code, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("msg", msg);
        return out;
    }

    private static JsonObject list(String field, List<JsonObject> items, String... fields) {
        JsonArray rows = new JsonArray();
        for (JsonObject item : items) {
            rows.add(fields.length == 0 ? item : Store.pick(item, fields));
        }
        JsonObject out = new JsonObject();
        out.add(field, rows);
        return out;
    }

    private static String contentPage(JsonObject item, String titleField, String subtitle) {
        return item == null ? null : HttpStubServer.page(Store.str(item, titleField), subtitle, Store.str(item, "content"));
    }

    private JsonObject like(String collection, String id, String userid) {
        for (JsonObject l : mStore.items("likes")) {
            if (collection.equals(Store.str(l, "collection")) && String.valueOf(id).equals(Store.str(l, "itemId"))
                    && String.valueOf(userid).equals(Store.str(l, "userid"))) {
                return l;
            }
        }
        return null;
    }

    private JsonObject thumbUp(String collection, Request r) {
        JsonObject item = mStore.find(collection, r.get("id"));
        String userid = r.get("userid", "");
        if (item == null) {
            return code(0, "内容不存在");
        }
        if (like(collection, r.get("id"), userid) != null) {
            return code(0, "已点赞");
        }
        JsonObject l = new JsonObject();
        l.addProperty("collection", collection);
        l.addProperty("itemId", r.get("id"));
        l.addProperty("userid", userid);
        mStore.items("likes").add(l);
        item.addProperty("thumbup", Store.num(item, "thumbup") + 1);
        return code(1, "点赞成功");
    }

    private JsonObject thumbDown(String collection, Request r) {
        JsonObject item = mStore.find(collection, r.get("id"));
        JsonObject l = item == null ? null : like(collection, r.get("id"), r.get("userid", ""));
        JsonObject out = new JsonObject();
        if (l == null) {
            out.addProperty("num", "false");
        } else {
            mStore.items("likes").remove(l);
            item.addProperty("thumbup", Math.max(0, Store.num(item, "thumbup") - 1));
            out.addProperty("num", "true");
        }
        return out;
    }

    private static String km(double km) {
        return String.format(Locale.US, "%.1f", km);
    }

    /** Places of a collection other than the given item, nearest first, with their distance. */
    private JsonArray around(String collection, JsonObject from, String... fields) {
        final double lat = Store.dbl(from, "latitute");
        final double lng = Store.dbl(from, "longitute");
        List<JsonObject> places = mStore.filter(collection, null);
        places.remove(from);
        for (JsonObject p : places) {
            p.addProperty("distanceKm", FieldRoutes.distance(lat, lng, Store.dbl(p, "latitute"), Store.dbl(p, "longitute")));
        }
        Store.sort(places, "distanceKm", false);
        JsonArray rows = new JsonArray();
        for (JsonObject p : Store.page(places, 1, AROUND_COUNT)) {
            JsonObject row = Store.pick(p, fields);
            row.addProperty("distance", km(Store.dbl(p, "distanceKm")));
            p.remove("distanceKm");
            rows.add(row);
        }
        for (JsonObject p : places) {
            p.remove("distanceKm");
        }
        return rows;
    }

    // ---- routes ----

    private void registerWeather() {
        mServer.route("queryWeather", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                final String city = r.get("city", "");
                final String province = r.get("province", "");
                List<JsonObject> found = mStore.filter("weather", new Store.Filter() {
                    @Override
                    public boolean accept(JsonObject w) {
                        return city.equals(Store.str(w, "city"))
                                && (province.isEmpty() || province.equals(Store.str(w, "province")));
                    }
                });
                JsonObject out = new JsonObject();
                if (!found.isEmpty()) {
                    out.add("result", Store.toArray(found));
                }
                return out;
            }
        });
    }

    private void registerZunyi() {
        mServer.route("queryCompanyList", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                final int type = r.getInt("type", 0);
                List<JsonObject> items = mStore.filter("companies", new Store.Filter() {
                    @Override
                    public boolean accept(JsonObject c) {
                        return type == 0 || Store.num(c, "type") == type;
                    }
                });
                JsonObject out = list("features", Store.page(items, r.getInt("page", 1), PAGE_SIZE), "name", "locate");
                out.addProperty("total", items.size());
                return out;
            }
        });
        mServer.route("queryWine", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                final int type = r.getInt("type", 0);
                final int status = r.getInt("status", 1);
                List<JsonObject> items = mStore.filter("features", new Store.Filter() {
                    @Override
                    public boolean accept(JsonObject f) {
                        return (type == 0 || Store.num(f, "type") == type) && Store.num(f, "status") == status;
                    }
                });
                return list("features", Store.page(items, r.getInt("page", 1), PAGE_SIZE), "id", "name");
            }
        });
        mServer.page("feature", new HttpStubServer.Page() {
            @Override
            public String html(Request r, String id) {
                return contentPage(mStore.find("features", id), "name", null);
            }
        });
        mServer.route("getTourInfoForZunyi", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                final int type = r.getInt("type", 0);
                final int status = r.getInt("status", 1);
                List<JsonObject> items = mStore.filter("zunyiTours", new Store.Filter() {
                    @Override
                    public boolean accept(JsonObject t) {
                        return Store.num(t, "type") == type && Store.num(t, "status") == status;
                    }
                });
                return list("list", Store.page(items, r.getInt("page", 1), r.getInt("size", PAGE_SIZE)),
                        "acid", "acpicadder", "acname", "ackey", "acpic", "clicknum", "acadder", "acecontent",
                        "updatetime", "actp", "acpicupfilename");
            }
        });
    }

    private void registerBijiePlaces() {
        mServer.route("touristAttraction", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                final int area = r.getInt("area", 0);
                final int type = r.getInt("type", 1);
                final int top = r.getInt("top", 0);
                List<JsonObject> items = mStore.filter("attractions", new Store.Filter() {
                    @Override
                    public boolean accept(JsonObject a) {
                        return (area == 0 || Store.num(a, "area") == area) && (type == 1 || Store.num(a, "type") == type)
                                && (top == 0 || Store.num(a, "top") == 1);
                    }
                });
                if (type == 1) {
                    Store.sort(items, "thumbup", true);
                }
                JsonObject out = list("touristattraction", items, SPECIAL_FIELDS);
                out.addProperty("total", items.size());
                return out;
            }
        });
        mServer.route("localProducts", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                final int area = r.getInt("area", 0);
                final int top = r.getInt("top", 0);
                List<JsonObject> items = mStore.filter("localProducts", new Store.Filter() {
                    @Override
                    public boolean accept(JsonObject p) {
                        return (area == 0 || Store.num(p, "area") == area) && (top == 0 || Store.num(p, "top") == 1);
                    }
                });
                JsonObject out = list("list", items, SPECIAL_FIELDS);
                out.addProperty("total", items.size());
                return out;
            }
        });
        mServer.route("freefarmList", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                final int top = r.getInt("top", 0);
                return list("list", mStore.filter("farms", new Store.Filter() {
                    @Override
                    public boolean accept(JsonObject f) {
                        return top == 0 || Store.num(f, "top") == 1;
                    }
                }), FARM_FIELDS);
            }
        });
        mServer.route("touristAttractionInfo", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject item = mStore.find("attractions", r.get("id"));
                JsonObject out = new JsonObject();
                out.addProperty("rs", item != null && isLiked("attractions", r.get("id"), r.get("userid", "")) ? 1 : 0);
                if (item != null) {
                    out.add("touristAttraction", Store.pick(item, SPECIAL_FIELDS));
                    out.add("aroundAttractionList", around("attractions", item, "id", "name", "cover", "thumbup"));
                    out.add("prouduct", around("localProducts", item, "id", "name", "cover", "thumbup"));
                    out.add("FreeFarmList", around("farms", item, FARM_FIELDS));
                }
                return out;
            }
        });
        mServer.route("localProduct", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject item = mStore.find("localProducts", r.get("id"));
                JsonObject out = new JsonObject();
                out.addProperty("rs", item != null && isLiked("localProducts", r.get("id"), r.get("userid", "")) ? 1 : 0);
                if (item != null) {
                    out.add("localProduct", Store.pick(item, SPECIAL_FIELDS));
                }
                return out;
            }
        });
        mServer.route("freefarm", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject item = mStore.find("farms", r.get("id"));
                JsonObject out = new JsonObject();
                out.addProperty("rs", item != null && isLiked("farms", r.get("id"), r.get("userid", "")) ? 1 : 0);
                if (item != null) {
                    out.add("FreeFarm", Store.pick(item, FARM_FIELDS));
                }
                return out;
            }
        });
        final String[][] likes = {{"touristThumbup", "deleteThumbup", "attractions"},
                {"localThumbup", "deleteLocalThumbup", "localProducts"},
                {"freefarmThumbup", "freefarmThumbupDelete", "farms"}};
        for (final String[] l : likes) {
            mServer.route(l[0], new HttpStubServer.Route() {
                @Override
                public JsonElement handle(Request r) {
                    return thumbUp(l[2], r);
                }
            });
            mServer.route(l[1], new HttpStubServer.Route() {
                @Override
                public JsonElement handle(Request r) {
                    return thumbDown(l[2], r);
                }
            });
        }
    }

    private void registerBijieLand() {
        final String[][] lists = {{"getLandPlanList", "landPlans", "DLandSupplyPlan"},
                {"dLandBlockPublicity", "landBlocks", "DLandBlockPublicity"}};
        for (final String[] l : lists) {
            mServer.route(l[0], new HttpStubServer.Route() {
                @Override
                public JsonElement handle(Request r) {
                    List<JsonObject> items = mStore.filter(l[1], null);
                    Store.sort(items, "date", true);
                    JsonObject out = list("list", Store.page(items, r.getInt("page", 1), PAGE_SIZE), "id", "title", "date", "location");
                    out.addProperty("total", items.size());
                    return out;
                }
            });
            mServer.page(l[2], new HttpStubServer.Page() {
                @Override
                public String html(Request r, String id) {
                    JsonObject item = mStore.find(l[1], id);
                    return item == null ? null : contentPage(item, "title",
                            Store.str(item, "date") + "  " + Store.str(item, "location"));
                }
            });
        }
        mServer.route("dLandResultAnnounced", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                List<JsonObject> items = mStore.filter("landResults", null);
                Store.sort(items, "date", true);
                JsonObject out = list("list", Store.page(items, r.getInt("page", 1), PAGE_SIZE),
                        "id", "date", "place", "style", "source", "area", "location");
                out.addProperty("total", items.size());
                return out;
            }
        });
        mServer.route("dLandBlockPublicityById", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject item = mStore.find("landResults", r.get("id"));
                JsonObject out = new JsonObject();
                if (item != null) {
                    out.add("DLandResultAnnounced", Store.pick(item, LAND_RESULT_INFO_FIELDS));
                    out.add("DLandResultAnnouncedJoin", Store.array(item, "pays"));
                }
                return out;
            }
        });
    }

    private void registerBijieNews() {
        mServer.route("getBJNews", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                final String channel = r.get("channelId", "");
                final String site = r.get("siteId", "");
                final int isTop = r.getInt("isTop", 0);
                List<JsonObject> inChannel = mStore.filter("bjArticles", new Store.Filter() {
                    @Override
                    public boolean accept(JsonObject a) {
                        return channel.equals(Store.str(a, "channelId")) && (site.isEmpty() || site.equals(Store.str(a, "siteId")));
                    }
                });
                Store.sort(inChannel, "PostDateTime", r.getInt("orderType", 0) == 0);
                List<JsonObject> top = new java.util.ArrayList<JsonObject>();
                List<JsonObject> articles = new java.util.ArrayList<JsonObject>();
                for (JsonObject a : inChannel) {
                    boolean isTopItem = "true".equals(Store.str(a, "top"));
                    if (isTopItem) {
                        top.add(a);
                    }
                    if (isTop == 0 || isTopItem) {
                        articles.add(a);
                    }
                }
                int pageSize = Math.max(1, r.getInt("pageSize", PAGE_SIZE));
                String[] fields = {"ImageType", "Url", "Title", "ImgSrc", "ImgSrcs", "PostDateTime", "CommentCount", "ReadCount"};
                JsonObject out = new JsonObject();
                out.addProperty("AllArticleCounts", articles.size());
                out.addProperty("AllArticlePages", (articles.size() + pageSize - 1) / pageSize);
                out.add("TopArticle", list("x", top, fields).get("x"));
                out.add("ArticleList", list("x", Store.page(articles, r.getInt("page", 1), pageSize), fields).get("x"));
                return out;
            }
        });
        mServer.route("dataExchangeList", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                List<JsonObject> items = mStore.filter("exchanges", null);
                Store.sort(items, "publishTime", true);
                JsonObject out = list("rows", Store.page(items, r.getInt("page", 1), PAGE_SIZE),
                        "pid", "projectName", "publishTime");
                out.addProperty("tag", 1);
                out.addProperty("total", items.size());
                return out;
            }
        });
        mServer.route("dataExchangeInfo", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject item = mStore.find("exchanges", "pid", r.get("pid"));
                JsonObject out = new JsonObject();
                out.addProperty("tag", item == null ? 0 : 1);
                if (item != null) {
                    out.add("tendersInfo", Store.pick(item, "infoContent"));
                }
                return out;
            }
        });
    }

    private void registerTongren() {
        mServer.route("DTrTouristAttractionList", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                final int type = r.getInt("type", 0);
                final int top = r.getInt("top", 0);
                List<JsonObject> items = mStore.filter("trTours", new Store.Filter() {
                    @Override
                    public boolean accept(JsonObject t) {
                        return Store.num(t, "type") == type && (top == 0 || Store.num(t, "top") == 1);
                    }
                });
                JsonObject out = list("DTrtouristAttraction", Store.page(items, r.getInt("page", 1), PAGE_SIZE),
                        "id", "title", "type", "cover");
                out.addProperty("total", items.size());
                return out;
            }
        });
        mServer.page("DTrTouristAttraction", new HttpStubServer.Page() {
            @Override
            public String html(Request r, String id) {
                return contentPage(mStore.find("trTours", id), "title", null);
            }
        });
    }
}
