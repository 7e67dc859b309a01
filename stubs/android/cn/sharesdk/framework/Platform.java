/*
 * Stand-in for MobTech ShareSDK cn.sharesdk.framework.Platform: shares a title, text and link
 * through the platform's own app (WeChat com.tencent.mm, QQ com.tencent.mobileqq) with an
 * ACTION_SEND text intent, and tells the listener, on the main thread: onComplete (action
 * ACTION_SHARE, the shared values) once the app has been opened, onError when the app is not
 * installed. Reads no setting.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

public abstract class Platform {

    /** Share type of a web page (title, text and link). */
    public static final int SHARE_WEBPAGE = 4;
    /** The action reported to the listener for share(). */
    public static final int ACTION_SHARE = 9;

    public static class ShareParams {
        private String title;
        private String text;
        private String url;
        private String titleUrl;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        /** The link, for WeChat. */
        public void setUrl(String url) {
            this.url = url;
        }

        /** The link of the title, for QQ and QZone. */
        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlatformActionListener listener;

    protected Platform() {
    }

    /** The platform's name, e.g. Wechat.NAME. */
    public abstract String getName();

    /** Package of the app that shares for this platform. */
    protected abstract String clientPackage();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        final HashMap<String, Object> shared = new HashMap<String, Object>();
        shared.put("title", params.title);
        shared.put("text", params.text);
        shared.put("url", params.url != null ? params.url : params.titleUrl);
        shared.put("shareType", params.shareType);

        StringBuilder body = new StringBuilder();
        if (!TextUtils.isEmpty(params.text)) {
            body.append(params.text);
        }
        Object link = shared.get("url");
        if (link != null) {
            if (body.length() > 0) {
                body.append('\n');
            }
            body.append(link);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, params.title);
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        intent.setPackage(clientPackage());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Context context = ShareSDK.context();
        if (context == null || intent.resolveActivity(context.getPackageManager()) == null) {
            report(null, new IllegalStateException(getName() + " client is not installed"));
            return;
        }
        context.startActivity(intent);
        report(shared, null);
    }

    private void report(final HashMap<String, Object> result, final Throwable error) {
        final PlatformActionListener target = listener;
        if (target == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    target.onError(Platform.this, ACTION_SHARE, error);
                } else {
                    target.onComplete(Platform.this, ACTION_SHARE, result);
                }
            }
        });
    }
}
