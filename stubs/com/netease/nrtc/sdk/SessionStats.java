// Stand-in for the outside SDK (NetEase NRTC voice/video engine, com.netease.nrtc.sdk.SessionStats): the
// API the app calls is not served here, and the engine is a device/media service that is not rebuilt.
// Handed to onLeftChannel; the app reads nothing from it.
package com.netease.nrtc.sdk;

public class SessionStats
{
}
