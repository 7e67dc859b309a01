/*
 * Stand-in for the app's web backend (used by the tests and the start command on 127.0.0.1):
 * news and notices (lists by type and city index "st", 10 a page, newest first; banners; search;
 * related news; comments; the article page "api/news/<id>", which counts a read), illegal-event
 * reports with their pictures/video and replies, and online feedback with its reply.
 * Store collections: "news", "comments", "reports", "reportReplies", "feedbacks".
 * News dates, comment dates, report dates and feedback dates are epoch milliseconds as text, as the
 * app formats them.
 */
package stubserver.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class NewsRoutes {

    public static final int PAGE_SIZE = 10;
    /** The news type of notices (NoticeActivity). */
    public static final int NOTICE_TYPE = 11;
    private static final String[] NEWS_FIELDS = {"id", "type", "title", "author", "cover", "date", "kind",
            "readcount", "commentcount", "url"};

    private final HttpStubServer mServer;
    private final Store mStore;

    NewsRoutes(HttpStubServer server) {
        mServer = server;
        mStore = server.store();
        registerNews();
        registerReports();
        registerFeedback();
    }

    // ---- seeding ----

    /**
     * A news item of a type (1..3 the news tabs, 11 notices) for a city index st (0 all cities,
     * 1 Zunyi, 2 Bijie, 3 Tongren), dated now. The returned item may be changed: "cover", "kind",
     * "url" (old page), "date", "readcount", "banner" (true: also shown in the banner),
     * "kindId" (the notice kind asked by getNoticeData, 1 by default).
     */
    public JsonObject addNews(int type, int st, String title, String author, String contentHtml) {
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.addProperty("st", st);
        item.addProperty("title", title);
        item.addProperty("author", author);
        item.addProperty("content", contentHtml);
        item.addProperty("date", String.valueOf(System.currentTimeMillis()));
        item.addProperty("readcount", 0);
        item.addProperty("kind", "");
        item.addProperty("kindId", 1);
        item.addProperty("banner", false);
        return mStore.add("news", item);
    }

    public JsonObject addNotice(int st, String title, String author, String contentHtml) {
        return addNews(NOTICE_TYPE, st, title, author, contentHtml);
    }

    public JsonObject getNews(int id) {
        return mStore.find("news", String.valueOf(id));
    }

    /** A comment on a news item or a Zunyi feature (their ids share one sequence). */
    public JsonObject addComment(int newsid, String userid, String username, String headpicture, String comment) {
        JsonObject item = new JsonObject();
        item.addProperty("newsid", newsid);
        item.addProperty("userid", userid);
        item.addProperty("username", username);
        item.addProperty("headpicture", headpicture == null ? "" : headpicture);
        item.addProperty("comment", comment);
        item.addProperty("date", String.valueOf(System.currentTimeMillis()));
        return mStore.add("comments", item);
    }

    /** Comments of an item, oldest first. */
    public List<JsonObject> getComments(final int newsid) {
        return mStore.filter("comments", new Store.Filter() {
            @Override
            public boolean accept(JsonObject c) {
                return Store.num(c, "newsid") == newsid;
            }
        });
    }

    /** A report (type 1 illegal building, 2 road occupation, 3 damaged facility, 4 other), dated now. */
    public JsonObject addReport(int type, String title, String position, double latitude, double longitude,
                                String uname, String phone) {
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.addProperty("title", title);
        item.addProperty("position", position);
        item.addProperty("latitude", latitude);
        item.addProperty("longitude", longitude);
        item.addProperty("uname", uname);
        item.addProperty("phone", phone);
        item.addProperty("image", "");
        item.addProperty("date", String.valueOf(System.currentTimeMillis()));
        return mStore.add("reports", item);
    }

    public List<JsonObject> getReports() {
        return mStore.filter("reports", null);
    }

    /** The reply to a report, or null. */
    public JsonObject getReportReply(int reportId) {
        return mStore.find("reportReplies", "reportId", String.valueOf(reportId));
    }

    public JsonObject addFeedback(String jid, String uname, String phone, String content) {
        JsonObject item = new JsonObject();
        item.addProperty("jid", jid);
        item.addProperty("uname", uname);
        item.addProperty("phone", phone);
        item.addProperty("title", content);
        item.addProperty("date", String.valueOf(System.currentTimeMillis()));
        item.addProperty("status", 0);
        return mStore.add("feedbacks", item);
    }

    /** Answers a feedback (status becomes 1); false when there is no such feedback. */
    public boolean replyFeedback(int id, String uname, String phone, String reply) {
        synchronized (mStore) {
            JsonObject item = mStore.find("feedbacks", String.valueOf(id));
            if (item == null) {
                return false;
            }
            item.addProperty("status", 1);
            item.addProperty("reply", reply);
            item.addProperty("replyUname", uname);
            item.addProperty("replyPhone", phone);
            item.addProperty("replyDate", String.valueOf(System.currentTimeMillis()));
            return true;
        }
    }

    public List<JsonObject> getFeedbacks() {
        return mStore.filter("feedbacks", null);
    }

    // ---- news ----

    private JsonObject newsRow(JsonObject item) {
        JsonObject row = Store.pick(item, NEWS_FIELDS);
        row.addProperty("commentcount", getComments(Store.num(item, "id")).size());
        return row;
    }

    private JsonObject newsPage(List<JsonObject> items, int page) {
        Store.sort(items, "date", true);
        JsonArray rows = new JsonArray();
        for (JsonObject item : Store.page(items, page, PAGE_SIZE)) {
            rows.add(newsRow(item));
        }
        JsonObject out = new JsonObject();
        out.addProperty("total", items.size());
        out.add("news", rows);
        return out;
    }

    private List<JsonObject> news(final int type, final int st, final int kind) {
        return mStore.filter("news", new Store.Filter() {
            @Override
            public boolean accept(JsonObject n) {
                return Store.num(n, "type") == type
                        && (st == 0 || Store.num(n, "st") == st)
                        && (kind == 0 || Store.num(n, "kindId") == kind);
            }
        });
    }

    private static JsonObject code(int code, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("msg", msg);
        return out;
    }

    private void registerNews() {
        mServer.route("getNewsData", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                return newsPage(news(r.getInt("type", 0), r.getInt("st", 0), 0), r.getInt("page", 1));
            }
        });
        mServer.route("getNoticeData", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                return newsPage(news(r.getInt("type", NOTICE_TYPE), r.getInt("st", 0), r.getInt("kind", 0)),
                        r.getInt("page", 1));
            }
        });
        mServer.route("getSearch", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                final String body = r.get("body", "").trim();
                final int st = r.getInt("st", 0);
                List<JsonObject> found = mStore.filter("news", new Store.Filter() {
                    @Override
                    public boolean accept(JsonObject n) {
                        String title = Store.str(n, "title");
                        String content = Store.str(n, "content");
                        return !body.isEmpty() && (st == 0 || Store.num(n, "st") == st)
                                && ((title != null && title.contains(body)) || (content != null && content.contains(body)));
                    }
                });
                return newsPage(found, r.getInt("page", 1));
            }
        });
        mServer.route("getBannerData", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                JsonArray banners = new JsonArray();
                List<JsonObject> items = news(r.getInt("type", 0), r.getInt("st", 0), 0);
                Store.sort(items, "date", true);
                for (JsonObject n : items) {
                    if ("true".equals(Store.str(n, "banner"))) {
                        banners.add(Store.pick(n, "id", "type", "title", "cover"));
                    }
                }
                JsonObject out = new JsonObject();
                out.add("banner", banners);
                return out;
            }
        });
        mServer.route("getnews", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject item = mStore.find("news", r.get("newsid"));
                JsonObject out = new JsonObject();
                if (item != null) {
                    out.add("cnews", newsRow(item));
                }
                return out;
            }
        });
        mServer.route("recommentList", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                final JsonObject item = mStore.find("news", r.get("newsid"));
                JsonArray rows = new JsonArray();
                if (item != null) {
                    List<JsonObject> same = mStore.filter("news", new Store.Filter() {
                        @Override
                        public boolean accept(JsonObject n) {
                            return n != item && Store.num(n, "type") == Store.num(item, "type")
                                    && Store.num(n, "st") == Store.num(item, "st");
                        }
                    });
                    Store.sort(same, "date", true);
                    for (JsonObject n : Store.page(same, 1, 5)) {
                        rows.add(newsRow(n));
                    }
                }
                JsonObject out = new JsonObject();
                out.addProperty("code", item == null ? 0 : 1);
                out.add("recommentList", rows);
                return out;
            }
        });
        mServer.route("getCommentList", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                List<JsonObject> comments = getComments(r.getInt("newsid", -1));
                Store.sort(comments, "date", true);
                JsonObject out = new JsonObject();
                out.addProperty("code", 1);
                JsonArray rows = new JsonArray();
                for (JsonObject c : comments) {
                    rows.add(Store.pick(c, "newsid", "userid", "username", "headpicture", "comment", "date"));
                }
                out.add("commentList", rows);
                return out;
            }
        });
        mServer.route("comment", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                String newsid = r.get("newsid");
                if (mStore.find("news", newsid) == null && mStore.find("features", newsid) == null) {
                    return code(0, "内容不存在");
                }
                addComment(r.getInt("newsid", 0), r.get("userid"), r.get("username"), r.get("headpicture"), r.get("comment"));
                return code(1, "评论成功");
            }
        });
        mServer.page("news", new HttpStubServer.Page() {
            @Override
            public String html(Request r, String id) {
                JsonObject item = mStore.find("news", id);
                if (item == null) {
                    return null;
                }
                item.addProperty("readcount", Store.num(item, "readcount") + 1);
                String date = Store.str(item, "date");
                String when = "";
                try {
                    when = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(Long.parseLong(date)));
                } catch (RuntimeException e) {
                    when = date == null ? "" : date;
                }
                String author = Store.str(item, "author");
                return HttpStubServer.page(Store.str(item, "title"),
                        (author == null ? "" : author + "  ") + when + "  阅读 " + Store.num(item, "readcount"),
                        Store.str(item, "content"));
            }
        });
    }

    // ---- reports ----

    private void registerReports() {
        mServer.route("uploadEvent", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject item = addReport(r.getInt("type", 4), r.get("title", ""), r.get("position", ""),
                        r.getDouble("latitude", 0), r.getDouble("longitude", 0), r.get("uname", ""), r.get("phone", ""));
                item.addProperty("uid", r.get("uid", ""));
                item.addProperty("province", r.get("province", ""));
                item.addProperty("city", r.get("city", ""));
                item.addProperty("county", r.get("county", ""));
                StringBuilder images = new StringBuilder();
                for (Request.Upload u : r.uploads()) {
                    if (images.length() > 0) {
                        images.append(';');
                    }
                    images.append(u.path);
                }
                item.addProperty("image", images.toString());
                return code(1, "上传成功");
            }
        });
        mServer.route("getReportList", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                final int type = r.getInt("type", 0);
                List<JsonObject> items = mStore.filter("reports", new Store.Filter() {
                    @Override
                    public boolean accept(JsonObject item) {
                        return type == 0 || Store.num(item, "type") == type;
                    }
                });
                Store.sort(items, "date", true);
                JsonObject out = new JsonObject();
                out.addProperty("total", items.size());
                JsonArray rows = new JsonArray();
                for (JsonObject item : Store.page(items, r.getInt("page", 1), PAGE_SIZE)) {
                    rows.add(reportRow(item));
                }
                out.add("list", rows);
                return out;
            }
        });
        mServer.route("getReportInfo", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject item = mStore.find("reports", r.get("id"));
                JsonObject out = new JsonObject();
                if (item != null) {
                    out.add("report", reportRow(item));
                }
                out.addProperty("isReply", item != null && getReportReply(r.getInt("id", -1)) != null ? 1 : 0);
                return out;
            }
        });
        mServer.route("getReportReply", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject reply = getReportReply(r.getInt("id", -1));
                JsonObject out = new JsonObject();
                if (reply != null) {
                    out.add("reportReply", Store.pick(reply, "uname", "phone", "reply", "rtime"));
                }
                return out;
            }
        });
        mServer.route("addReportReply", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                if (mStore.find("reports", r.get("id")) == null) {
                    return code(0, "举报不存在");
                }
                if (getReportReply(r.getInt("id", -1)) != null) {
                    return code(0, "该举报已回复");
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("reportId", r.getInt("id", -1));
                reply.addProperty("uid", r.get("uid", ""));
                reply.addProperty("uname", r.get("uname", ""));
                reply.addProperty("phone", r.get("phone", ""));
                reply.addProperty("reply", r.get("reply", ""));
                reply.addProperty("rtime", String.valueOf(System.currentTimeMillis()));
                mStore.add("reportReplies", reply);
                return code(1, "回复成功");
            }
        });
    }

    private static JsonObject reportRow(JsonObject item) {
        return Store.pick(item, "id", "title", "date", "image", "position", "type", "uname", "phone",
                "latitude", "longitude");
    }

    // ---- online feedback ----

    private void registerFeedback() {
        mServer.route("addConsult", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                addFeedback(r.get("jid", ""), r.get("uname", ""), r.get("phone", ""), r.get("content", ""));
                return code(1, "提交成功");
            }
        });
        mServer.route("consultList", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                final String jid = r.get("jid", "");
                List<JsonObject> items = mStore.filter("feedbacks", new Store.Filter() {
                    @Override
                    public boolean accept(JsonObject item) {
                        return jid.equals(Store.str(item, "jid"));
                    }
                });
                Store.sort(items, "date", true);
                JsonArray rows = new JsonArray();
                for (JsonObject item : items) {
                    rows.add(Store.pick(item, "id", "title", "uname", "phone", "date", "status", "reply"));
                }
                JsonObject out = new JsonObject();
                out.add("list", rows);
                return out;
            }
        });
        mServer.route("consultReplyList", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject item = mStore.find("feedbacks", r.get("id"));
                JsonObject out = new JsonObject();
                if (item != null && Store.num(item, "status") == 1) {
                    JsonObject reply = new JsonObject();
                    reply.addProperty("id", Store.str(item, "id"));
                    reply.addProperty("title", Store.str(item, "title"));
                    reply.addProperty("reply", Store.str(item, "reply"));
                    reply.addProperty("uname", Store.str(item, "replyUname"));
                    reply.addProperty("phone", Store.str(item, "replyPhone"));
                    reply.addProperty("date", Store.str(item, "replyDate"));
                    reply.addProperty("status", 1);
                    out.add("consultreply", reply);
                }
                return out;
            }
        });
    }
}
