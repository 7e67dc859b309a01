/*
 * Shows one picture in a layout holding two PhotoViews, a button and a progress bar, which the
 * constructor looks up and every other method uses. setPhoto loads a local file through Glide, the
 * formatted URL of path into the first view, or, when selected, the full-size image into the
 * second view, which replaces the first on success; on failure the button becomes a retry.
 * setOriginal decides whether the button offers the full-size image with its file size.
 */
package com.bw.uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.R;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.message.util.MessageUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.util.LogUtils;

public class DefPhoto extends RelativeLayout {
	
	private PhotoView photo;
	private PhotoView photo_org;
	public  Button btn;
	public  ProgressBar pb;
	private Context mContext;
	
	/**
	 * The button appears only when length is non-null and not "0", isDownload is false and
	 * mediaType is not 1; e.g. ("2048", false, 0) shows it with the formatted size, while ("0",
	 * false, 0) hides it.
	 */
	public void setOriginal(String length,boolean isDownload,int mediaType){
		if(length!= null &&!"0".equals(length) && ! isDownload && 1 != mediaType){
			this.btn.setVisibility(View.VISIBLE);
			btn.setText("查看原图("+MessageUtil.formatFileSize(length)+")");
		}else {
			this.btn.setVisibility(View.GONE);
		}
	}

	/**
	 * Both views get the listener, so a long press works whichever one is visible.
	 */
	public void setLongClick (OnLongClickListener listener){
		photo.setOnLongClickListener(listener);
		photo_org.setOnLongClickListener(listener);
	}

	public void setPhoto(String path,int mediaType,boolean isSelect){
		photo.setBackgroundColor(Color.BLACK);
		// setLayerType exists only from API 11, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			photo.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// mediaType 1 is read from a file under Util.PICPATH; Glide shows ic_image_failed if it
		// cannot load.
		if(mediaType==1){
			Glide.with(mContext).load(Util.PICPATH+"/"+path).asBitmap().dontAnimate().dontTransform().fitCenter().error(R.drawable.ic_image_failed).into(photo);
		}else if(!isSelect){
			BitmapHelp.getImageInstance(mContext).display(photo, FecUtil.formatAvatarUrl(path));
		}else {
			// 加载原图，加载完成后替换缩略图
			btn.setVisibility(View.GONE);
			// INVISIBLE keeps photo_org in the layout but hidden until the load callback shows it.
			pb.setVisibility(View.VISIBLE);
			photo_org.setVisibility(View.INVISIBLE);
			LogUtils.e(FecUtil.formatAvatarUrl(MessageUtil.getOrgPath(path))+"**********");
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setAutoRotation(true);
			// The full-size path comes from MessageUtil.getOrgPath and loads with auto rotation
			// through getImageInstanceWithoutMemory; the callbacks below update the views.
			BitmapHelp.getImageInstanceWithoutMemory(mContext).display(photo_org, FecUtil.formatAvatarUrl(MessageUtil.getOrgPath(path)),config,new BitmapLoadCallBack() {

				@Override
				public void onLoadCompleted(View container, String uri, Bitmap bitmap,
						BitmapDisplayConfig displayConfig, BitmapLoadFrom from) {
					btn.setVisibility(View.GONE);
					pb.setVisibility(View.GONE);
					// GONE removes the first view from layout so only the loaded original remains.
					photo.setVisibility(View.GONE);
					photo_org.setVisibility(View.VISIBLE);
					photo_org.setImageBitmap(bitmap);
					LogUtils.e(uri+"**********success");
				}

				@Override
				public void onLoadFailed(View container, String uri, Drawable drawable) {
					LogUtils.e(uri+"**********failed");
					pb.setVisibility(View.GONE);
					btn.setVisibility(View.VISIBLE);
					// The retry re-enters the selected branch, which again hides the button and
					// shows progress.
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setPhoto(path, mediaType, true);
						}
					});

				}
			});
		}
		
	}
	
	public DefPhoto(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(
				R.layout.def_photo, this, true);
		photo = (PhotoView)findViewById(R.id.photo);
		photo_org = (PhotoView)findViewById(R.id.photo_org);
		btn = (Button)findViewById(R.id.show_btn);
		pb = (ProgressBar)findViewById(R.id.download_pb);

	}

}
