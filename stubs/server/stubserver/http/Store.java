/*
 * Stand-in for the app's web backend (used by the tests and the start command on 127.0.0.1):
 * the in-memory store behind HttpStubServer. Items are JSON objects kept per collection name, in
 * insertion order; every item added without an "id" gets the next number of one sequence shared
 * by all collections, so ids never clash (news, features and places share the comment store).
 */
package stubserver.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    public interface Filter {
        boolean accept(JsonObject item);
    }

    private final Map<String, List<JsonObject>> mCollections = new LinkedHashMap<String, List<JsonObject>>();
    private int mNextId = 1;

    /** Adds the item (given an id when it has none) and returns it. */
    public synchronized JsonObject add(String collection, JsonObject item) {
        if (!item.has("id")) {
            item.addProperty("id", nextId());
        }
        items(collection).add(item);
        return item;
    }

    public synchronized int nextId() {
        return mNextId++;
    }

    /** The live list of a collection (created empty on first use). */
    public synchronized List<JsonObject> items(String collection) {
        List<JsonObject> list = mCollections.get(collection);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            mCollections.put(collection, list);
        }
        return list;
    }

    /** The item whose idField has the text value id, or null. */
    public synchronized JsonObject find(String collection, String idField, String id) {
        if (id == null) {
            return null;
        }
        for (JsonObject item : items(collection)) {
            if (id.equals(str(item, idField))) {
                return item;
            }
        }
        return null;
    }

    public JsonObject find(String collection, String id) {
        return find(collection, "id", id);
    }

    public synchronized List<JsonObject> filter(String collection, Filter filter) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject item : items(collection)) {
            if (filter == null || filter.accept(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public synchronized void clear() {
        mCollections.clear();
    }

    // ---- helpers on items ----

    /** Page (1-based) of size items; an empty list past the end. */
    public static <T> List<T> page(List<T> list, int page, int size) {
        if (page < 1) {
            page = 1;
        }
        int from = (page - 1) * size;
        if (size <= 0 || from >= list.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** Sorts by a field, newest/highest first when descending (numbers as numbers, else text). */
    public static void sort(List<JsonObject> list, final String field, final boolean descending) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                String x = str(a, field);
                String y = str(b, field);
                int c;
                try {
                    c = Double.compare(Double.parseDouble(x), Double.parseDouble(y));
                } catch (RuntimeException e) {
                    c = (x == null ? "" : x).compareTo(y == null ? "" : y);
                }
                return descending ? -c : c;
            }
        });
    }

    public static String str(JsonObject item, String field) {
        JsonElement e = item.get(field);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int num(JsonObject item, String field) {
        String s = str(item, field);
        try {
            return s == null ? 0 : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double dbl(JsonObject item, String field) {
        String s = str(item, field);
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The array field (created empty on first use). */
    public static JsonArray array(JsonObject item, String field) {
        JsonElement e = item.get(field);
        if (e == null || !e.isJsonArray()) {
            JsonArray array = new JsonArray();
            item.add(field, array);
            return array;
        }
        return e.getAsJsonArray();
    }

    public static boolean contains(JsonArray array, String value) {
        return array.contains(new JsonPrimitive(value));
    }

    /** A copy holding only the named fields (those present). */
    public static JsonObject pick(JsonObject item, String... fields) {
        JsonObject copy = new JsonObject();
        for (String f : fields) {
            if (item.has(f)) {
                copy.add(f, item.get(f));
            }
        }
        return copy;
    }

    public static JsonArray toArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) {
            array.add(o);
        }
        return array;
    }
}
