/*
 * Static helpers for network state, a stable device id and the external storage state. The device
 * id is worked out once and stored through ShareUtil, so later calls return the stored value.
 */
package com.renrarix.xxt.util.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;

import com.renrarix.xxt.util.manager.ShareUtil;

import java.util.UUID;

/**
 * 
 * （系统信息工具）
 */
public class SystemInfoUtil
{
	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that counts as
		// unavailable.
		return info != null && info.isConnected();
	}
	
	/**
	 * 当前是否为WIFI网络
	 */
	public static boolean isWifiNetWork(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
	
	/**
	 * 设备ID：首次取ANDROID_ID（取不到时生成UUID）并保存，之后一直返回保存的值
	 */
	public static String getDeviceId(Context context)
	{
		String deviceId = ShareUtil.getDeviceID(context);
		// Relies on getDeviceID returning a non-null value; an empty value means no id has been
		// stored yet.
		if (deviceId.length() == 0)
		{
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (deviceId == null || deviceId.length() == 0)
			{
				// Falls back to a random UUID with its dashes removed, leaving 32 hex digits.
				deviceId = UUID.randomUUID().toString().replace("-", "");
			}
			ShareUtil.setDeviceID(context, deviceId);
		}
		return deviceId;
	}
	
	/**
	 * SD卡是否已挂载
	 */
	public static boolean isSDCardMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
