// Stand-in for the outside SDK (NetEase NRTC voice/video engine, com.netease.nrtc.sdk.NRtc): the API the
// app calls is not served here (the served nrtc 3.2.0 has another one), and a voice/video engine is a
// device and a media service that is not rebuilt. It keeps the channel, mute, speaker and camera state
// and reports joining and leaving to the callback; no audio or video is sent, so no peer ever joins.
package com.netease.nrtc.sdk;

import android.content.Context;
import android.view.SurfaceView;

import java.util.HashSet;
import java.util.Set;

public class NRtc
{
	private Context			mContext;
	private NRtcCallback	mCallback;

	private boolean			mJoined;
	private boolean			mDisposed;
	private boolean			mSpeaker;
	private boolean			mFrontCamera	= true;
	private Set<Long>		mAudioMuted		= new HashSet<Long>();
	private Set<Long>		mVideoMuted		= new HashSet<Long>();

	private NRtc (Context context, NRtcCallback callback)
	{
		mContext = context;
		mCallback = callback;
	}

	public static NRtc create (Context context, NRtcCallback callback, String logDir)
	{
		return new NRtc(context, callback);
	}

	/**
	 * Joins the channel and reports it through onJoinedChannel.
	 */
	public void joinChannel (String appKey, String token, String channelName, long uid, int mode, boolean record, int extra)
	{
		if (mDisposed || mJoined)
		{
			return;
		}
		mJoined = true;
		mCallback.onJoinedChannel(uid, channelName, null);
	}

	/**
	 * Leaves a joined channel and reports it through onLeftChannel.
	 */
	public void leaveChannel ()
	{
		if (!mJoined)
		{
			return;
		}
		mJoined = false;
		mCallback.onLeftChannel(new SessionStats());
	}

	public void dispose ()
	{
		mJoined = false;
		mDisposed = true;
	}

	public void muteAudioStream (long uid, boolean mute)
	{
		if (mute)
		{
			mAudioMuted.add(uid);
		}
		else
		{
			mAudioMuted.remove(uid);
		}
	}

	public boolean audioStreamMuted (long uid)
	{
		return mAudioMuted.contains(uid);
	}

	public void muteVideoStream (long uid, boolean mute)
	{
		if (mute)
		{
			mVideoMuted.add(uid);
		}
		else
		{
			mVideoMuted.remove(uid);
		}
	}

	public boolean videoStreamMuted (long uid)
	{
		return mVideoMuted.contains(uid);
	}

	public void setSpeaker (boolean enable)
	{
		mSpeaker = enable;
	}

	public boolean speakerEnabled ()
	{
		return mSpeaker;
	}

	public void switchCamera ()
	{
		mFrontCamera = !mFrontCamera;
	}

	/**
	 * A surface for the user's video; nothing is drawn on it, as no video runs here.
	 */
	public SurfaceView getSurfaceRender (long uid)
	{
		return new SurfaceView(mContext);
	}
}
