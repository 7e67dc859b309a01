/*
 * Stand-in for xUtils 2 com.lidroid.xutils.bitmap.BitmapDisplayConfig: per-call display options
 * for BitmapUtils.display. An option left unset takes the BitmapUtils instance's default. Reads
 * no setting.
 */
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class BitmapDisplayConfig {

    private Drawable loadingDrawable;
    private Drawable loadFailedDrawable;
    private Bitmap.Config bitmapConfig;
    private boolean autoRotation;

    public BitmapDisplayConfig() {
    }

    /** Shown in the view while the image loads. */
    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public void setLoadingDrawable(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }

    /** Shown in the view when the image cannot be had. */
    public Drawable getLoadFailedDrawable() {
        return loadFailedDrawable;
    }

    public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
        this.loadFailedDrawable = loadFailedDrawable;
    }

    /** Pixel format of the decoded bitmap. */
    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }

    /**
     * Turns the picture upright by its EXIF orientation. BitmapUtils decodes through Glide, which
     * does this for every picture, so the value is kept only as the caller's wish.
     */
    public void setAutoRotation(boolean autoRotation) {
        this.autoRotation = autoRotation;
    }
}
