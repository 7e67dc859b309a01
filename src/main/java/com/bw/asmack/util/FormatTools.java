package com.bw.asmack.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base64 text of files, as the app sends pictures, avatars and voice inside XMPP packets and
 * stores them on the FTP server.
 */
public class FormatTools {

	/**
	 * JPEG quality of pictures that are compressed before encoding.
	 */
	private static final int COMPRESS_QUALITY = 80;

	/**
	 * Base64 of the file. A picture is compressed as JPEG first; any other file (voice) is encoded
	 * as it is. Null when the file cannot be read.
	 */
	public static String setFileToBase64(File file) {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			return setFileToBase64WithoutCompress(file);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, out);
		bitmap.recycle();
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Base64 of the file's bytes as they are. Null when the file cannot be read.
	 */
	public static String setFileToBase64WithoutCompress(File file) {
		byte[] data = readBytes(file);
		if (data == null) {
			return null;
		}
		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	/**
	 * Writes the bytes of the Base64 text to the file at path, replacing it.
	 */
	public static void decodeBase64File(String base64Code, String path) throws Exception {
		byte[] data = Base64.decode(base64Code, Base64.DEFAULT);
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(data);
			out.flush();
		} finally {
			out.close();
		}
	}

	private static byte[] readBytes(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
