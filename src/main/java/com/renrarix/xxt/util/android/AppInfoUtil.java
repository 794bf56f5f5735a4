/*
 * Static helpers that read facts about this app from the platform: its private files directory,
 * its version name, and whether a given service, activity or the app's own process is running or
 * in front. Each running check asks ActivityManager for a list and scans it for a matching class
 * or process name. The activity checks share isClass, so a task entry without a component counts
 * as no match instead of failing.
 */
package com.renrarix.xxt.util.android;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 
 * （应用信息工具）
 */
public class AppInfoUtil
{
	/**
	 * 应用文件存储根目录（不以"/"结尾，调用方追加 UtilConstants 中的目录）
	 */
	public static String getAppFilePath(Context context)
	{
		return context.getFilesDir().getAbsolutePath();
	}
	
	/**
	 * 应用版本名称，取不到时返回""
	 */
	public static String getVersionName(Context context)
	{
		try
		{
			// A null versionName is mapped to the same empty string returned when the lookup
			// fails, so callers never get null.
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return versionName != null ? versionName : "";
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * 服务是否在运行
	 * 
	 * @param className 服务类全名
	 */
	public static boolean isServiceRunning(Context context, String className)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service rather than a capped count; className
		// must not be null, because equals is called on it.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo service : services)
		{
			if (className.equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 界面是否在本应用的任务栈中（栈底或栈顶）
	 * 
	 * @param className 界面类全名
	 */
	public static boolean isActivityRunning(Context context, String className)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Up to 100 tasks are scanned, and a match on either the top or the base activity of any
		// one of them counts as running.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo task : tasks)
		{
			if (isClass(task.topActivity, className) || isClass(task.baseActivity, className))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 界面是否在前台（位于最前任务的栈顶）
	 * 
	 * @param className 界面类全名
	 */
	public static boolean isActivityRunOnForeground(Context context, String className)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only one task is fetched, the one in front, so the check comes down to that task's top
		// activity; an empty list gives false.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return !tasks.isEmpty() && isClass(tasks.get(0).topActivity, className);
	}
	
	/**
	 * 应用是否在前台
	 */
	public static boolean isAppRunOnForeground(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// 没有运行中的进程时返回null
		if (processes == null)
		{
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes)
		{
			// Only the process whose name equals the package name counts, and only at
			// IMPORTANCE_FOREGROUND; any other importance level gives false.
			if (process.processName.equals(context.getPackageName())
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
			{
				return true;
			}
		}
		return false;
	}
	
	private static boolean isClass(ComponentName component, String className)
	{
		return component != null && className.equals(component.getClassName());
	}
}
