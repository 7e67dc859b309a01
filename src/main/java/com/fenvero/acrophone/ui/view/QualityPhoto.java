/*
 * A photo viewer cell inflated from def_photo, with a download button and a progress bar. setPhoto
 * either shows the image in the PhotoView through Glide or, for an original, fetches the raw bytes
 * and passes them to savaBitmap. savaBitmap writes the bytes under FecUtil.PICDOWNLOADPATH, toasts
 * the outcome, and restores the button and progress visibility. A saved file is also registered
 * with the media store and the media scanner.
 */
package com.fenvero.acrophone.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bw.uk.co.senab.photoview.PhotoView;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.util.DefenceUtil;
import com.fenvero.acrophone.util.FecUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class QualityPhoto extends RelativeLayout {

    private PhotoView photo, photo_org;
    public Button btn;
    public ProgressBar pb;
    private Context mContext;
    public QualityPhoto(Context context) {

        super(context);

        this.mContext = context;

        LayoutInflater.from(context).inflate(R.layout.def_photo, this, true);

        this.photo = (PhotoView) findViewById(R.id.photo);

        this.photo_org = (PhotoView) findViewById(R.id.photo_org);

        this.btn = (Button) findViewById(R.id.show_btn);
        this.pb = (ProgressBar) findViewById(R.id.download_pb);
        btn.setText("下载图片");
    }


    /**
     * 设置图片显示
     *
     * @param url           高清图url
     * @param isOriginalImg 是否下载
     */
    public void setPhoto(final String url, boolean isOriginalImg) {

        photo.setBackgroundColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            // setLayerType exists only from API 11, hence the version check before forcing a
            // software layer.
            photo.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }


        if (!isOriginalImg) {
            // Preview path: the image loads as a bitmap with no animation or transform, fitted to
            // centre, with a failure drawable; the button and progress bar are left as they are.
            Glide.with(mContext).load(url).asBitmap().dontAnimate().dontTransform().fitCenter().error(R.drawable.ic_image_failed).into(photo);
        } else {
            // The button gives way to the progress bar until the byte load either completes or
            // fails.
            btn.setVisibility(GONE);
            pb.setVisibility(VISIBLE);

            Glide.with(mContext).load(url).asBitmap().toBytes().into(new SimpleTarget<byte[]>() {
                @Override
                public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {

                    try {
                        // The file name is the current date string plus the suffix DefenceUtil
                        // derives from the URL. Any exception thrown here or escaping savaBitmap
                        // is only printed.
                        String imgName = DefenceUtil.getDateStr(new Date());
                        imgName += DefenceUtil.getFileSuffixFromPath(url);

                        savaBitmap(imgName, resource);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // On failure the progress bar goes away and the button comes back, so the
                    // download can be started again.
                    pb.setVisibility(GONE);
                    btn.setVisibility(VISIBLE);
                    Toast.makeText(mContext, "图片下载失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 保存图片
     *
     * @param imgName 待保存图片的文件名
     * @param bitmap  图片数据
     */
    public void savaBitmap(String imgName, byte[] bitmap) {

        FileOutputStream fos = null;
        boolean saved = false;

        try {

            String dirPath = FecUtil.PICDOWNLOADPATH;

            File path = new File(dirPath);

            // The result of mkdirs is not checked; a directory that could not be made surfaces as
            // an IOException when the stream opens.
            if (!path.exists()) {
                path.mkdirs();
            }

            // From here on, imgName holds the full path, which the toast, insertImage and the scan
            // Uri all use.
            imgName = dirPath + "/" + imgName;

            fos = new FileOutputStream(imgName);
            fos.write(bitmap);
            // Set only after write returns, so the finally block can tell a written file from a
            // failed one.
            saved = true;

            Toast.makeText(mContext, "图片已保存到" + imgName, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "图片保存失败", Toast.LENGTH_SHORT).show();
        } finally {

            // Runs even if the write failed. It hides the progress bar; on success it hides the
            // button and inserts the file into the gallery, otherwise it shows the button again.
            // If close or insertImage throws, the scan broadcast is skipped.
            try {
                if (fos != null)
                    fos.close();

                btn.setVisibility(saved ? GONE : VISIBLE);
                pb.setVisibility(GONE);

                if (saved) {
                    //把文件插入到系统图库
                    MediaStore.Images.Media.insertImage(mContext.getContentResolver(), imgName, FecUtil.getClientName(), "");

                    //保存图片后发送广播通知更新数据库
                    Uri uri = Uri.fromFile(new File(imgName));
                    // The scan broadcast uses a file Uri built from the same full path that was
                    // handed to insertImage.
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
