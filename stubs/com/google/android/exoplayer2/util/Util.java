/* ExoPlayer 2 stand-in (see C). */
package com.google.android.exoplayer2.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;

import java.util.Locale;

public final class Util {
	private Util() {
	}

	public static String getUserAgent(Context context, String applicationName) {
		String versionName;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "?";
		}
		return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.8.4";
	}

	/** By the file name's extension: .mpd DASH, .m3u8 HLS, .ism(/manifest) SmoothStreaming, else a plain container. */
	public static int inferContentType(String fileName) {
		String name = fileName == null ? "" : fileName.toLowerCase(Locale.US);
		if (name.endsWith(".mpd")) return C.TYPE_DASH;
		if (name.endsWith(".m3u8")) return C.TYPE_HLS;
		if (name.endsWith(".ism") || name.endsWith(".isml") || name.matches(".*\\.ism(l)?/manifest(\\(.+\\))?")) return C.TYPE_SS;
		return C.TYPE_OTHER;
	}

	/** Asks for storage permission when a local file is to be read without it; true means it was asked. */
	public static boolean maybeRequestReadExternalStoragePermission(Activity activity, Uri... uris) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
		for (Uri uri : uris) {
			boolean local = uri.getScheme() == null || "file".equals(uri.getScheme());
			if (local && activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
				return true;
			}
		}
		return false;
	}
}
