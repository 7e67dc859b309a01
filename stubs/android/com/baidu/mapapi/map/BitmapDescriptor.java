/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor: the image of a marker,
 * named by a drawable resource or an asset file and decoded when the map view first draws it.
 * Reads no setting.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapDescriptor {

    private final int resId;
    private final String assetName;
    private Bitmap bitmap;
    private boolean decoded;

    BitmapDescriptor(int resId, String assetName) {
        this.resId = resId;
        this.assetName = assetName;
    }

    /** The decoded image, or null when the resource or asset cannot be read. */
    Bitmap getBitmap(Context context) {
        if (!decoded) {
            decoded = true;
            if (assetName != null) {
                InputStream in = null;
                try {
                    in = context.getAssets().open(assetName);
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    bitmap = null;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                            // read already done
                        }
                    }
                }
            } else {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            }
        }
        return bitmap;
    }
}
