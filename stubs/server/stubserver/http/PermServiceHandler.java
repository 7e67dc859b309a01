/*
 * Stand-in for the app's web backend (used by the tests and the start command on 127.0.0.1):
 * the online approval SOAP service "services/PermService" (SOAP 1.1, namespace
 * http://service.rest2.cms.jeecms.com/). getPermlistByDeptid takes a JSON param {DEPTID, AREAID,
 * SFYDSB, PAGENO, PAGESIZE} and answers {"returnValue":[service matters of that department]};
 * getPermissionByPermid takes {PERMID} and answers {"returnValue":{the service guide}}. The JSON
 * is the text of the response element's "return" child. Store collection: "serviceMatters"
 * (one item per matter, holding the ServiceMatter and ServiceGuide fields by their names).
 * HttpStubServer serves it at /services/PermService; as a handler it can be mounted on any
 * com.sun.net.httpserver server (the app looks for it on the privilege server).
 */
package stubserver.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PermServiceHandler implements HttpHandler {

    public static final String NAMESPACE = "http://service.rest2.cms.jeecms.com/";
    private static final Pattern PARAM = Pattern.compile("<(?:\\w+:)?param>(.*?)</(?:\\w+:)?param>", Pattern.DOTALL);
    private static final String[] MATTER_FIELDS = {"ID", "LARGEITEMID", "SMALLITEMID", "SXZXNAME", "ITEMVERSION",
            "ITEMLIMITTIME", "ITEMLIMITUNIT", "REGIONID", "DEPTID", "DEPTNAME", "LAWADDR", "REALADDR", "XZXK", "SFYDSB"};

    private final HttpStubServer mServer;
    private final Store mStore;

    PermServiceHandler(HttpStubServer server) {
        mServer = server;
        mStore = server.store();
    }

    /**
     * A service matter of a department (its guide fields, e.g. "SPTJ", "SQCL", "LIMITDAYS",
     * "SPSLJGMC", "LAWPRODUCE", may be added to the returned item; "SFYDSB" is "0" and "REGIONID"
     * the area).
     */
    public JsonObject addServiceMatter(String id, String name, String deptId, String deptName, String areaId) {
        JsonObject item = new JsonObject();
        item.addProperty("ID", id);
        item.addProperty("id", id);
        item.addProperty("SXZXNAME", name);
        item.addProperty("DEPTID", deptId);
        item.addProperty("DEPTNAME", deptName);
        item.addProperty("REGIONID", areaId);
        item.addProperty("SFYDSB", "0");
        item.addProperty("XZXK", "行政许可");
        return mStore.add("serviceMatters", item);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(Request.readAll(exchange.getRequestBody()), Request.UTF8);
            byte[] xml = answer(body).getBytes(Request.UTF8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, xml.length);
            OutputStream os = exchange.getResponseBody();
            os.write(xml);
            os.close();
        } finally {
            exchange.close();
        }
    }

    /** The SOAP answer to a request envelope. */
    String answer(String envelope) {
        String operation = envelope.contains("getPermissionByPermid") ? "getPermissionByPermid" : "getPermlistByDeptid";
        JsonObject param = new JsonObject();
        Matcher m = PARAM.matcher(envelope);
        if (m.find()) {
            try {
                param = new JsonParser().parse(unescape(m.group(1).trim())).getAsJsonObject();
            } catch (RuntimeException e) {
                param = new JsonObject();
            }
        }
        JsonObject result = new JsonObject();
        synchronized (mStore) {
            if ("getPermissionByPermid".equals(operation)) {
                JsonObject item = mStore.find("serviceMatters", "ID", Store.str(param, "PERMID"));
                if (item != null) {
                    JsonObject guide = new JsonParser().parse(item.toString()).getAsJsonObject();
                    guide.remove("id");
                    result.add("returnValue", guide);
                }
            } else {
                final String dept = Store.str(param, "DEPTID");
                final String area = Store.str(param, "AREAID");
                final String remote = Store.str(param, "SFYDSB");
                List<JsonObject> items = mStore.filter("serviceMatters", new Store.Filter() {
                    @Override
                    public boolean accept(JsonObject item) {
                        return (dept == null || dept.equals(Store.str(item, "DEPTID")))
                                && (area == null || area.equals(Store.str(item, "REGIONID")))
                                && (remote == null || remote.equals(Store.str(item, "SFYDSB")));
                    }
                });
                int page = Store.num(param, "PAGENO");
                int size = Store.num(param, "PAGESIZE");
                JsonArray rows = new JsonArray();
                for (JsonObject item : Store.page(items, page, size <= 0 ? items.size() : size)) {
                    rows.add(Store.pick(item, MATTER_FIELDS));
                }
                result.add("returnValue", rows);
            }
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + "<ns1:" + operation + "Response xmlns:ns1=\"" + NAMESPACE + "\"><return>"
                + HttpStubServer.escape(mServer.gson.toJson(result))
                + "</return></ns1:" + operation + "Response></soapenv:Body></soapenv:Envelope>";
    }

    private static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&apos;", "'").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&amp;", "&");
    }

    /** The matters seeded so far. */
    public List<JsonObject> getServiceMatters() {
        return mStore.filter("serviceMatters", null);
    }
}
