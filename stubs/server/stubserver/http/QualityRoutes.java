/*
 * Stand-in for the app's web backend (used by the tests and the start command on 127.0.0.1):
 * quality supervision. A project goes through the 10 stages of the app's array quality_jiandu
 * (currentStep 1..10); stages 2 to 5 are worked per construction section ("section": the count of
 * sections; the last section follows currentStep, the earlier ones their own entry of
 * currentStepListInSection). Passing a stage (assignResultApp) records a task and moves on; after
 * the last stage the project is finished (flagFinsh 1). Tasks are read per user (jid).
 * The project's phase (1 报监, 2 施工中, 3 主体完工, 4 竣工验收) follows its stage.
 * Store collections: "projects", "qualityTasks", "assistFiles". Task times are "yyyy-MM-dd HH:mm".
 */
package stubserver.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

public class QualityRoutes {

    public static final int STEP_COUNT = 10;
    public static final String TIME = "yyyy-MM-dd HH:mm";

    private final HttpStubServer mServer;
    private final Store mStore;

    QualityRoutes(HttpStubServer server) {
        mServer = server;
        mStore = server.store();
        register();
    }

    // ---- seeding ----

    /**
     * A project at stage 1 with one construction section, visible to everybody. The returned item
     * may be changed: "owners" (array of jids who see it; empty: all), "readers" (array of jids
     * who may only read), "section" (count of sections, text), "currentStep",
     * "currentStepListInSection" (array of text), "sectionPassFlag", "sectionInfo" (object: section
     * number to its description), "proInfo" (object of ProInfo fields).
     */
    public JsonObject addProject(String pid, String pname, String location, String time) {
        JsonObject item = new JsonObject();
        item.addProperty("id", pid);
        item.addProperty("pid", pid);
        item.addProperty("pname", pname);
        item.addProperty("section", "1");
        item.addProperty("currentStep", 1);
        item.add("currentStepListInSection", new JsonArray());
        item.addProperty("sectionPassFlag", "0");
        item.addProperty("flagFinsh", 0);
        item.add("owners", new JsonArray());
        item.add("readers", new JsonArray());
        item.add("sectionInfo", new JsonObject());
        JsonObject info = new JsonObject();
        info.addProperty("pname", pname);
        info.addProperty("location", location);
        info.addProperty("time", time);
        item.add("proInfo", info);
        return mStore.add("projects", item);
    }

    public JsonObject getProject(String pid) {
        return mStore.find("projects", "pid", pid);
    }

    /** A task of a project's stage (section null outside stages 2..5), sent now. */
    public JsonObject addTask(String pid, int pstep, String section, String title, String remark,
                              String sender, String senderId) {
        JsonObject item = new JsonObject();
        item.addProperty("id", String.valueOf(mStore.nextId()));
        item.addProperty("pid", pid);
        item.addProperty("pstep", pstep);
        if (section != null) {
            item.addProperty("section", section);
        }
        item.addProperty("title", title);
        item.addProperty("remark", remark == null ? "" : remark);
        item.addProperty("sender", sender);
        item.addProperty("senderId", senderId);
        item.addProperty("receiver", pid);
        item.addProperty("reply", "");
        item.addProperty("status", "0");
        item.addProperty("attachment", "");
        item.addProperty("time", HttpStubServer.now(TIME));
        item.add("readBy", new JsonArray());
        if (senderId != null) {
            Store.array(item, "readBy").add(senderId);
        }
        return mStore.add("qualityTasks", item);
    }

    public List<JsonObject> getTasks(final String pid) {
        return mStore.filter("qualityTasks", new Store.Filter() {
            @Override
            public boolean accept(JsonObject t) {
                return pid.equals(Store.str(t, "pid"));
            }
        });
    }

    /** An assist file of a stage (step; pid null for every project), served from QUALITY_URL. */
    public JsonObject addAssistFile(String pid, int step, String name, String location) {
        JsonObject item = new JsonObject();
        if (pid != null) {
            item.addProperty("pid", pid);
        }
        item.addProperty("step", step);
        item.addProperty("name", name);
        item.addProperty("location", location);
        return mStore.add("assistFiles", item);
    }

    // ---- logic ----

    static int phaseOf(int step) {
        return step <= 1 ? 1 : step <= 5 ? 2 : step <= 8 ? 3 : 4;
    }

    private static boolean isRead(JsonObject task, String jid) {
        return jid != null && Store.contains(Store.array(task, "readBy"), jid);
    }

    private static boolean visible(JsonObject project, String jid) {
        JsonArray owners = Store.array(project, "owners");
        return owners.size() == 0 || (jid != null && Store.contains(owners, jid));
    }

