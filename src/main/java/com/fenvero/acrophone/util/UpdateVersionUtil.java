/*
 * Checks the server for a newer app version and handles download or install of the APK.
 * checkNewVersion asks XmppEngine's status manager; its callback compares the local version name
 * with the server's and, when they differ, sets ConfigConstant.sHasNewVersion and, if auto_update
 * is on, broadcasts update text through showUpdateDialog. versionUpdate either installs a matching
 * APK already in FILEPATH or starts VersionUpdateService with the remote path and then deletes
 * APKs of this package. fileIsExists writes the static fileName that versionUpdate reads right
 * after, so the two run as a pair.
 */
package com.fenvero.acrophone.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.bw.acrophone.Engine;
import com.bw.acrophone.Provider.Version;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.VersionUpdateService;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.xmpp.XmppCallback;
import com.fenvero.acrophone.xmpp.XmppEngine;

import java.io.File;
import java.util.Arrays;

import org.jivesoftware.smack.packet.Packet;

public class UpdateVersionUtil {

	/**
	 * Download directory on external storage that every method here lists or builds file paths
	 * from.
	 */
	public static final String FILEPATH = Environment
			.getExternalStorageDirectory() + "/Acrophone/download/";

	/**
	 * Set by fileIsExists when an APK matches; otherwise it keeps the name from the last match.
	 */
	public static String fileName;

	public static void versionUpdate(Context context, String remoteFilepath,
			String versionName) {
		// fileName is fresh only on this branch, because fileIsExists has just set it.
		if (fileIsExists(context, versionName)) {
			startToSetup(context, FILEPATH + fileName);
		} else {
			Toast.makeText(context,
					context.getString(R.string.about_already_download),
					Toast.LENGTH_SHORT).show();
			Intent updateIntent = new Intent(context,
					VersionUpdateService.class);
			updateIntent.putExtra("remoteFilepath", remoteFilepath);
			context.startService(updateIntent);

			// Deletes every APK in FILEPATH whose package name equals this app's, whatever its
			// version.
			deleteApk(context);
		}
	}

