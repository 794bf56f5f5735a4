/*
 * Keeps three values, the camera photo count, the camera photo path and a device ID, under
 * separate keys in the one preferences file that getSharedPreferences opens. Each getter and
 * setter opens that file again on every call. The setters save with commit, which writes to
 * storage before returning and blocks the calling thread while it does so.
 */
package com.renrarix.xxt.util.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores a few values in the private "renrarix.pre" preferences file. When unset, a value reads as 0
 * or "".
 */
public class ShareUtil {
	private static final String CAMERA_PHOTO_COUNT = "camera_photo_count";
	private static final String CAMERA_PHOTO_PATH = "camera_photo_path";

	public static int getCameraPhotoCount(Context mContext) {
		SharedPreferences sp = getSharedPreferences(mContext);
		return sp.getInt(CAMERA_PHOTO_COUNT, 0);
	}

	public static void setCameraPhotoCount(Context mContext, int count) {
		SharedPreferences sp = getSharedPreferences(mContext);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(CAMERA_PHOTO_COUNT, count);
		edit.commit();
	}

	public static String getCameraPhotoPath(Context mContext) {
		SharedPreferences sp = getSharedPreferences(mContext);
		return sp.getString(CAMERA_PHOTO_PATH, "");
	}

	public static void setCameraPhotoPath(Context mContext, String path) {
		SharedPreferences sp = getSharedPreferences(mContext);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(CAMERA_PHOTO_PATH, path);
		edit.commit();
	}

	private static final String DEVICE_ID = "device_id";

	public static String getDeviceID(Context mContext) {
		SharedPreferences sp = getSharedPreferences(mContext);
		return sp.getString(DEVICE_ID, "");
	}

	public static void setDeviceID(Context mContext, String deviceID) {
		SharedPreferences sp = getSharedPreferences(mContext);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(DEVICE_ID, deviceID);
		edit.commit();
	}

	/**
	 * Being protected, this can be used by subclasses to reach the same file; MODE_PRIVATE makes
	 * the file readable only by this app.
	 */
	protected static SharedPreferences getSharedPreferences(Context mContext) {
		return mContext.getSharedPreferences("renrarix.pre", Context.MODE_PRIVATE);
	}
}
