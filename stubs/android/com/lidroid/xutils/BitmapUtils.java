/*
 * Stand-in for xUtils 2 com.lidroid.xutils.BitmapUtils: loads images into views. The image behind
 * a uri is fetched once into the disk cache folder given to the constructor, as
 * "<MD5FileNameGenerator name of the uri>.0" (http/https and other uris through Glide's
 * downloader, ftp://user:password@host[:port]/path through the project's FTPDownloader; a local
 * path is read in place), decoded by Glide to about the size of the view and kept in a memory
 * cache of the given size. Reads no setting.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.StreamFileLoader;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.download.FTPDownloader;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.lidroid.xutils.util.IOUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

    private static final int DEFAULT_MEMORY_CACHE_SIZE = 4 * 1024 * 1024;
    private static final int DEFAULT_DISK_CACHE_SIZE = 50 * 1024 * 1024;
    private static final String CACHE_FILE_SUFFIX = ".0";

    /** Fetches run here; decoding and every callback run on the main thread. */
    private static final ExecutorService FETCH_EXECUTOR = Executors.newFixedThreadPool(3);

    private final Context context;
    private final File diskCacheDir;
    private final long diskCacheSize;
    private final LruCache<String, Bitmap> memoryCache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MD5FileNameGenerator fileNameGenerator = new MD5FileNameGenerator();
    /** The uri each view waits for; a view reused for another uri drops the older result. */
    private final Map<View, String> pendingUris = new WeakHashMap<View, String>();
    private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
    private final Object pauseLock = new Object();
    private boolean paused;
    private boolean memoryCacheEnabled = true;
    private boolean diskCacheEnabled = true;

    public BitmapUtils(Context context, String diskCachePath) {
        this(context, diskCachePath, DEFAULT_MEMORY_CACHE_SIZE, DEFAULT_DISK_CACHE_SIZE);
    }

    public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize, int diskCacheSize) {
        this.context = context.getApplicationContext();
        this.diskCacheDir = new File(diskCachePath);
        this.diskCacheSize = diskCacheSize;
        this.memoryCache = new LruCache<String, Bitmap>(memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        defaultDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        defaultDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        defaultDisplayConfig.setBitmapConfig(config);
        return this;
    }

    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
        if (!enabled) {
            memoryCache.evictAll();
        }
        return this;
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
        return this;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null, null);
    }

    /**
     * Must be called on the main thread. The callback (or, without one, the default that sets the
     * image on the view) hears onPreLoad first, then onLoadCompleted or onLoadFailed.
     */
    public <T extends View> void display(final T container, final String uri, BitmapDisplayConfig displayConfig,
                                         BitmapLoadCallBack<T> callBack) {
        if (container == null) {
            return;
        }
        final BitmapDisplayConfig config = displayConfig != null ? displayConfig : defaultDisplayConfig;
        final BitmapLoadCallBack<T> cb = callBack != null ? callBack : new DefaultCallBack<T>();
        cb.onPreLoad(container, uri, config);

        if (TextUtils.isEmpty(uri)) {
            pendingUris.remove(container);
            cb.onLoadFailed(container, uri, failedDrawable(config));
            return;
        }
        Bitmap cached = memoryCacheEnabled ? memoryCache.get(uri) : null;
        if (cached != null && !cached.isRecycled()) {
            pendingUris.remove(container);
            cb.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        Drawable loading = config.getLoadingDrawable() != null
                ? config.getLoadingDrawable() : defaultDisplayConfig.getLoadingDrawable();
        if (loading != null) {
            cb.setDrawable(container, loading);
        }
        pendingUris.put(container, uri);
        FETCH_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                waitWhilePaused();
                try {
                    final FetchResult fetched = fetch(uri);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            decode(container, uri, config, cb, fetched);
                        }
                    });
                } catch (final Throwable e) {
                    LogUtils.e("load failed: " + uri, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            fail(container, uri, config, cb);
                        }
                    });
                }
            }
        });
    }

    /** Holds loads that have not started fetching yet, e.g. while a list flings. */
    public void pauseTasks() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public void resumeTasks() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    private void waitWhilePaused() {
        synchronized (pauseLock) {
            while (paused) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private static class FetchResult {
        File file;
        BitmapLoadFrom from;
        /** A temporary copy, deleted once decoded (disk cache off). */
        boolean temporary;
    }

    /**
     * Runs off the main thread: finds or fetches the file that holds the image.
     */
    private FetchResult fetch(String uri) throws Exception {
        FetchResult result = new FetchResult();
        if (uri.startsWith("/")) {
            result.file = new File(uri);
            result.from = BitmapLoadFrom.URI;
            if (!result.file.exists()) {
                throw new IOException("no such file: " + uri);
            }
            return result;
        }
        File cacheFile = new File(diskCacheDir, fileNameGenerator.generate(uri) + CACHE_FILE_SUFFIX);
        if (diskCacheEnabled && cacheFile.length() > 0) {
            result.file = cacheFile;
            result.from = BitmapLoadFrom.DISK_CACHE;
            return result;
        }
        File target = cacheFile;
        if (!diskCacheEnabled) {
            target = File.createTempFile("bitmap", CACHE_FILE_SUFFIX, context.getCacheDir());
            result.temporary = true;
        } else if (!diskCacheDir.exists() && !diskCacheDir.mkdirs()) {
            throw new IOException("cannot create " + diskCacheDir);
        }
        File partial = new File(target.getPath() + ".tmp");
        OutputStream out = new FileOutputStream(partial);
        try {
            if (uri.startsWith("ftp://")) {
                downloadFtp(uri, out);
            } else {
                File downloaded = Glide.with(context).load(uri)
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                copy(new FileInputStream(downloaded), out);
            }
        } finally {
            IOUtils.closeQuietly(out);
        }
        if (partial.length() == 0 || !partial.renameTo(target)) {
            partial.delete();
            throw new IOException("nothing fetched from " + uri);
        }
        if (!result.temporary) {
            trimDiskCache();
        }
        result.file = target;
        result.from = BitmapLoadFrom.URI;
        return result;
    }

    /**
     * ftp://user:password@host[:port]/dir/name; the path is taken relative to the login folder.
     */
    private static void downloadFtp(String uri, OutputStream out) throws IOException {
        String rest = uri.substring("ftp://".length());
        // the user info ends at the last '@' before the first '/' (the path may hold '@', as JIDs do)
        int firstSlash = rest.indexOf('/');
        int slash = rest.indexOf('/', rest.lastIndexOf('@', firstSlash < 0 ? rest.length() : firstSlash) + 1);
        if (slash < 0) {
            throw new IOException("ftp uri without a path: " + uri);
        }
        String authority = rest.substring(0, slash);
        String path = rest.substring(slash + 1);
        String user = "anonymous";
        String password = "";
        int at = authority.lastIndexOf('@');
        if (at >= 0) {
            String userInfo = authority.substring(0, at);
            int colon = userInfo.indexOf(':');
            user = colon >= 0 ? userInfo.substring(0, colon) : userInfo;
            password = colon >= 0 ? userInfo.substring(colon + 1) : "";
            authority = authority.substring(at + 1);
        }
        String host = authority;
        int port = 21;
        int colon = authority.lastIndexOf(':');
        if (colon >= 0) {
            host = authority.substring(0, colon);
            port = Integer.parseInt(authority.substring(colon + 1));
        }
        int lastSlash = path.lastIndexOf('/');
        String dir = lastSlash >= 0 ? path.substring(0, lastSlash) : "";
        String name = path.substring(lastSlash + 1);

        FTPDownloader downloader = new FTPDownloader();
        try {
            if (!downloader.connect(host, port, user, password)) {
                throw new IOException("ftp login failed: " + host + ":" + port);
            }
            InputStream in = downloader.getStream(downloader.ftpClient, dir.isEmpty() ? "." : dir, name);
            if (in == null) {
                throw new IOException("ftp retrieve failed: " + path);
            }
            copy(in, out);
            downloader.ftpClient.completePendingCommand();
        } finally {
            downloader.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /** Deletes the oldest cached images until the folder's images fit in the disk cache size. */
    private void trimDiskCache() {
        File[] files = diskCacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            if (f.getName().endsWith(CACHE_FILE_SUFFIX)) {
                total += f.length();
            }
        }
        if (total <= diskCacheSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
            }
        });
        for (File f : files) {
            if (total <= diskCacheSize) {
                break;
            }
            if (f.getName().endsWith(CACHE_FILE_SUFFIX)) {
                total -= f.length();
                f.delete();
            }
        }
    }

    /**
     * Main thread: Glide decodes the file, read as a stream, to about the view's size (the
     * screen's while the view has none yet).
     */
    private <T extends View> void decode(final T container, final String uri, final BitmapDisplayConfig config,
                                         final BitmapLoadCallBack<T> cb, final FetchResult fetched) {
        if (!uri.equals(pendingUris.get(container))) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = container.getWidth() > 0 ? container.getWidth() : metrics.widthPixels;
        int height = container.getHeight() > 0 ? container.getHeight() : metrics.heightPixels;
        Bitmap.Config bitmapConfig = config.getBitmapConfig() != null
                ? config.getBitmapConfig() : defaultDisplayConfig.getBitmapConfig();
        Glide.with(context).using(new StreamFileLoader(context)).load(fetched.file).asBitmap()
                .format(bitmapConfig == Bitmap.Config.RGB_565
                        ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>(Math.max(width, 1), Math.max(height, 1)) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        if (fetched.temporary) {
                            fetched.file.delete();
                        }
                        if (memoryCacheEnabled) {
                            memoryCache.put(uri, bitmap);
                        }
                        if (uri.equals(pendingUris.get(container))) {
                            pendingUris.remove(container);
                            cb.onLoadCompleted(container, uri, bitmap, config, fetched.from);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        if (fetched.temporary) {
                            fetched.file.delete();
                        }
                        LogUtils.e("decode failed: " + uri, e);
                        fail(container, uri, config, cb);
                    }
                });
    }

    private <T extends View> void fail(T container, String uri, BitmapDisplayConfig config, BitmapLoadCallBack<T> cb) {
        if (uri.equals(pendingUris.get(container))) {
            pendingUris.remove(container);
            cb.onLoadFailed(container, uri, failedDrawable(config));
        }
    }

    private Drawable failedDrawable(BitmapDisplayConfig config) {
        return config.getLoadFailedDrawable() != null
                ? config.getLoadFailedDrawable() : defaultDisplayConfig.getLoadFailedDrawable();
    }

    /** Used when display is called without a callback: the view shows the image, or the failure image. */
    private static class DefaultCallBack<T extends View> extends BitmapLoadCallBack<T> {
        @Override
        public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                    BitmapLoadFrom from) {
            setBitmap(container, bitmap);
        }

        @Override
        public void onLoadFailed(T container, String uri, Drawable drawable) {
            if (drawable != null) {
                setDrawable(container, drawable);
            }
        }
    }
}
