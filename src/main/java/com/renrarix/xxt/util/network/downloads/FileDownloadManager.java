/*
 * Keeps one shared manager, built lazily, that owns a single FileNetworkTask worker and passes
 * download requests to it through addTask. Both requestDownloadFile overloads create the instance
 * on first use, so the worker only starts after the first request. destory interrupts the worker
 * and clears the singleton, so the next request builds a new manager and a new worker.
 */
package com.renrarix.xxt.util.network.downloads;

import android.content.Context;

import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.FileNetworkTask;

/**
 * 管理网络下载工具类，在退出APP时，必须调用destory方法，否则程序无法正常退出
 *
 */
public class FileDownloadManager
{
	/** FileDownloadManager */
	private static FileDownloadManager mFileDownloadManager;
	/** 文件下载的网络处理线程 */
	private FileNetworkTask mFileNetworkTask;

	/**
	 * 私有化构造方法
	 * @param context
	 */
	private FileDownloadManager(Context context)
	{
		super();
		mFileNetworkTask = new FileNetworkTask(context);
		mFileNetworkTask.start();
	}

	/**
	 * 获取FileDownloadManager实例化对象
	 * @param context
	 * @return
	 */
	private synchronized static FileDownloadManager getInstance(Context context)
	{
		// Only the first caller's context is used, and later contexts are ignored while the
		// instance exists.
		if (mFileDownloadManager == null)
			mFileDownloadManager = new FileDownloadManager(context);
		return mFileDownloadManager;
	}

	/**
	 * 请求下载文件
	 * @param context、tag、type 上下文对象，任务key，文件类型
	 */
	public synchronized static void requestDownloadFile(Context context, String tag, FileTask.FileType type)
	{
		// A null context or an empty tag drops the request silently, and nothing is queued.
		if (context == null || StringUtil.isEmpty(tag))
			return;

		// The file name comes from the tag's hashCode, so two requests with the same tag point at
		// the same file.
		FileTask fileTask = new FileTask(tag);
		fileTask.setFileType(type);

		// Called only to make sure the singleton exists, and the instance is then read through the
		// static field.
		getInstance(context);
		mFileDownloadManager.mFileNetworkTask.addTask(fileTask);
	}

	public static FileTask getDoingTask()
	{
		// Needs an earlier request or the singleton does not exist yet.
		return mFileDownloadManager.mFileNetworkTask.getDoingTask();
	}

	/**
	 * 请求下载文件
	 * @param context、fileTask 上下文对象，文件任务task
	 */
	public synchronized static void requestDownloadFile(Context context, FileTask fileTask)
	{
		if (context == null || fileTask == null)
			return;
		getInstance(context);
		mFileDownloadManager.mFileNetworkTask.addTask(fileTask);
	}

	/**
	 * 销毁单例下载工具类对象
	 */
	public synchronized static void destory()
	{
		if (mFileDownloadManager == null)
			return;
		/** 停止网络访问线程 */
		if (mFileDownloadManager.mFileNetworkTask != null)
		{
			// The worker is only interrupted here, and clearing the field below lets a later
			// request start a fresh one.
			mFileDownloadManager.mFileNetworkTask.interrupt();
		}
		mFileDownloadManager = null;
	}
}
