/*
 * Shows this progress bar only while a matching image download is waiting or in progress. It
 * starts hidden, and notifyBroadcast reacts to ACTION_FILE_DOWNLOAD messages. It ignores any
 * message whose payload is not an ImageTask or whose task tag differs from the one given to
 * setImageTag. Otherwise it shows or hides itself according to the task's status.
 */
package com.renrarix.xxt.util.ui.widget;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.renrarix.xxt.util.manager.BroadcastListener;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.downloads.FileTask;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;

public class DynamicProgressBar extends ProgressBar implements BroadcastListener
{
	/**
	 * Compared with each task's tag in notifyBroadcast by calling equals on this value, so it must
	 * not be set to null.
	 */
	private String mTag = "";

	public DynamicProgressBar(Context context)
	{
		super(context);

		// Hidden until a matching task reports that it is waiting or downloading.
		setVisibility(View.GONE);
	}
	
	public DynamicProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setVisibility(View.GONE);
	}
	
	public DynamicProgressBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		setVisibility(View.GONE);
	}
	
	public void setImageTag(String tag)
	{
		mTag = tag;
	}
	
	@Override
	public void notifyBroadcast(Message message)
	{
		if (message.what == BroadcastManager.ACTION_FILE_DOWNLOAD)
		{
			if (!(message.obj instanceof ImageTask))
			{
				return;
			}

			ImageTask imageTask = (ImageTask)message.obj;

			if (!mTag.equals(imageTask.getTag()))
			{
				return;
			}
			
			if (imageTask.getFileTaskStatus() == FileTask.FileTaskStatus.WAITING || imageTask.getFileTaskStatus() == FileTask.FileTaskStatus.DOWNLOADING)
			{
				setVisibility(View.VISIBLE);
			}
			else
			{
				// Every other task status hides the bar.
				setVisibility(View.GONE);
			}
		}
	}
}
