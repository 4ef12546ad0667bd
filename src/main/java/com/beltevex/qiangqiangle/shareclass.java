/*
 * Stand-alone static helpers that share no state: connectivity, file names from urls and paths,
 * the installer intent, a root check by looking for su, the version code, ANDROID_ID, the
 * promotion id and folder creation.
 */
package com.beltevex.qiangqiangle;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.io.File;

/** The app's helpers for the network, files, packages and the device. */
public class shareclass {

	public static boolean netOk(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which reads as false.
		return info != null && info.isConnected();
	}

	/** The last segment of the url's path, e.g. "game.apk" for "http://host/d/game.apk?x=1". */
	public static String getFileNameByUrl(String url) {
		// Uri.getPath leaves out the query and the fragment, so they never reach the name.
		return getFileNameByPath(Uri.parse(url).getPath());
	}

	/** The file name of a path: what follows its last "/". */
	public static String getFileNameByPath(String path) {
		// With no "/" lastIndexOf gives -1 and the whole path comes back; a path ending in "/"
		// gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static void installApk(Context c, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a context that is not an Activity, such as the application, start the
		// installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		c.startActivity(intent);
	}

	public static boolean isRoot() {
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
	}

	public static int getVersionCode(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getDeviceId(Context c) {
		String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** The promotion id: the manifest's meta-data "tuiguangid", "" when none. */
	public static String chkTGID(Context c) {
		try {
			ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = ai.metaData;
			// get rather than getString, since a number in the manifest's meta-data is kept as an
			// Integer or a Float; toString gives it back as text.
			Object id = meta == null ? null : meta.get("tuiguangid");
			return id == null ? "" : id.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void createDir(String path) {
		new File(path).mkdirs();
	}
}
