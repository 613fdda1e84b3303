/*
 * Declares, without bodies, the call events a screen must handle: a remote video decoded, users
 * joining, going offline or muting audio or video, statistics, leaving the channel and onUserLeft.
 * Every concrete subclass must implement all of them.
 */
package com.branelix.ReviewPro.activity;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * A screen that receives the video-call events RtcEventForwarder passes on.
 */
public abstract class BaseEngineEventHandlerActivity extends BaseActivity {

    public abstract void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    public abstract void onUserJoined(int uid, int elapsed);

    public abstract void onUserOffline(int uid);

    public abstract void onUserMuteAudio(int uid, boolean muted);

    public abstract void onUserMuteVideo(int uid, boolean muted);

    public abstract void onRtcStats(IRtcEngineEventHandler.RtcStats stats);

    public abstract void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats);

    public abstract void onUserLeft(int err);
}
