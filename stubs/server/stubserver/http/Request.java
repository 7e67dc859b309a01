/*
 * Stand-in for the app's web backend (used by the tests and the start command on 127.0.0.1):
 * one request as HttpStubServer sees it. Parameters come from the query string, a urlencoded form
 * body or the text parts of a multipart body (a name sent several times keeps every value); the
 * file parts of a multipart body are saved by the server and listed as uploads.
 */
package stubserver.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {

    /** A file part of a multipart request, saved in the server's upload folder. */
    public static class Upload {
        /** The part's name (the "name" of its Content-Disposition). */
        public final String field;
        /** The file name the client sent. */
        public final String fileName;
        /** The saved copy. */
        public final File file;
        /** The path the server serves it at, relative to any base URL ("files/..."). */
        public final String path;

        Upload(String field, String fileName, File file, String path) {
            this.field = field;
            this.fileName = fileName;
            this.file = file;
            this.path = path;
        }

        @Override
        public String toString() {
            return field + "=" + fileName + " -> " + path;
        }
    }

    static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Pattern PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    public final String method;
    /** The path below the base that was called, e.g. "api/getNewsData" (base prefix removed). */
    public final String path;
    /** The base prefix it was called under, e.g. "" or "quality/". */
    public final String base;
    private final Map<String, List<String>> mParams = new LinkedHashMap<String, List<String>>();
    private final List<Upload> mUploads = new ArrayList<Upload>();
    private final List<Object[]> mFileParts = new ArrayList<Object[]>();

    Request(String method, String base, String path, String query, String contentType, byte[] body) {
        this.method = method;
        this.base = base;
        this.path = path;
        parseUrlEncoded(query);
        if (contentType != null && body.length > 0) {
            String lower = contentType.toLowerCase();
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, UTF8));
            } else if (lower.startsWith("multipart/")) {
                parseMultipart(contentType, body);
            }
        }
    }

    public String get(String name) {
        List<String> values = mParams.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public String get(String name, String fallback) {
        String value = get(name);
        return value == null ? fallback : value;
    }

    public int getInt(String name, int fallback) {
        try {
            return Integer.parseInt(get(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public double getDouble(String name, double fallback) {
        try {
            return Double.parseDouble(get(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public List<String> getAll(String name) {
        List<String> values = mParams.get(name);
        return values == null ? Collections.<String>emptyList() : values;
    }

    public Map<String, List<String>> params() {
        return mParams;
    }

    public List<Upload> uploads() {
        return mUploads;
    }

    @Override
    public String toString() {
        return method + " " + base + path + " " + mParams + (mUploads.isEmpty() ? "" : " " + mUploads);
    }

    // ---- parsing ----

    private void add(String name, String value) {
        List<String> values = mParams.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            mParams.put(name, values);
        }
        values.add(value);
    }

    private void parseUrlEncoded(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            add(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private void parseMultipart(String contentType, byte[] body) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                boundary = piece.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(UTF8);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next - 2; // CRLF before the next delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
            if (headerEnd < 0 || headerEnd > end) {
                pos = next;
                continue;
            }
            String headers = new String(body, start, headerEnd - start, UTF8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, end));
            String name = null;
            String fileName = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    Matcher m = PARAM.matcher(line);
                    while (m.find()) {
                        if ("name".equals(m.group(1))) {
                            name = m.group(2);
                        } else if ("filename".equals(m.group(1))) {
                            fileName = m.group(2);
                        }
                    }
                }
            }
            if (name != null) {
                if (fileName != null) {
                    mFileParts.add(new Object[]{name, fileName, content});
                } else {
                    add(name, new String(content, UTF8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** File parts as {field, fileName, bytes}, for the server to save. */
    List<Object[]> fileParts() {
        return mFileParts;
    }

    void addUpload(Upload upload) {
        mUploads.add(upload);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
