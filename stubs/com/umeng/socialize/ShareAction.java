// Stand-in for the outside SDK (Umeng share, com.umeng.socialize.ShareAction): the SDK is not served
// here, and the sharing service and its platform apps are not rebuilt. It keeps what is to be shared;
// open() shows no board and shares nothing: it reports to the listener that sharing is not supported.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class ShareAction
{
	private Activity		mActivity;
	private SHARE_MEDIA[]	mDisplayList;
	private String			mText;
	private Object			mMedia;
	private UMShareListener	mListener;

	public ShareAction (Activity activity)
	{
		mActivity = activity;
	}

	public ShareAction setDisplayList (SHARE_MEDIA... list)
	{
		mDisplayList = list;
		return this;
	}

	public ShareAction withText (String text)
	{
		mText = text;
		return this;
	}

	public ShareAction withMedia (UMImage image)
	{
		mMedia = image;
		return this;
	}

	public ShareAction withMedia (UMWeb web)
	{
		mMedia = web;
		return this;
	}

	public ShareAction setCallback (UMShareListener listener)
	{
		mListener = listener;
		return this;
	}

	/**
	 * No platform can be chosen or reached here, so the listener hears an error with no platform.
	 */
	public void open (ShareBoardConfig config)
	{
		if (mListener != null)
		{
			mListener.onError(null, new UnsupportedOperationException("sharing is not available: the share service is not present"));
		}
	}

	public void close ()
	{
		// No board is ever shown.
	}
}
