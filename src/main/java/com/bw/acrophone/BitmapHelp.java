/*
 * Keeps three process-wide xUtils BitmapUtils loaders, each built and configured on its first
 * request, with later calls returning the same object. The avatar loader caches under CACHEPATH.
 * The two picture loaders share IMAGECACHEPATH: one caches in memory and on disk, the other on
 * disk only. All three decode as RGB_565 and show a fixed drawable while loading and after a
 * failure.
 */
package com.bw.acrophone;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.lidroid.xutils.BitmapUtils;

/**
 * Description: 图片加载用的BitMapUtils和原先共用的BitMapUtils
 * 分来缓存图片：
 *
 */
public class BitmapHelp {

	// memory cache size
	private static int memoryCacheSize = 20971520; //1024*1024*20
	// disk cache size
	private static int diskCacheSize = 104857600; //1024*1024*100

	// 用于用户头像显示加载的BitMapUtils
	private static BitmapUtils bitmapUtils;

	/**
	 * Both paths are read from external storage when the class initialises. IMAGECACHEPATH sits
	 * inside CACHEPATH, so the avatar cache folder also contains the picture cache.
	 */
	public static final String CACHEPATH = Environment.getExternalStorageDirectory() + "/Acrophone/cache";
	public static final String IMAGECACHEPATH = Environment.getExternalStorageDirectory() + "/Acrophone/cache/image";

	/**
	 * 获取默认的个人信息用的BitMapUtils，由当前类维护
	 * @param context
	 * @return
	 */
	public static BitmapUtils getInstance(Context context) {
		// Only the first call's context reaches the constructor. Later calls ignore their argument
		// and return the loader already built.
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context, CACHEPATH, memoryCacheSize, diskCacheSize);
			bitmapUtils.configDefaultLoadingImage(R.drawable.ic_default_avatar);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_default_avatar);
			// RGB_565 takes 2 bytes per pixel instead of ARGB_8888's 4, which halves bitmap memory
			// but drops transparency.
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			// 开启缓存
			bitmapUtils.configMemoryCacheEnabled(true);
			bitmapUtils.configDiskCacheEnabled(true);
		}
		return bitmapUtils;
	}

	private static BitmapUtils imageBitmapUtils;
	private static BitmapUtils imageBitmapWithoutMemoryUtils;

	/**
	 * 用于图片显示的
	 * @param context
	 * @return
	 */
	public static BitmapUtils getImageInstance(Context context) {
		if (imageBitmapUtils == null) {
			// Same settings as the avatar loader, except for the cache folder and the placeholder
			// drawable.
			imageBitmapUtils = new BitmapUtils(context, IMAGECACHEPATH, memoryCacheSize, diskCacheSize);
			imageBitmapUtils.configDefaultLoadingImage(R.drawable.download_ing);
			imageBitmapUtils.configDefaultLoadFailedImage(R.drawable.download_ing);
			imageBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			// 开启缓存
			imageBitmapUtils.configMemoryCacheEnabled(true);
			imageBitmapUtils.configDiskCacheEnabled(true);
		}
		return imageBitmapUtils;
	}

	/**
	 * 用于图片显示的!!不会缓存到内存里
	 * @param context
	 * @return
	 */
	public static BitmapUtils getImageInstanceWithoutMemory(Context context) {
		if (imageBitmapWithoutMemoryUtils == null) {
			// The two-argument constructor sets no explicit cache sizes. The memory cache is
			// switched off below, so decoded bitmaps are not kept in memory between displays.
			imageBitmapWithoutMemoryUtils = new BitmapUtils(context, IMAGECACHEPATH);
			imageBitmapWithoutMemoryUtils.configDefaultLoadingImage(R.drawable.download_ing);
			imageBitmapWithoutMemoryUtils.configDefaultLoadFailedImage(R.drawable.download_ing);
			imageBitmapWithoutMemoryUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			// 只开启磁盘缓存
			imageBitmapWithoutMemoryUtils.configMemoryCacheEnabled(false);
			imageBitmapWithoutMemoryUtils.configDiskCacheEnabled(true);
		}
		return imageBitmapWithoutMemoryUtils;
	}

}
