package com.fenvero.acrophone.http;

import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.PrivilegeUtils;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.fenvero.acrophone.util.FecUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the HttpApi of each web service (Gson replies, Call or RxJava Observable results).
 * <p>
 * All services live below one web server whose base URL ("http://host:port/") is the
 * XMPPConfiguration setting "http_base_url", by default PrivilegeUtils.BASE_URL. The URLs below are
 * read again from the setting by every getter, so a changed setting applies to the next request.
 * HEAD_URL is the file server (FTP) that holds the avatars.
 */
public class RetrofitBuild {

    private static final String KEY_BASE_URL = "http_base_url";

    // 新闻、举报、反馈、毕节、铜仁等页面与接口
    public static String BASE_URL;
    // 质量监督、签到、值班、人防（附件相对此地址）
    public static String QUALITY_URL;
    // 事故（工程图纸相对此地址）
    public static String ACCIDENT_URL;
    // 头像所在的文件服务器
    public static String HEAD_URL;
    // 毕节新闻图片
    public static String ALRAVIK_PIC_URL;
    // 使用说明页面
    public static String INSTRUCTIONS_URL;
    public static String ZUNYI_WINE;
    public static String ZUNYI_TEA;

    private static String UPLOAD_URL;
    private static String TOUR_URL;
    private static String NEWS_QUERY_URL;
    private static String BJ_NEWS_URL;
    private static String BJ_EXCHANGE_URL;

    /**
     * One OkHttpClient serves all Retrofit instances, so they share its connection pool and
     * threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Cache keyed by the full base URL string and never cleared, so each distinct root the setting
     * has held keeps its instance. Only create touches it, under the class lock.
     */
    private static final Map<String, HttpApi> APIS = new HashMap<>();

    static {
        loadUrls();
    }

    private static synchronized void loadUrls() {
        String base = new XMPPConfiguration(IMSDroid.getContext()).getString(KEY_BASE_URL, PrivilegeUtils.BASE_URL);
        // Retrofit rejects a base URL that does not end in "/", and the concatenations below
        // depend on it as well.
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        BASE_URL = base;
        QUALITY_URL = base + "quality/";
        ACCIDENT_URL = base + "accident/";
        UPLOAD_URL = base + "upload/";
        TOUR_URL = base + "tour/";
        NEWS_QUERY_URL = base + "query/";
        BJ_NEWS_URL = base + "bjnews/";
        BJ_EXCHANGE_URL = base + "bjexchange/";
        ALRAVIK_PIC_URL = BJ_NEWS_URL;
        INSTRUCTIONS_URL = base + "api/instructions";
        ZUNYI_WINE = base + "images/zunyi_wine.jpg";
        ZUNYI_TEA = base + "images/zunyi_tea.jpg";
        // Comes from FecUtil, not from the setting, so changing http_base_url leaves the avatar
        // server as it is.
        HEAD_URL = FecUtil.getBaseUrl();
    }

    private static synchronized HttpApi create(String baseUrl) {
        HttpApi api = APIS.get(baseUrl);
        if (api == null) {
            // The RxJava adapter makes the Observable-returning methods work, and the Gson
            // converter parses the JSON replies.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(CLIENT)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            api = retrofit.create(HttpApi.class);
            APIS.put(baseUrl, api);
        }
        return api;
    }

    /**
     * Each getter rereads the setting before the lookup, so a new root yields a new cached
     * instance on the next call while earlier instances stay usable.
     */
    public static HttpApi getHttpApi() {
        loadUrls();
        return create(BASE_URL);
    }

    public static HttpApi getQualityApi() {
        loadUrls();
        return create(QUALITY_URL);
    }

    public static HttpApi getUploadApi() {
        loadUrls();
        return create(UPLOAD_URL);
    }

    public static HttpApi getAccidentApi() {
        loadUrls();
        return create(ACCIDENT_URL);
    }

    public static HttpApi getTourApi() {
        loadUrls();
        return create(TOUR_URL);
    }

    public static HttpApi getNewsApiQuery() {
        loadUrls();
        return create(NEWS_QUERY_URL);
    }

    public static HttpApi getBJNewsApi() {
        loadUrls();
        return create(BJ_NEWS_URL);
    }

    public static HttpApi getBJExchangeApi() {
        loadUrls();
        return create(BJ_EXCHANGE_URL);
    }
}
