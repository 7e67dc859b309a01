/*
 * Keeps decoded chat bitmaps in static maps so that list rows do not decode the same image again.
 * Emoticons are held strongly in emoCache, keyed by drawable field name. File images are held
 * through SoftReferences in bitmapCache, keyed by url, and each url is also queued so that destory
 * can drop the oldest once the map exceeds CACHE_SIZE. The three placeholder bitmaps share
 * bitmapCache under fixed keys that are never queued.
 */
package com.fenvero.acrophone.message.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * @ClassName: BitmapCache 
 * @Function: 缓存图片
 */
public class BitmapCache {
	private static int CACHE_SIZE = 200;
	/**
	 * Read once when the class loads, so the IMSDroid context must already exist the first time
	 * this class is used.
	 */
	private static final int W = IMSDroid.getContext().getResources()
			.getDisplayMetrics().widthPixels;
	
	private static Map<String, SoftReference<Bitmap>> bitmapCache =
			new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	private static Queue<String> queue =
			new ConcurrentLinkedQueue<String>();
	/**
	 * Nothing in this class removes emoticons, so each one decoded stays in memory.
	 */
	private static Map<String, Bitmap> emoCache = 
			new ConcurrentHashMap<String, Bitmap>();
	
	private static final int DOWNLOAD_ERROR = 0;
	private static final int DOWNLOAD_ING = 1;
	private static final int ALREADY_DELETE = 2;
	
	private static final String DOWNLOAD_ERROR_KEY = "download_error_icon";
	private static final String DOWNLOAD_ING_KEY = "download_ing_icon";
	private static final String DELETE_ICON_KEY = "default_icon_key";
	
	public static Bitmap getEmoBitmap(String emoStr, Context context) {
		Bitmap bitmap = null;
		if (emoCache.containsKey(emoStr)) {
			bitmap = emoCache.get(emoStr);
		} else {
			Class<?> cEmotion = R.drawable.class;
			try {
				// Looks up a field named emoStr on R.drawable by reflection; an unknown name
				// throws, is caught, and the method returns null.
				Field emotion = cEmotion.getDeclaredField(emoStr);
				int resId = Integer.parseInt(emotion.get(null).toString());
				if (resId != 0) {
					Bitmap emo = BitmapFactory.decodeResource(
							context.getResources(), resId);
					// Scales the emoticon to the screen with 720 px as the base: a 60 px emoticon
					// on a 1080 px wide screen gives 60 * 1.5 = 90, so the thumbnail is 105 x 105.
					int scaledSize = (int) (emo.getWidth() * (W / 720.0F));
					emo =  ThumbnailUtils.extractThumbnail(
							emo, scaledSize + 15, scaledSize + 15);
					emoCache.put(emoStr, emo);
					bitmap = emo;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
		
	}
	
	/**
	 * 根据URL从内部缓存中获取图片
	 */
	public static Bitmap getBitmap(String url, Context context) {
		Bitmap bitmap = null;
		// Each call evicts at most one url, so once full the map stays near CACHE_SIZE instead of
		// shrinking.
		if (bitmapCache.size() > CACHE_SIZE) {
			destory();
		}
		// The SoftReference may already be cleared by the garbage collector; that case falls
		// through and the file is decoded again.
		if (bitmapCache.containsKey(url) && null != bitmapCache.get(url)
				&& null != bitmapCache.get(url).get()) {
			bitmap = bitmapCache.get(url).get();
		} else {
			File file_db = new File(MessageUtil.getCachePath(url));//本地缓存路径
			// Searches in order: the cache path derived from the url, then the url itself as a
			// path, then MessageUtil.getUnPath(url); null is returned if none exists.
			if (file_db.exists()) {
				bitmap = BitmapFactory.decodeFile(MessageUtil.getCachePath(url));
				bitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
				queue.add(url);
			} else {
				File file_cache = new File(url);
				if (!file_cache.exists()) {
					file_cache = new File(MessageUtil.getUnPath(url));//SD卡路径
					if (!file_cache.exists()) {
						return null;
					}
				}

				// Files over 100 KB are decoded as thumbnails and returned without caching, so
				// they are rebuilt on every call.
				if (file_cache.length() > 1024 * 100) {//当图片太大时，先缩放
					bitmap = MessageUtil.getThumbnail(
							file_cache.getAbsolutePath(), context, true);
					return bitmap;
				}
				bitmap = BitmapFactory.decodeFile(file_cache.getAbsolutePath());
				bitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
				queue.add(url);
			}
		}
		return bitmap;
	}
	
	public static Bitmap getDefaultBitmap(int type, Context context) {
		Bitmap bitmap = null;
		int resId = 0;
		String key = "";
		// Any type other than DOWNLOAD_ERROR or DOWNLOAD_ING yields the deleted-image icon.
		switch (type) {
		case DOWNLOAD_ERROR:
			key = DOWNLOAD_ERROR_KEY;
			resId = com.fenvero.acrophone.R.drawable.ic_image_failed;
			break;
		case DOWNLOAD_ING:
			key = DOWNLOAD_ING_KEY;
			resId = com.fenvero.acrophone.R.drawable.download_ing;
			break;
		default:
			key = DELETE_ICON_KEY;
			resId = com.fenvero.acrophone.R.drawable.already_delete;
			break;
		}
		SoftReference<Bitmap> bmReference = bitmapCache.get(key);
		if (null != bmReference) {
			bitmap = bmReference.get();
		}
		if (null == bitmap) {
			bitmap = BitmapFactory.decodeResource(
					context.getResources(), resId);
			if (bitmapCache.size() > CACHE_SIZE) {
				destory();
			}
			bitmapCache.put(key,
					new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}
	
	public static Bitmap getDownloadErrorBitmap(Context context) {
		return getDefaultBitmap(DOWNLOAD_ERROR, context);
	}
	
	public static Bitmap getDownloadingBitmap(Context context) {
		return getDefaultBitmap(DOWNLOAD_ING, context);
	}

	public static Bitmap getDeletedBitmap(Context context) {
		return getDefaultBitmap(ALREADY_DELETE, context);
	}

	/**
	 * Evicts the oldest queued url. Its bitmap is not recycled, as a view may still draw it; once
	 * none does, the garbage collector frees it. Placeholder keys are never queued, so they are not
	 * evicted here.
	 */
	public static void destory() {
		String url = "";
		// isEmpty and poll run under one lock, and every poll takes this lock, so poll never
		// returns null here; a null url would make ConcurrentHashMap.remove throw.
		synchronized (queue) {
			if (!queue.isEmpty()) {
				url = queue.poll();
			}
		}
		bitmapCache.remove(url);
	}
	
}
