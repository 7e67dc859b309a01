package com.bw.acrophone.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers: shrinking a photo for upload, thumbnails as Base64 text, and the rotation a
 * camera recorded for a photo.
 */
public class BitmapUtil {
	private static final String TAG = BitmapUtil.class.getSimpleName();

	/**
	 * Longest side of a compressed picture, in pixels.
	 */
	private static final int MAX_SIDE = 1280;
	private static final int JPEG_QUALITY = 80;
	/**
	 * Longest side of a thumbnail, in pixels.
	 */
	private static final int THUMB_SIDE = 200;

	/**
	 * Writes a smaller JPEG copy of the picture at srcPath to destPath: at most MAX_SIDE pixels on
	 * its longest side and turned upright. False when the picture cannot be read or written.
	 */
	public static boolean compressImg(String srcPath, String destPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			Log.e(TAG, "not a picture: " + srcPath);
			return false;
		}
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			Log.e(TAG, "cannot decode " + srcPath);
			return false;
		}
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		if (longest > MAX_SIDE) {
			float scale = (float) MAX_SIDE / longest;
			matrix.postScale(scale, scale);
		}
		int degree = getBitmapDegree(srcPath);
		if (degree != 0) {
			matrix.postRotate(degree);
		}
		if (!matrix.isIdentity()) {
			Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (transformed != bitmap) {
				bitmap.recycle();
				bitmap = transformed;
			}
		}
		File dest = new File(destPath);
		if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
			dest.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(dest);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + destPath, e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "cannot close " + destPath, e);
				}
			}
			bitmap.recycle();
		}
	}

	/**
	 * The picture as a thumbnail JPEG (at most THUMB_SIDE pixels on its longest side) in Base64
	 * text, at most maxKb kilobytes where the quality allows; the JPEG is also written to
	 * savePath. An empty text when there is no picture.
	 */
	public static String compressImageToBase64(Bitmap image, String savePath, int maxKb) {
		if (image == null) {
			return "";
		}
		int longest = Math.max(image.getWidth(), image.getHeight());
		if (longest > THUMB_SIDE) {
			float scale = (float) THUMB_SIDE / longest;
			image = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
					Math.max(1, Math.round(image.getHeight() * scale)), true);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.size() > maxKb * 1024 && quality > 10) {
			quality -= 10;
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		byte[] bytes = baos.toByteArray();
		if (savePath != null) {
			File file = new File(savePath);
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				out.write(bytes);
			} catch (IOException e) {
				Log.e(TAG, "cannot write " + savePath, e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						Log.e(TAG, "cannot close " + savePath, e);
					}
				}
			}
		}
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * The clockwise rotation (0, 90, 180 or 270) the camera recorded for the photo.
	 */
	public static int getBitmapDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
