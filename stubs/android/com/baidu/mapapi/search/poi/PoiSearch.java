/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.poi.PoiSearch. There is no map search
 * server: a well-formed search looks in the places of its setting and answers on the main thread,
 * through the listener, with the first page (pageCapacity places) of those in the option's city
 * whose name or address holds the keyword, in the order the setting lists them, and the number of
 * all such places. When none matches (or no place is set) it answers what the SDK gives when it
 * finds nothing: a PoiResult with error RESULT_NOT_FOUND, no places and a total of 0.
 * Setting (Java system property): "baidu.poi.file", a UTF-8 text file of places, one a line, with
 * tab-separated city, name, address, latitude, longitude and, optionally, phone number. A city
 * matches with or without its trailing "市" (贵阳 and 贵阳市 are one city).
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiSearch {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Drops the listener: no later search is answered to it. */
    public void destroy() {
        listener = null;
    }

    /** False, with no answer, when the city or keyword is missing or the page size is not positive. */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null || TextUtils.isEmpty(option.city) || TextUtils.isEmpty(option.keyword)
                || option.pageCapacity <= 0) {
            return false;
        }
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        for (String line : places()) {
            String[] f = line.split("\t");
            if (f.length >= 5 && cityOf(f[0]).equals(cityOf(option.city))
                    && (f[1].contains(option.keyword) || f[2].contains(option.keyword))) {
                PoiInfo poi = new PoiInfo();
                poi.name = f[1];
                poi.address = f[2];
                poi.location = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
                poi.phoneNum = f.length > 5 ? f[5] : null;
                found.add(poi);
            }
        }
        final PoiResult result = found.isEmpty()
                ? new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, 0)
                : new PoiResult(SearchResult.ERRORNO.NO_ERROR,
                        new ArrayList<PoiInfo>(found.subList(0, Math.min(option.pageCapacity, found.size()))),
                        found.size());
        final OnGetPoiSearchResultListener target = listener;
        if (target != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    target.onGetPoiResult(result);
                }
            });
        }
        return true;
    }

    private static String cityOf(String city) {
        city = city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    /** The lines of the places file; none when it is not set or can't be read. */
    private static List<String> places() {
        String file = System.getProperty("baidu.poi.file");
        if (TextUtils.isEmpty(file)) {
            return Collections.emptyList();
        }
        try {
            return Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }
}