	/**
	 * 判断程序apk是否存在.存在返回true，否则flase
	 * 
	 * @return boolean
	 */
	public static boolean fileIsExists(Context context, String versionName) {
		boolean ret = false;
		File file = new File(FILEPATH);
		// If FILEPATH does not exist, listFiles returns null and the loop throws; the catch below
		// then makes the result false.
		File[] files = file.listFiles();
		PackageManager pManager = context.getPackageManager();
		try {
			for (File f : files) {
				PackageInfo packageInfo = null;
				// Accepts plain files whose trimmed, lower-cased name ends in .apk, so "Acro.APK "
				// passes.
				if (!f.isDirectory() && !TextUtils.isEmpty(f.getName())
						&& f.getName().trim().toLowerCase().endsWith(".apk")) {
					packageInfo = pManager.getPackageArchiveInfo(FILEPATH + f.getName(),
							PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
					// Package name, version name and signatures must all match; the first such
					// file wins and ends the scan.
					if (packageInfo != null
							&& context.getPackageName().equals(packageInfo.packageName) &&
							versionName.equals(packageInfo.versionName) &&
							hasSameSignatures(context, pManager, packageInfo)) {
						ret = true;
						fileName = f.getName();
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns true only when the archive has at least one signature and its array equals the
	 * installed package's, element by element and in order; a failed lookup gives false.
	 */
	private static boolean hasSameSignatures(Context context,
			PackageManager pManager, PackageInfo archiveInfo) {
		try {
			PackageInfo installed = pManager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			return archiveInfo.signatures != null
					&& archiveInfo.signatures.length > 0
					&& installed.signatures != null
					&& Arrays.equals(archiveInfo.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 调起安装软件
	 * 
	 * @param context
	 * @param filePath
	 */
	public static void startToSetup(Context context, String filePath) {
		// ACTION_VIEW with the package-archive MIME type opens the system installer; NEW_TASK lets
		// this run from a Context that is not an Activity.
		Intent intent = new Intent(); // 调用安装服务进行安装
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filePath)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static void deleteApk(Context context) {
		File file = new File(FILEPATH);
		try {
			PackageManager pManager = context.getPackageManager();
			for (File f : file.listFiles()) {
				PackageInfo pInfo = null;
				if (!f.isDirectory() && !TextUtils.isEmpty(f.getName())
						&& f.getName().trim().toLowerCase().endsWith(".apk")) {
					pInfo = pManager.getPackageArchiveInfo(FILEPATH + f.getName(),
							PackageManager.GET_ACTIVITIES);
					if (pInfo != null && !TextUtils.isEmpty(pInfo.packageName) &&
							pInfo.packageName.equals(context.getPackageName())) {
						f.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 版本更新检测
	 */
	public static void checkNewVersion(final Context context) {
		// Read once before the request and captured by the callback.
		final boolean mAutoUpdate = Engine.getInstance().getConfigurationService()
				.getBoolean("auto_update", Constants.DEFAULT_AUTOUPDATE);
		XmppEngine.getInstance().getStatusManager()
				.checkAppVersion(new XmppCallback() {

					@Override
					public void callback(Packet packet) {
						try {
							Version version = (Version) packet;
							PackageManager pm = context.getPackageManager();
							PackageInfo info = pm.getPackageInfo(
									context.getPackageName(), 0);

							String localVersionName = info.versionName;

							// Prepares the update data only when FecUtil.isLatestVersion reports
							// the local name is not the latest.
							if (!FecUtil.isLatestVersion(localVersionName,
									version.getAndroidVersionName())) {
								Bundle bundle = new Bundle();
								bundle.putString("android-version",
										version.getAndroidVersionName());
								bundle.putString("fix-content",
										version.getFixContent());
								bundle.putString("add-content",
										version.getAddContent());
								bundle.putString("android-size",
										version.getAndroidSize());
								bundle.putString("android-path",
										version.getFilename());
								if (mAutoUpdate) {
									showUpdateDialog(bundle, context);
								}
								// Set whether or not auto_update is on, so the app knows of the
								// update even when no prompt is sent.
								ConfigConstant.sHasNewVersion = true;
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Shows no dialog itself: it builds the message text and broadcasts it, with the version and
	 * remote path, for whatever receiver listens on that action.
	 */
	private static void showUpdateDialog(Bundle bundle, Context context) {
		String version_name = bundle.getString("android-version");// 版本
		String version_size = bundle.getString("android-size");// 大小
		String fix_content = bundle.getString("fix-content");// 修复内容
		String add_content = bundle.getString("add-content");// 增加内容
		String apkPath = bundle.getString("android-path");

		StringBuilder content = new StringBuilder();
		content.append(context.getResources().getString(
				R.string.newest_version_code));
		content.append(version_name);
		content.append(context.getResources().getString(R.string.next_line));
		content.append(context.getResources().getString(
				R.string.new_version_size));
		content.append(version_size);
		content.append(context.getResources().getString(R.string.m));
		content.append(context.getResources().getString(R.string.next_line));
		content.append(context.getResources().getString(R.string.next_line));
		if (fix_content != null && !fix_content.equals("")) {
			// Items are split on "&", so "fix crash&faster login" adds "  * fix crash" and "  *
			// faster login" on separate lines.
			String[] fix_contentArray = fix_content.split("&");
			content.append(context.getResources().getString(R.string.new_fix));
			content.append(context.getResources().getString(R.string.next_line));
			for (String s : fix_contentArray) {
				content.append("  * " + s + "\n");
			}
		}
		if (add_content != null && !add_content.equals("")) {
			String[] addContentArray = add_content.split("&");
			content.append(context.getResources().getString(R.string.new_add));
			content.append(context.getResources().getString(R.string.next_line));
			for (String s : addContentArray) {
				content.append("  * " + s + "\n");
			}
		}

		Intent i = new Intent("com.bw.acrophone.maintab.update.version");
		i.putExtra("content", content.toString());
		i.putExtra("version", version_name);
		// Uses the same "remoteFilepath" key that versionUpdate puts on the service intent.
		i.putExtra("remoteFilepath", apkPath);
		context.sendBroadcast(i);
	}
}
