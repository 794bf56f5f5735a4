/*
 * Builds bitmaps on this worker thread for queued image tasks whose files are already on disk and
 * hands each to BitmapCallback with the mDownload flag. The worker waits in poll while the
 * OrderSet is empty, and addTask wakes it with notifyAll. Video files give a thumbnail and other
 * files a scaled thumbnail; rotation and optional round or circle clipping are applied afterwards.
 */
package com.renrarix.xxt.util.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.renrarix.xxt.util.collection.OrderSet;
import com.renrarix.xxt.util.io.BitmapUtil;
import com.renrarix.xxt.util.io.FileUtil;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;

public class ImageFileTask extends AsyncTask
{
	public interface BitmapCallback
	{
		void onBitmapComplete(boolean download, ImageTask imageInfo, Bitmap bitmap);
	}
	
	private Context mContext;
	private BitmapCallback mBitmapCallback;
	
	private OrderSet<String, ImageTask> mOrderSet = new OrderSet<String, ImageTask>();
	
	private boolean mDownload = true;
	
	public ImageFileTask(Context context) 
	{
		mContext = context;
	}
	
	public void setDownload(boolean mDownload) 
	{
		this.mDownload = mDownload;
	}
	
	public void setBitmapCallback(BitmapCallback bitmapCallback)
	{
		mBitmapCallback = bitmapCallback;
	}
	
	@Override
	protected void taskExecute() 
	{
		while (!isInterrupted()) 
		{
			ImageTask task = poll();
			if (task == null)
			{
				continue;
			}
			
			Bitmap bitmap = null;
			// Makes up to five tries and sleeps two seconds each time the file is still empty.
			// After about ten seconds the callback gets a null bitmap.
			for (int i = 0; i < 5; ++i)
			{
				if (FileUtil.isEmptyFile(task.getFullPath(mContext)))
				{
					try 
					{
						Thread.sleep(2000);
					}
					catch (InterruptedException e) 
					{
						e.printStackTrace();
						// With the flag set again, later sleeps throw at once, so the remaining
						// tries pass quickly and the callback is skipped.
						Thread.currentThread().interrupt();
					}
					
					continue;
				}
				if(task.getImageType()==ImageTask.ImageType.VIDEO){
					bitmap = ThumbnailUtils.createVideoThumbnail(
							task.getFullPath(mContext), MediaStore.Video.Thumbnails.MINI_KIND);
				}else{
					bitmap = BitmapUtil.getEqualRatioThumbnailBitmap(task.getFullPath(mContext), task.getThumbnailWidth(), task.getThumbnailHeight());
				}
				// The rotation read from the file is applied to video thumbnails as well as to
				// images.
				int rotate = BitmapUtil.getBitmapRotate(task.getFullPath(mContext));
				if (rotate != 0)
				{
					bitmap = BitmapUtil.rotateBitmap(bitmap, rotate);
				}
				if (task.getImageType() == ImageTask.ImageType.ROUND 
						&& bitmap != null 
						&& !bitmap.isRecycled())
				{
					Bitmap roundBitmap = BitmapUtil.getRoundBitmap(bitmap, task.getAngle());
					// The source is recycled once the clipped copy exists, so only the new bitmap
					// is passed on.
					bitmap.recycle();
					bitmap = roundBitmap;
				}
				if (task.getImageType() == ImageTask.ImageType.CIRCLE 
						&& bitmap != null 
						&& !bitmap.isRecycled())
				{
					Bitmap roundBitmap = BitmapUtil.getCircleBitmap(bitmap);
					bitmap.recycle();
					bitmap = roundBitmap;
				}
				break;
			}
			
			// The callback runs on this worker thread, not on the UI thread.
			if (mBitmapCallback != null && !isInterrupted()) 
			{
				mBitmapCallback.onBitmapComplete(mDownload, task, bitmap);
			}
		}
	}
	
	private synchronized void offer(ImageTask task) 
	{
		mOrderSet.offer(task.getTag(), task);
	}
	
	private synchronized ImageTask poll() 
	{
		ImageTask task = mOrderSet.poll();
		if (task == null) 
		{
			try 
			{
				wait();
			}
			catch (InterruptedException e) 
			{
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
		
		return task;
	}
	
	private synchronized boolean isEmpty()
	{
		return mOrderSet.size() <= 0;
	}

	public synchronized void addTask(ImageTask task)
	{
		offer(task);
		
		if (!isEmpty())
		{
			notifyAll();
		}
	}
}
