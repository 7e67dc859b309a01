/*
 * Stand-in for the app's web backend (used by the start command on 127.0.0.1): the leave request
 * web page that LeaveFragment shows in its WebView at the setting "leave_url" + "#/group/<jid>/<name>"
 * ("leave/index.html" below the base), and the call its form posts to ("api/leave"). The page asks
 * the app for approvers through the JavaScript interface "android" (select()) and takes the app's
 * answer in window.update(names, jids), each list joined with "###".
 * Store collection: "leaves".
 */
package stubserver.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class LeaveRoutes {

    /** The page's path below the base URL. */
    public static final String PAGE = "leave/index.html";

    private static final String HTML = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>请假</title></head><body>"
            + "<h2>请假申请</h2><p id=\"who\"></p>"
            + "<form id=\"f\" method=\"post\" action=\"../api/leave\">"
            + "<input type=\"hidden\" name=\"jid\" id=\"jid\"><input type=\"hidden\" name=\"name\" id=\"name\">"
            + "<p>开始 <input type=\"date\" name=\"start\"></p><p>结束 <input type=\"date\" name=\"end\"></p>"
            + "<p>事由 <textarea name=\"reason\"></textarea></p>"
            + "<p>审批人 <span id=\"names\"></span> <button type=\"button\" onclick=\"android.select()\">选择</button></p>"
            + "<input type=\"hidden\" name=\"approvers\" id=\"approvers\"><input type=\"hidden\" name=\"approverJids\" id=\"jids\">"
            + "<p><button type=\"submit\">提交</button></p></form>"
            + "<script>var p = decodeURIComponent(location.hash).split('/');"
            + "document.getElementById('jid').value = p[2] || ''; document.getElementById('name').value = p[3] || '';"
            + "document.getElementById('who').textContent = p[3] || '';"
            + "window.update = function (names, jids) { document.getElementById('approvers').value = names;"
            + "document.getElementById('jids').value = jids;"
            + "document.getElementById('names').textContent = names.split('###').join('、'); return names; };"
            + "</script></body></html>";

    private final Store mStore;

    LeaveRoutes(HttpStubServer server) {
        mStore = server.store();
        server.putFile(PAGE, HTML.getBytes(Request.UTF8));
        server.route("leave", new HttpStubServer.Route() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject leave = new JsonObject();
                for (String f : new String[]{"jid", "name", "start", "end", "reason", "approvers", "approverJids"}) {
                    leave.addProperty(f, r.get(f, ""));
                }
                mStore.add("leaves", leave);
                JsonObject out = new JsonObject();
                out.addProperty("code", 1);
                out.addProperty("msg", "已提交");
                return out;
            }
        });
    }

    /** The leave requests posted so far, oldest first. */
    public List<JsonObject> getLeaves() {
        return mStore.filter("leaves", null);
    }
}