    private List<JsonObject> tasks(final String pid, final int pstep, final String section) {
        List<JsonObject> items = mStore.filter("qualityTasks", new Store.Filter() {
            @Override
            public boolean accept(JsonObject t) {
                return pid.equals(Store.str(t, "pid")) && Store.num(t, "pstep") == pstep
                        && (section == null || section.equals(Store.str(t, "section")));
            }
        });
        Store.sort(items, "time", true);
        return items;
    }

    private static JsonArray taskRows(List<JsonObject> tasks, String jid) {
        JsonArray rows = new JsonArray();
        for (JsonObject t : tasks) {
            JsonObject row = Store.pick(t, "id", "pid", "title", "time", "sender");
            row.addProperty("isRead", isRead(t, jid) ? "1" : "0");
            rows.add(row);
        }
        return rows;
    }

    /** The section a request names for stages 2..5, else null. */
    private static String sectionOf(int step, String section) {
        return step >= 2 && step <= 5 && section != null && !section.isEmpty() ? section : null;
    }

    private static JsonObject tag(Object tag, String msgField, String msg) {
        JsonObject out = new JsonObject();
        if (tag instanceof Number) {
            out.addProperty("tag", (Number) tag);
        } else {
            out.addProperty("tag", String.valueOf(tag));
        }
        out.addProperty(msgField, msg);
        return out;
    }

    private JsonObject saveTask(Request r, JsonObject project) {
        int pstep = r.getInt("pstep", Store.num(project, "currentStep"));
        JsonObject task = addTask(Store.str(project, "pid"), pstep, sectionOf(pstep, r.get("section")),
                r.get("title", ""), r.get("remark", ""), r.get("sender", ""), r.get("senderId", ""));
        task.addProperty("receiver", r.get("receiver", Store.str(project, "pid")));
        StringBuilder attachment = new StringBuilder(r.get("attachment", ""));
        for (Request.Upload u : r.uploads()) {
            if (attachment.length() > 0) {
                attachment.append(',');
            }
            attachment.append(u.path);
        }
        task.addProperty("attachment", attachment.toString());
        return task;
    }

