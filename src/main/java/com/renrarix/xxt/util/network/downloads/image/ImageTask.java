/*
 * Extends the file task with where an image comes from (memory, file or network) and how it is
 * shaped (normal, round, fixed width, circle or video thumbnail). It also holds the sizes and
 * angle value used for that shaping. The two-argument constructor builds a local task, and for
 * such a task getFullPath returns the tag unchanged instead of a download folder path. equals
 * compares tags only, and copy rebuilds a task field by field.
 */
package com.renrarix.xxt.util.network.downloads.image;

import android.content.Context;

import com.renrarix.xxt.util.network.downloads.FileTask;

import java.io.Serializable;

/**
 * 图片下载任务基础类，包含基本的下载图片内容 如果还有其他文件下载内容，可进行继承，如果需要任务加入队列，建议重写equals方法
 */
public class ImageTask extends FileTask implements Serializable
{
	/** 序列化ID */
	private static final long serialVersionUID = 1L;
	/** 获取类型，默认从网络获取 */
	private GetType mGetType = GetType.INTERNET;
	/** 图片需要展示类型，默认正常类型 */
	private ImageType mImageType = ImageType.NORMAL;
	/** 固定宽度 */
	private int mFixWidth;
	/** 是否需要重新下载，默认false */
	private boolean mReload = false;
	/** 是否是本地文件 */
	private boolean mLocal = false;
	/** 缩略图默认宽高 */
	private float mThumbnailWidth = 150f;
	private float mThumbnailHeight = 150f;
	/** 弧度 */
	private float mAngle = 0.04f;

	public ImageTask()
	{
		super();
	}

	public ImageTask(String tag)
	{
		super(tag);
	}

	/**
	 * 本地用
	 * @param tag
	 * @param filePath
	 */
	public ImageTask(String tag, String filePath)
	{
		super();
		mTag = tag;
		// The file name is derived from the tag just as in FileTask, though getFullPath does not
		// use it for local tasks.
		super.mFileName = mTag.hashCode() + "";
		// Local tasks start as FILE, so requestImage sends them to the downloader only if reload
		// is set or the get type is changed later.
		mGetType = GetType.FILE;
		mLocal = true;
	}

	public GetType getGetType()
	{
		return mGetType;
	}

	/**
	 * 设置获取类型 默认 ：INTERNET
	 * @param getType
	 */
	public void setGetType(GetType getType)
	{
		mGetType = getType;
	}

	public int getFixWidth()
	{
		return mFixWidth;
	}

	public void setFixWidth(int fixWidth)
	{
		this.mFixWidth = fixWidth;
	}

	/**
	 * 获取当前图片类型
	 * @return
	 */
	public ImageType getImageType()
	{
		return mImageType;
	}

	/**
	 * 设置当前图片类型
	 * @param imageType
	 */
	public void setImageType(ImageType imageType)
	{
		mImageType = imageType;
	}

	/**
	 * 是否需要重新加载网络，默认false
	 * @return
	 */
	public boolean isReload()
	{
		return mReload;
	}

	public void setReload(boolean needReload)
	{
		mReload = needReload;
	}

	/**
	 * 返回缩略图宽度
	 * @return
	 */
	public float getThumbnailWidth()
	{
		return mThumbnailWidth;
	}

	public void setThumbnailWidth(float thumbnailWidth)
	{
		mThumbnailWidth = thumbnailWidth;
	}

	/**
	 * 返回缩略图高度
	 * @return
	 */
	public float getThumbnailHeight()
	{
		return mThumbnailHeight;
	}

	public void setThumbnailHeight(float thumbnailHeight)
	{
		mThumbnailHeight = thumbnailHeight;
	}

	public float getAngle()
	{
		return mAngle;
	}

	public void setAngle(float angle)
	{
		mAngle = angle;
	}

	/**
	 * 获取文件路径，本地则重写了该方法，默认文件路径获取
	 */
	@Override
	public String getFullPath(Context context)
	{
		if (mLocal)
		{
			// Example: a local task tagged "/sdcard/a.jpg" resolves to exactly that string, with
			// no folder prefix and no FileUtil.createFile call.
			return mTag;
		}
		return super.getFullPath(context);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		if (obj instanceof ImageTask)
		{
			ImageTask imageTask = (ImageTask) obj;
			// Tasks with the same tag are equal whatever their image type, so code that relies on
			// equals treats a ROUND and a NORMAL request for one tag as the same task.
			return imageTask.getTag().equals(mTag);
		}
		return false;
	}

	/**
	 * 获取ImageTask对象copy
	 * @return
	 */
	public ImageTask copy()
	{
		// The copy starts from the no-arg constructor, so any field added to ImageTask or FileTask
		// is lost in copies until a line for it is added here.
		ImageTask imageTask = new ImageTask();
		// Set directly because FileTask has no setter for the file name.
		imageTask.mFileName = mFileName;
		// mLocal has no setter either, and without this line a copied local task would resolve to
		// the download folder.
		imageTask.mLocal = mLocal;
		imageTask.setTag(getTag());
		imageTask.setAngle(getAngle());
		imageTask.setFileTaskStatus(getFileTaskStatus());
		imageTask.setFileType(getFileType());
		imageTask.setGetType(getGetType());
		// setProgress recomputes the status (below 100 becomes DOWNLOADING, and 100 or more
		// becomes SUCCESS), so the original status is set again after it.
		imageTask.setProgress(getProgress());
		imageTask.setFileTaskStatus(getFileTaskStatus());
		imageTask.setReload(isReload());
		imageTask.setThumbnailHeight(getThumbnailHeight());
		imageTask.setThumbnailWidth(getThumbnailWidth());
		imageTask.setImageType(getImageType());
		imageTask.setNeedToken(isNeedToken());
		imageTask.setShowType(getShowType());
		imageTask.setFixWidth(getFixWidth());
		return imageTask;
	}

	/**
	 * 获取类型： 从内存、文件或者网络
	 *
	 */
	public enum GetType
	{
		/** 从内存 */
		RAM,
		/** 从文件 */
		FILE,
		/** 从网络 */
		INTERNET
	}

	/**
	 * 图片方式：
	 *
	 */
	public enum ImageType
	{
		/** 正常类型 */
		NORMAL,
		/** 圆角 */
		ROUND,
		/** 固定宽度 */
		FIXWIDTH,
		/** 圆形 */
		CIRCLE,
		/** 视频的缩略图 */
		VIDEO
	}
}
