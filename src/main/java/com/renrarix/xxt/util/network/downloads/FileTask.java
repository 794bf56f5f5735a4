/*
 * Describes one download job: a tag that identifies it, a file name made from the tag's hashCode,
 * a file type that picks the storage folder, a status, a progress percentage, and display and
 * token flags. setProgress also sets the status: values of 100 or more become 100 with SUCCESS,
 * and anything lower is marked DOWNLOADING. getFullPath joins the app file path, the folder for
 * the file type and the file name, and calls FileUtil.createFile on the result before returning
 * it.
 */
package com.renrarix.xxt.util.network.downloads;

import android.content.Context;

import com.renrarix.xxt.util.android.AppInfoUtil;
import com.renrarix.xxt.util.io.FileUtil;

import java.io.Serializable;

/**
 * 文件下载任务基础类，包含基本的下载内容
 * 如果还有其他文件下载内容，可进行继承，如果需要任务加入队列，建议重写equals方法
 *
 */
public class FileTask implements Serializable
{
	/** 序列化ID */
	private static final long serialVersionUID = 1L;
	/** 是否需要token，默认需要，如果不需要则在发送相关网络时不需要携带token权限信息 */
	private boolean mNeedToken = true;
	/** 展示类型，默认无 */
	private ShowType mShowType = ShowType.NONE;
	/** 文件下载状态，默认无 */
	private FileTaskStatus mFileTaskStatus = FileTaskStatus.NONE;
	/** 文件类型，默认图片 */
	private FileType mFileType = FileType.IMAGE;

	/** 任务唯一标识，需子类确保唯一性 */
	protected String mTag;

	/** 文件下载名称 */
	protected String mFileName;
	/**
	 * Progress in percent, never above 100 after setProgress.
	 */
	private int mProgress;

	public FileTask()
	{
		// Leaves mTag and mFileName null until a subclass or setter fills them in.
		super();
	}

	public FileTask(String tag)
	{
		super();
		mTag = tag;
		// Example: a tag whose hashCode is -12345 gets the file name "-12345". A null tag throws
		// NullPointerException here.
		mFileName = mTag.hashCode() + "";
	}

	/**
	 * 是否需要token，默认需要，如果不需要则在发送相关网络时不需要携带token权限信息
	 */
	public boolean isNeedToken()
	{
		return mNeedToken;
	}

	/**
	 * 是否需要token，默认需要，如果不需要则在发送相关网络时不需要携带token权限信息
	 */
	public void setNeedToken(boolean needToken)
	{
		mNeedToken = needToken;
	}

	/**
	 * 展示类型，默认无
	 */
	public ShowType getShowType()
	{
		return mShowType;
	}

	/**
	 * 展示类型，默认无
	 */
	public void setShowType(ShowType showType)
	{
		mShowType = showType;
	}

	/**
	 * 获取任务当前状态
	 */
	public FileTaskStatus getFileTaskStatus()
	{
		return mFileTaskStatus;
	}

	/**
	 * 设置任务当前状态
	 */
	public void setFileTaskStatus(FileTaskStatus fileTaskStatus)
	{
		mFileTaskStatus = fileTaskStatus;
	}

	/**
	 * 获取任务文件类型
	 */
	public FileType getFileType()
	{
		return mFileType;
	}

	/**
	 * 设置任务文件类型
	 */
	public void setFileType(FileType fileType)
	{
		mFileType = fileType;
	}

	public int getProgress()
	{
		return mProgress;
	}

	public void setProgress(int _progress)
	{
		// Example: 150 is stored as 100 with SUCCESS, and 40 is stored as 40 with DOWNLOADING.
		// Negative values are kept as given, also with DOWNLOADING.
		if (_progress >= 100)
		{
			mFileTaskStatus = FileTaskStatus.SUCCESS;
			_progress = 100;
		}else{
			mFileTaskStatus = FileTaskStatus.DOWNLOADING;
		}
		mProgress = _progress;
	}
	
	/**
	 * 获取任务唯一标识，需在子类确保唯一性
	 */
	public String getTag()
	{
		return mTag;
	}

	/**
	 * 设置任务唯一标识，需在子类确保唯一性
	 */
	public void setTag(String tag)
	{
		// The file name is not recomputed, so it keeps the value derived from the tag the task was
		// built with.
		mTag = tag;
	}

	/**
	 * 获取文件名称 默认等于任务标识的hashCode
	 */
	public String getFileName()
	{
		return mFileName;
	}

	/**
	 * 根据上下文对象返回文件全路径
	 */
	public String getFullPath(Context context)
	{
		String fullPath = AppInfoUtil.getAppFilePath(context) + getDirPath() + mFileName;
		// This runs on every path lookup, not once per task.
		FileUtil.createFile(fullPath);
		return fullPath;
	}

	/**
	 * 获取文件路径
	 */
	private String getDirPath()
	{
		switch (mFileType)
		{
			case IMAGE:
				return "/renrarix/xxt/images/download/";
			case AUDIO:
				return "/renrarix/xxt/audio/download/";
			case VIDEO:
				return "/renrarix/xxt/videos/download/";
			// Each current FileType has its own case, so this shared root is reached only by a
			// type without one.
			default:
				break;
		}
		return "/renrarix/xxt/";
	}

	/**
	 * 文件下载状态
	 *
	 */
	public enum FileTaskStatus
	{
		/** 无 */
		NONE,
		/** 等待 */
		WAITING,
		/** 下载中 */
		DOWNLOADING,
		/** 成功 */
		SUCCESS,
		/** 失败 */
		FAIL
	}

	/**
	 * 文件展示类型
	 *
	 */
	public enum ShowType
	{
		/** 无 */
		NONE,
		/** 进度条 */
		BARS
	}

	/**
	 * 文件类型
	 *
	 */
	public enum FileType
	{
		/** 图片 */
		IMAGE,
		/** 音频 */
		AUDIO,
		/** 视频 */
		VIDEO
	}
}