    private void register() {
        mServer.route("getProListByOwnerApp", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                String jid = r.get("jid");
                JsonArray rows = new JsonArray();
                for (JsonObject p : mStore.items("projects")) {
                    if (!visible(p, jid)) {
                        continue;
                    }
                    int unread = 0;
                    for (JsonObject t : getTasks(Store.str(p, "pid"))) {
                        if (!isRead(t, jid)) {
                            unread++;
                        }
                    }
                    JsonObject row = Store.pick(p, "pid", "pname");
                    row.addProperty("phase", phaseOf(Store.num(p, "currentStep")));
                    row.addProperty("notReadCount", unread);
                    row.addProperty("readerFlag", jid != null && Store.contains(Store.array(p, "readers"), jid) ? 1 : 0);
                    rows.add(row);
                }
                JsonObject out = tag(1, "msg", "查询成功");
                out.add("data", rows);
                return out;
            }
        });
        mServer.route("getQualityList", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject p = getProject(r.get("pid"));
                if (p == null) {
                    return tag(0, "msg", "项目不存在");
                }
                int step = Store.num(p, "currentStep");
                String section = Store.str(p, "section");
                JsonObject data = new JsonObject();
                data.addProperty("section", section);
                data.addProperty("currentStep", step);
                data.addProperty("sectionPassFlag", Store.str(p, "sectionPassFlag"));
                data.add("currentStepListInSection", Store.array(p, "currentStepListInSection"));
                data.addProperty("flagFinsh", Store.num(p, "flagFinsh"));
                data.add("proInfo", p.get("proInfo"));
                data.add("taskInfoList", taskRows(tasks(Store.str(p, "pid"), step, sectionOf(step, section)), r.get("jid")));
                JsonObject out = tag(1, "msg", "查询成功");
                out.add("data", data);
                return out;
            }
        });
        mServer.route("getTaskListInfoApp", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject p = getProject(r.get("pid"));
                if (p == null) {
                    return tag("0", "msg", "项目不存在");
                }
                int pstep = r.getInt("pstep", Store.num(p, "currentStep"));
                JsonObject out = tag("1", "msg", "查询成功");
                out.add("data", taskRows(tasks(Store.str(p, "pid"), pstep, sectionOf(pstep, r.get("section"))), r.get("jid")));
                out.addProperty("flagFinsh", Store.num(p, "flagFinsh"));
                return out;
            }
        });
        mServer.route("getProCurrentPstep", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject p = getProject(r.get("pid"));
                if (p == null) {
                    return tag(0, "msg", "项目不存在");
                }
                JsonObject data = new JsonObject();
                data.addProperty("currentStep", Store.num(p, "currentStep"));
                data.addProperty("section", Store.str(p, "section"));
                JsonObject out = tag(1, "msg", "查询成功");
                out.add("data", data);
                return out;
            }
        });
        mServer.route("getSectionApp", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject p = getProject(r.get("pid"));
                JsonElement info = p == null ? null : p.getAsJsonObject("sectionInfo").get(r.get("section", ""));
                if (info == null) {
                    return tag(0, "msg", "暂无该施工段信息");
                }
                JsonObject data = new JsonObject();
                data.add("info", info);
                JsonObject out = tag(1, "msg", "查询成功");
                out.add("data", data);
                return out;
            }
        });
        mServer.route("getTaskInfoApp", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject t = mStore.find("qualityTasks", r.get("id"));
                if (t == null) {
                    return tag("0", "msg", "任务不存在");
                }
                String jid = r.get("jid");
                if (jid != null && !isRead(t, jid)) {
                    Store.array(t, "readBy").add(jid);
                }
                JsonObject out = tag("1", "msg", "查询成功");
                out.add("data", Store.pick(t, "title", "pstep", "remark", "reply", "status", "time", "receiver",
                        "attachment", "sender"));
                return out;
            }
        });
        mServer.route("markAllTaskInfoReadApp", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                String jid = r.get("jid");
                if (getProject(r.get("pid")) == null || jid == null) {
                    return tag(0, "msg", "项目不存在");
                }
                for (JsonObject t : getTasks(r.get("pid"))) {
                    if (!isRead(t, jid)) {
                        Store.array(t, "readBy").add(jid);
                    }
                }
                return tag(1, "msg", "操作成功");
            }
        });
        mServer.route("addQualityTask", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject p = getProject(r.get("pid"));
                if (p == null) {
                    return tag(0, "mag", "项目不存在");
                }
                if (Store.contains(Store.array(p, "readers"), r.get("senderId", ""))) {
                    return tag(-1, "mag", "您没有权限进行此操作");
                }
                if (Store.num(p, "flagFinsh") == 1) {
                    return tag(0, "mag", "项目已结束");
                }
                saveTask(r, p);
                return tag(1, "mag", "操作成功");
            }
        });
        mServer.route("assignResultApp", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject p = getProject(r.get("pid"));
                if (p == null) {
                    return tag(0, "mag", "项目不存在");
                }
                if (Store.contains(Store.array(p, "readers"), r.get("senderId", ""))) {
                    return tag(-1, "mag", "您没有权限进行此操作");
                }
                if (Store.num(p, "flagFinsh") == 1) {
                    return tag(0, "mag", "项目已结束");
                }
                int pstep = r.getInt("pstep", -1);
                int current = Store.num(p, "currentStep");
                String section = sectionOf(pstep, r.get("section"));
                int sections = Math.max(1, Store.num(p, "section"));
                int sectionNo = sections;
                if (section != null) {
                    try {
                        sectionNo = Integer.parseInt(section.trim());
                    } catch (NumberFormatException e) {
                        sectionNo = 0;
                    }
                }
                if (sectionNo < 1 || sectionNo > sections) {
                    return tag(0, "mag", "施工段不存在");
                }
                if (sectionNo < sections) {
                    // an earlier section: it keeps its own stage in currentStepListInSection
                    JsonArray list = Store.array(p, "currentStepListInSection");
                    while (list.size() < sectionNo) {
                        list.add(String.valueOf(current));
                    }
                    int own = Integer.parseInt(list.get(sectionNo - 1).getAsString());
                    if (own != pstep) {
                        return tag(0, "mag", "该施工段当前阶段已变更");
                    }
                    saveTask(r, p);
                    list.set(sectionNo - 1, new JsonPrimitive(String.valueOf(Math.min(pstep + 1, 6))));
                    return tag(1, "mag", "操作成功");
                }
                if (pstep != current) {
                    return tag(0, "mag", "当前阶段已变更");
                }
                saveTask(r, p);
                if (current >= STEP_COUNT) {
                    p.addProperty("flagFinsh", 1);
                    return tag(2, "mag", "项目已完成");
                }
                p.addProperty("currentStep", current + 1);
                return tag(1, "mag", "操作成功");
            }
        });
        mServer.route("getAssistFileByStepAndSubtypeApp", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                final String pid = r.get("pid", "");
                final String type = r.get("type", "");
                List<JsonObject> files = mStore.filter("assistFiles", new Store.Filter() {
                    @Override
                    public boolean accept(JsonObject f) {
                        String own = Store.str(f, "pid");
                        return (pid.isEmpty() || own == null || pid.equals(own))
                                && (type.isEmpty() || type.equals(Store.str(f, "step")));
                    }
                });
                JsonArray rows = new JsonArray();
                for (JsonObject f : files) {
                    rows.add(Store.pick(f, "name", "location"));
                }
                JsonObject out = tag(1, "msg", "查询成功");
                out.add("data", rows);
                return out;
            }
        });
    }
}
