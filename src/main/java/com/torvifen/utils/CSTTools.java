/*
 * Static helpers for first-launch detection, external storage state, path-based file checks and
 * creation, turning a media content Uri into a file path, and reading the platform SDK level. Each
 * file helper builds a java.io.File from a path string, and a null or blank path gives null or
 * false before the file system is touched. isFirstin keeps its preferences handle and the flag it
 * last read in static fields that every caller shares.
 */
package com.torvifen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public class CSTTools {
	private static SharedPreferences pref;
	private static Boolean isFirstIn = false;

	/**
	 * Reads a boolean flag from the private preferences file, which defaults to true when it was
	 * never written. On that first read it stores false with a synchronous commit, so only the
	 * first call returns true and later calls return false until the app data is cleared.
	 */
	public static boolean isFirstin(Context contex) {
		pref = contex.getSharedPreferences("ngoinit", Context.MODE_PRIVATE);
		isFirstIn = pref.getBoolean("", true);
		System.out.println("" + isFirstIn);
		if (isFirstIn) {
			pref = contex.getSharedPreferences("ngoinit", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("", false);
			editor.commit();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when the storage state is exactly MEDIA_MOUNTED; a read-only mount
	 * (MEDIA_MOUNTED_READ_ONLY) gives false.
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns null both for a blank name and for a path that does not exist, so callers need only
	 * one null check to know the file is present.
	 */
	public static File openFile(Context contex, String fileName) {
		File r = null;
		if (fileName == null || fileName.trim().length() < 1) {
			return r;
		}
		r = new File(fileName);
		if (!r.exists()) {
			r = null;
		}
		return r;
	}

	public static boolean delFile(Context contex, String fileName) {
		boolean r = false;
		if (fileName == null || fileName.trim().length() < 1) {
			return r;
		}
		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
		// Reached for any non-blank name, so true means the path was handled, not that a file was
		// actually removed.
		r = true;
		return r;
	}

	public static boolean isDir(Context contex, String fileName) {
		boolean r = false;
		if (fileName == null || fileName.trim().length() < 1) {
			return r;
		}
		File file = new File(fileName);
		r = file.isDirectory();
		return r;
	}

	public static boolean isExists(Context contex, String fileName) {
		boolean r = false;
		if (fileName == null || fileName.trim().length() < 1) {
			return r;
		}
		File file = new File(fileName);
		r = file.exists();
		return r;
	}

	/**
	 * mkdir creates only the last path element and returns false when a parent directory is
	 * missing. An existing path of any kind, file or directory, counts as success.
	 */
	public static boolean makeDir(Context contex, String fileName) {
		boolean r = false;
		if (fileName == null || fileName.trim().length() < 1) {
			return r;
		}
		File file = new File(fileName);
		if (!file.exists()) {
			r = file.mkdir();
		} else {
			r = true;
		}
		return r;
	}

	/**
	 * True only when this call created a new empty file; an existing path or an IOException gives
	 * false.
	 */
	public static boolean createFile(Context contex, String fileName) {
		boolean r = false;
		if (fileName == null || fileName.trim().length() < 1) {
			return r;
		}
		File file = new File(fileName);
		if (!file.exists()) {
			try {
				r = file.createNewFile();
			} catch (IOException e) {
			}

		}
		return r;
	}

	// 根据Uri得到SD卡实在路径
	public static String getRealPathFromURI(Uri contentUri, Activity ac) {
		// Only the DATA column is requested, and its value is read from the first row of the
		// result.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = ac.managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	// 取 AndroidSDK 版本
	public static int getAndroidSDKVersion() {
		int version = 0;
		try {
			// Build.VERSION.SDK holds the level as a string; if it fails to parse, 0 is returned.
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

}
