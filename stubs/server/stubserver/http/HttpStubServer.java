/*
 * Stand-in for the app's web backend (REST services and web pages), used by the tests and the
 * start command on 127.0.0.1. One HTTP server on a free port answers every path of the app's
 * HttpApi ("api/<name>") below each base URL that RetrofitBuild derives from the setting
 * "http_base_url" (the base itself and its "quality/", "accident/", "upload/", "tour/", "query/",
 * "bjnews/" and "bjexchange/" folders), the web pages the app opens in WebViews
 * ("api/news/<id>", "api/feature/<id>", "api/DLandSupplyPlan/<id>", "api/DLandBlockPublicity/<id>",
 * "api/DTrTouristAttraction/<id>", "api/instructions", "api/questions"), the files it keeps
 * (uploads as "files/<name>", the two Zunyi pictures "images/zunyi_wine.jpg" and
 * "images/zunyi_tea.jpg", the leave request page "leave/index.html" (see LeaveRoutes), and any
 * file a test puts) and the approval SOAP service at
 * "services/PermService" (see PermServiceHandler).
 * Every answer is computed from the in-memory Store, which the tests seed through news(),
 * field(), quality() and city(); uploaded file parts are saved in a temp folder.
 */
package stubserver.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class HttpStubServer {

    public static final String HOST = "127.0.0.1";
    /** The folders RetrofitBuild puts below the base URL; every api path is served under each. */
    public static final String[] BASES = {"quality/", "accident/", "upload/", "tour/", "query/",
            "bjnews/", "bjexchange/"};
    public static final String PERM_SERVICE_PATH = "services/PermService";
    public static final String WINE_IMAGE = "images/zunyi_wine.jpg";
    public static final String TEA_IMAGE = "images/zunyi_tea.jpg";

    /** A REST call: answers JSON computed from the request and the store. */
    public interface Route {
        JsonElement handle(Request request) throws IOException;
    }

    /** A web page "api/<name>/<id>" (id null for "api/<name>"): its HTML, or null when unknown. */
    public interface Page {
        String html(Request request, String id);
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Store mStore = new Store();
    private final Map<String, Route> mRoutes = new HashMap<String, Route>();
    private final Map<String, Page> mPages = new HashMap<String, Page>();
    private final Map<String, byte[]> mFiles = new LinkedHashMap<String, byte[]>();
    private final List<Request> mRequests = new ArrayList<Request>();
    private final List<Request.Upload> mUploads = new ArrayList<Request.Upload>();
    private final NewsRoutes mNews;
    private final FieldRoutes mField;
    private final QualityRoutes mQuality;
    private final CityRoutes mCity;
    private final PermServiceHandler mPermService;
    private final LeaveRoutes mLeave;

    private HttpServer mServer;
    private ExecutorService mExecutor;
    private File mUploadDir;
    private int mPort = -1;

    public HttpStubServer() {
        mNews = new NewsRoutes(this);
        mField = new FieldRoutes(this);
        mQuality = new QualityRoutes(this);
        mCity = new CityRoutes(this);
        mPermService = new PermServiceHandler(this);
        mLeave = new LeaveRoutes(this);
        putImage(WINE_IMAGE, 0x8B1A1A);
        putImage(TEA_IMAGE, 0x2E7D32);
    }

    // ---- lifecycle ----

    /** Starts serving on 127.0.0.1 at a free port. */
    public synchronized void start() throws IOException {
        if (mServer != null) {
            return;
        }
        mUploadDir = Files.createTempDirectory("http-stub-uploads").toFile();
        mServer = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "http-stub-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        mServer.setExecutor(mExecutor);
        mServer.start();
        mPort = mServer.getAddress().getPort();
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
            mExecutor = null;
        }
    }

    public synchronized int getPort() {
        return mPort;
    }

    /** "http://127.0.0.1:<port>/": the value for the app's setting "http_base_url". */
    public synchronized String getBaseUrl() {
        return "http://" + HOST + ":" + mPort + "/";
    }

    /** The folder the uploaded file parts are saved in. */
    public synchronized File getUploadDir() {
        return mUploadDir;
    }

    // ---- areas (seeding and reading) ----

    /** News, banners, comments, notices, illegal-event reports and online feedback. */
    public NewsRoutes news() {
        return mNews;
    }

    /** Accidents, evacuation points, alarm receipts, duty logs and sign-ins. */
    public FieldRoutes field() {
        return mField;
    }

    /** Quality supervision: projects, tasks and assist files. */
    public QualityRoutes quality() {
        return mQuality;
    }

    /** City tabs: weather, Zunyi, Bijie, Tongren. */
    public CityRoutes city() {
        return mCity;
    }

    /** The approval SOAP service (service matters and their guides). */
    public PermServiceHandler permService() {
        return mPermService;
    }

    /** The leave request web page and the requests it posts. */
    public LeaveRoutes leave() {
        return mLeave;
    }

    public Store store() {
        return mStore;
    }

    /** Every request served so far, oldest first. */
    public List<Request> getRequests() {
        synchronized (mStore) {
            return new ArrayList<Request>(mRequests);
        }
    }

    /** The requests to "api/<name>" (under any base), oldest first. */
    public List<Request> getRequests(String apiName) {
        List<Request> result = new ArrayList<Request>();
        for (Request r : getRequests()) {
            if (r.path.equals("api/" + apiName)) {
                result.add(r);
            }
        }
        return result;
    }

    /** Every file part received, oldest first. */
    public List<Request.Upload> getUploads() {
        synchronized (mStore) {
            return new ArrayList<Request.Upload>(mUploads);
        }
    }

    /** Serves bytes at a path below every base, e.g. "images/a.jpg". */
    public void putFile(String path, byte[] data) {
        synchronized (mStore) {
            mFiles.put(path, data);
        }
    }

    /** Serves a small PNG of one colour (0xRRGGBB) at the path. */
    public void putImage(String path, int rgb) {
        putFile(path, png(rgb, 48, 48));
    }

    public byte[] getFile(String path) {
        synchronized (mStore) {
            return mFiles.get(path);
        }
    }

    /** A page "api/<name>" with no id, e.g. "instructions" or "questions". */
    public void putPage(final String name, final String title, final String bodyHtml) {
        synchronized (mStore) {
            mPages.put(name, new Page() {
                @Override
                public String html(Request request, String id) {
                    return id == null ? page(title, null, bodyHtml) : null;
                }
            });
        }
    }

    // ---- wiring used by the areas ----

    void route(String apiName, Route route) {
        mRoutes.put(apiName, route);
    }

    void page(String name, Page page) {
        mPages.put(name, page);
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /** A plain HTML page: title, an optional line under it, then the body (already HTML). */
    static String page(String title, String subtitle, String bodyHtml) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(escape(title)).append("</title></head><body>")
                .append("<h2>").append(escape(title)).append("</h2>");
        if (subtitle != null && !subtitle.isEmpty()) {
            sb.append("<p class=\"info\">").append(escape(subtitle)).append("</p>");
        }
        sb.append("<div class=\"content\">").append(bodyHtml == null ? "" : bodyHtml).append("</div></body></html>");
        return sb.toString();
    }

    static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- serving ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String full = exchange.getRequestURI().getRawPath();
            String rest = full.startsWith("/") ? full.substring(1) : full;
            String base = "";
            for (String b : BASES) {
                if (rest.startsWith(b)) {
                    base = b;
                    rest = rest.substring(b.length());
                    break;
                }
            }
            rest = java.net.URLDecoder.decode(rest, "UTF-8");
            byte[] body = Request.readAll(exchange.getRequestBody());
            Request request = new Request(exchange.getRequestMethod(), base, rest,
                    exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body);
            if (rest.equals(PERM_SERVICE_PATH)) {
                synchronized (mStore) {
                    mRequests.add(request);
                }
                byte[] xml = mPermService.answer(new String(body, Request.UTF8)).getBytes(Request.UTF8);
                send(exchange, 200, "text/xml; charset=utf-8", xml);
                return;
            }
            int status = 404;
            String type = "text/plain; charset=utf-8";
            byte[] out = ("not found: " + full).getBytes(Request.UTF8);
            synchronized (mStore) {
                mRequests.add(request);
                saveUploads(request);
                if (rest.startsWith("api/")) {
                    String name = rest.substring(4);
                    Route route = mRoutes.get(name);
                    if (route != null) {
                        out = gson.toJson(route.handle(request)).getBytes(Request.UTF8);
                        type = "application/json; charset=utf-8";
                        status = 200;
                    } else {
                        int slash = name.indexOf('/');
                        Page page = mPages.get(slash < 0 ? name : name.substring(0, slash));
                        String html = page == null ? null : page.html(request, slash < 0 ? null : name.substring(slash + 1));
                        if (html != null) {
                            out = html.getBytes(Request.UTF8);
                            type = "text/html; charset=utf-8";
                            status = 200;
                        }
                    }
                } else if (mFiles.containsKey(rest)) {
                    out = mFiles.get(rest);
                    type = contentType(rest, out);
                    status = 200;
                }
            }
            send(exchange, status, type, out);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(Request.UTF8));
        } finally {
            exchange.close();
        }
    }

    private void saveUploads(Request request) throws IOException {
        for (Object[] part : request.fileParts()) {
            String field = (String) part[0];
            String fileName = (String) part[1];
            byte[] data = (byte[]) part[2];
            String safe = new File(fileName).getName().replaceAll("[^\\w.\\-]", "_");
            String savedName = mStore.nextId() + "_" + (safe.isEmpty() ? "file" : safe);
            File file = new File(mUploadDir, savedName);
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            String path = "files/" + savedName;
            mFiles.put(path, data);
            Request.Upload upload = new Request.Upload(field, fileName, file, path);
            request.addUpload(upload);
            mUploads.add(upload);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream os = exchange.getResponseBody();
            os.write(data);
            os.close();
        }
    }

    private static String contentType(String path, byte[] data) {
        if (data.length > 8 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return "image/png";
        }
        String lower = path.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".mp4")) {
            return "video/mp4";
        } else if (lower.endsWith(".html") || lower.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        } else if (lower.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        }
        return "application/octet-stream";
    }

    /** A PNG of width x height pixels, all of one colour (0xRRGGBB). */
    static byte[] png(int rgb, int width, int height) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0); // no filter
                for (int x = 0; x < width; x++) {
                    raw.write((rgb >> 16) & 0xff);
                    raw.write((rgb >> 8) & 0xff);
                    raw.write(rgb & 0xff);
                }
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
            deflater.write(raw.toByteArray());
            deflater.close();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, width);
            writeInt(header, height);
            header.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RGB
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", zipped.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] name = type.getBytes(Request.UTF8);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write((v >>> 24) & 0xff);
        out.write((v >>> 16) & 0xff);
        out.write((v >>> 8) & 0xff);
        out.write(v & 0xff);
    }

    /** Sorted names of the api calls served (for checks). */
    public List<String> getRouteNames() {
        List<String> names = new ArrayList<String>(mRoutes.keySet());
        Collections.sort(names);
        return names;
    }
}
