// Stand-in for the outside SDK (NetEase NRTC voice/video engine, com.netease.nrtc.sdk.NRtcCallback): the
// API the app calls is not served here, and the engine is a device/media service that is not rebuilt.
// The callbacks the app's chat activities implement.
package com.netease.nrtc.sdk;

public interface NRtcCallback
{
	void onJoinedChannel (long uid, String channelName, String extra);

	void onLeftChannel (SessionStats stats);

	void onError (int error, int event);

	void onCallEstablished ();

	void onUserJoined (long uid);

	void onUserLeft (long uid, int event);

	void onConnectionTypeChanged (int localType, int remoteType);

	void onNetworkQuality (long uid, int quality);

	void onUserMuteAudio (long uid, boolean muted);

	void onUserMuteVideo (long uid, boolean muted);

	void onUserChangeMode (long uid, int mode);

	void onUserRecordStatusChange (long uid, boolean recording);

	void onFirstVideoFrameAvailable (long uid);

	void onVideoFpsReported (long uid, int fps);

	void onTakeSnapshotResult (long uid, boolean success, String filePath);

	void onRecordEnd (String[] paths, int reason);

	void onDeviceEvent (long event, int code, String desc);
}
