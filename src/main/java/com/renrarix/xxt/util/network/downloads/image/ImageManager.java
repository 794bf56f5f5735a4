/*
 * Gives callers bitmaps from a memory cache, a local file or the network, keyed by the task tag
 * joined with its image type. requestImage returns a cached bitmap at once. Otherwise it queues
 * the task on the first ImageFileTask worker, or asks FileDownloadManager to fetch it when the
 * file is empty and the source is INTERNET. Worker results come back through mBitmapCallback,
 * which caches the bitmap and broadcasts ACTION_IMAGE_REQUEST, or hands some null results to the
 * downloader. When a file-download broadcast reports SUCCESS, the task goes to the second worker
 * to be decoded, and a FAIL is passed straight on as an image broadcast.
 */
package com.renrarix.xxt.util.network.downloads.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;

import com.renrarix.xxt.util.io.FileUtil;
import com.renrarix.xxt.util.manager.BroadcastListener;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.downloads.FileDownloadManager;
import com.renrarix.xxt.util.network.downloads.FileTask;
import com.renrarix.xxt.util.thread.ImageFileTask;

/**
 * 管理从网络获取图片工具类，在退出APP时，必须调用destory方法，否则程序无法正常退出
 *
 */
public class ImageManager implements BroadcastListener
{
	/** ImageManager */
	private static ImageManager mImageManager;
	/** 上下文对象 */
	private Context mContext;
	/** 消息广播 */
	private BroadcastManager mBroadcastManager;
	/** 内存图片 */
	private BitmapCache<String> mBitmapCaches;
	/** 从网络读取图片处理线程1 */
	private ImageFileTask mDecodeTask;
	/** 从网络读取图片处理线程2 */
	private ImageFileTask mDecodeDownloadedTask;

	/**
	 * 私有化构造方法
	 * @param context
	 */
	private ImageManager(Context context)
	{
		super();
		// Keeps the application context, so the singleton does not hold on to the caller's
		// context.
		mContext = context.getApplicationContext();
		mBitmapCaches = new BitmapCache<String>(mContext);
		initBroadcast();
		mDecodeTask = new ImageFileTask(mContext);
		mDecodeTask.setBitmapCallback(mBitmapCallback);
		mDecodeTask.start();
		mDecodeDownloadedTask = new ImageFileTask(mContext);
		// The second worker is built with setDownload(false) and gets tasks only from
		// notifyBroadcast after a download succeeds.
		mDecodeDownloadedTask.setDownload(false);
		mDecodeDownloadedTask.setBitmapCallback(mBitmapCallback);
		mDecodeDownloadedTask.start();
	}

	/**
	 * 初始化广播
	 */
	private void initBroadcast()
	{
		// The guard keeps one BroadcastManager per instance, and it listens only for
		// ACTION_FILE_DOWNLOAD, which notifyBroadcast handles.
		if (mBroadcastManager == null)
		{
			mBroadcastManager = new BroadcastManager(mContext, new int[]
			{ BroadcastManager.ACTION_FILE_DOWNLOAD });
			mBroadcastManager.setBroadcastListener(this);
		}
	}

	private ImageFileTask.BitmapCallback mBitmapCallback = new ImageFileTask.BitmapCallback()
	{
		@Override
		public void onBitmapComplete(boolean isMain, ImageTask imageTask, Bitmap bitmap)
		{
			// Only a null bitmap for an INTERNET task with isMain set becomes a download request.
			// Any other null result is not cached, because saveBitmapToCache ignores null, but it
			// is still broadcast.
			if (bitmap == null && isMain && imageTask.getGetType() == ImageTask.GetType.INTERNET)
			{
				FileDownloadManager.requestDownloadFile(mContext, imageTask);
				return;
			}
			saveBitmapToCache(imageTask, bitmap);
			sendBroadcast(imageTask);
		}
	};

	/**
	 * 销毁单例从网络获取图片工具类对象
	 */
	public synchronized static void destory()
	{
		if (mImageManager == null)
			return;
		// The listener is unregistered and both workers are interrupted before the singleton is
		// cleared, so the next getInstance builds a new cache and new threads.
		if (mImageManager.mBroadcastManager != null)
		{
			mImageManager.mBroadcastManager.onDestory();
			mImageManager.mBroadcastManager = null;
		}
		if (mImageManager.mDecodeTask != null)
		{
			mImageManager.mDecodeTask.interrupt();
			mImageManager.mDecodeTask = null;
		}
		if (mImageManager.mDecodeDownloadedTask != null)
		{
			mImageManager.mDecodeDownloadedTask.interrupt();
			mImageManager.mDecodeDownloadedTask = null;
		}
		mImageManager = null;
	}

	/**
	 * 获取ImageManager实例化对象
	 * @param context
	 * @return
	 */
	private synchronized static ImageManager getInstance(Context context)
	{
		if (mImageManager == null)
			mImageManager = new ImageManager(context);
		return mImageManager;
	}

