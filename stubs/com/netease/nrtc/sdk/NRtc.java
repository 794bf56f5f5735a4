// Stand-in for the outside SDK (NetEase NRTC voice/video engine, com.netease.nrtc.sdk.NRtc): the API the
// app calls is not served here (the served nrtc 3.2.0 has another one), and a voice/video engine is a
// device and a media service that is not rebuilt. It keeps the channel, mute, speaker and camera state
// and reports joining and leaving to the callback. The engines of one process that join the same
// channel meet there (the peer's onUserJoined, then onCallEstablished on both; onUserLeft when one
// leaves); no audio or video flows between them.
package com.netease.nrtc.sdk;

import android.content.Context;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NRtc
{
	/** The engines in each channel. */
	private static final Map<String, List<NRtc>>	sChannels	= new HashMap<String, List<NRtc>>();

	private Context			mContext;
	private NRtcCallback	mCallback;

	private boolean			mJoined;
	private String			mChannelName;
	private long			mUid;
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
	 * Joins the channel and reports it through onJoinedChannel; with an engine already there, each
	 * hears the other join and the call is established on both.
	 */
	public void joinChannel (String appKey, String token, String channelName, long uid, int mode, boolean record, int extra)
	{
		if (mDisposed || mJoined)
		{
			return;
		}
		mJoined = true;
		mChannelName = channelName;
		mUid = uid;
		if (!sChannels.containsKey(channelName))
		{
			sChannels.put(channelName, new ArrayList<NRtc>());
		}
		List<NRtc> peers = new ArrayList<NRtc>(sChannels.get(channelName));
		sChannels.get(channelName).add(this);
		mCallback.onJoinedChannel(uid, channelName, null);
		for (NRtc peer : peers)
		{
			peer.mCallback.onUserJoined(uid);
			peer.mCallback.onCallEstablished();
			mCallback.onUserJoined(peer.mUid);
		}
		if (!peers.isEmpty())
		{
			mCallback.onCallEstablished();
		}
	}

	/**
	 * Leaves a joined channel and reports it through onLeftChannel; the engines still there hear
	 * onUserLeft.
	 */
	public void leaveChannel ()
	{
		if (!mJoined)
		{
			return;
		}
		List<NRtc> peers = leave();
		mCallback.onLeftChannel(new SessionStats());
		for (NRtc peer : peers)
		{
			peer.mCallback.onUserLeft(mUid, 0);
		}
	}

	/** Takes this engine out of its channel; returns the engines left there. */
	private List<NRtc> leave ()
	{
		mJoined = false;
		List<NRtc> channel = sChannels.get(mChannelName);
		channel.remove(this);
		if (channel.isEmpty())
		{
			sChannels.remove(mChannelName);
		}
		return new ArrayList<NRtc>(channel);
	}

	public void dispose ()
	{
		if (mJoined)
		{
			for (NRtc peer : leave())
			{
				peer.mCallback.onUserLeft(mUid, 0);
			}
		}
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