	/**
	 * 请求图片，如果内存没找到，优先从文件中寻找，如果都没找到，则从网络获取
	 * @param context、imageTask 上下文对象，图片任务task
	 * @return
	 */
	public static Bitmap requestImage(Context context, ImageTask imageTask)
	{
		if (context == null || imageTask == null)
			return null;
		// Creates the singleton on first use, and later calls ignore the context passed here.
		getInstance(context);
		if (imageTask.isReload())
			FileDownloadManager.requestDownloadFile(context, imageTask);
		Bitmap bitmap = mImageManager.getRamExsitBitmap(imageTask);
		if (bitmap != null)
		{
			return bitmap;
		}
		// RAM-only tasks never reach files or the network, and a cache miss simply gives null.
		if (imageTask.getGetType() == ImageTask.GetType.RAM)
			return null;
		// Example: an INTERNET task with an empty file goes to the downloader, while a FILE task,
		// or one whose file has content, is decoded by the first worker.
		if (FileUtil.isEmptyFile(imageTask.getFullPath(context)) && imageTask.getGetType() == ImageTask.GetType.INTERNET)
		{
			FileDownloadManager.requestDownloadFile(context, imageTask);
		}
		else
		{
			mImageManager.mDecodeTask.addTask(imageTask);
		}
		// Every path except a cache hit returns null, and callers get the result through the
		// ACTION_IMAGE_REQUEST broadcast sent from the callback.
		return null;
	}

	/**
	 * 返回内存中是否存在bitmap
	 * @return
	 */
	public synchronized Bitmap getRamExsitBitmap(ImageTask imageTask)
	{
		if (imageTask == null)
			return null;
		// The key is the tag plus the enum name of the image type, so one tag cached as NORMAL and
		// as ROUND gives two entries, such as "aNORMAL" and "aROUND".
		if (mImageManager.mBitmapCaches.containKey(imageTask.getTag() + imageTask.getImageType()))
		{
			Bitmap bitmap = mImageManager.mBitmapCaches.getValue(imageTask.getTag() + imageTask.getImageType());
			if (bitmap != null)
				return bitmap;
			mImageManager.mBitmapCaches.remove(imageTask.getTag() + imageTask.getImageType());
		}
		return null;
	}

	/**
	 * 清除bitmap
	 * @param imageTask 图片任务task
	 * @return
	 */
	public synchronized static Bitmap clearBitmap(ImageTask imageTask)
	{
		// Returns null at once if the manager was never created or has been destroyed.
		if (imageTask == null || mImageManager == null)
			return null;
		if (mImageManager.mBitmapCaches.containKey(imageTask.getTag() + imageTask.getImageType()))
		{
			// Like saveBitmapToCache, this removes the bitmap without recycling it, and the
			// method always returns null.
			mImageManager.mBitmapCaches.remove(imageTask.getTag() + imageTask.getImageType());
		}
		return null;
	}

	/**
	 * 存bitmap到内存
	 * @param imageTask
	 */
	public synchronized void saveBitmapToCache(ImageTask imageTask, Bitmap bitmap)
	{
		if (imageTask == null || bitmap == null)
			return;
		if (mBitmapCaches.containKey(imageTask.getTag() + imageTask.getImageType()))
		{
			// Replacing an entry drops the old bitmap without recycling it, since a view may still
			// be drawing it until it moves to the new one.
			mBitmapCaches.remove(imageTask.getTag() + imageTask.getImageType());
		}
		mBitmapCaches.put(imageTask.getTag() + imageTask.getImageType(), bitmap);
	}

	/**
	 * 下载图片完成后广播通知
	 * @param imageTask
	 */
	private void sendBroadcast(ImageTask imageTask)
	{
		// The full action name is built from the stored context, and the task goes along as a
		// serializable extra.
		Intent intent = new Intent(BroadcastManager.getFullAction(mImageManager.mContext, BroadcastManager.ACTION_IMAGE_REQUEST));
		intent.putExtra(BroadcastManager.EXTRA_OBJECT, imageTask);
		mImageManager.mContext.sendBroadcast(intent);
	}

	@Override
	public void notifyBroadcast(Message msg)
	{
		// Other message codes are ignored, and so are objects that are not ImageTask, such as
		// plain FileTask downloads.
		if (msg.what == BroadcastManager.ACTION_FILE_DOWNLOAD)
		{
			if (!(msg.obj instanceof ImageTask))
				return;
			ImageTask imageTask = (ImageTask) msg.obj;
			// Only SUCCESS and FAIL lead to any action, and NONE, WAITING and DOWNLOADING are
			// ignored.
			if (imageTask.getFileTaskStatus() == FileTask.FileTaskStatus.SUCCESS)
			{
				mImageManager.mDecodeDownloadedTask.addTask(imageTask);
			}
			else if (imageTask.getFileTaskStatus() == FileTask.FileTaskStatus.FAIL)
			{
				sendBroadcast(imageTask);
			}
		}
	}
}
