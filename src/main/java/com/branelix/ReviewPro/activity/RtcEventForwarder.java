/*
 * Forwards Agora RTC engine callbacks to the one activity set through setEventActivity. Each
 * override reads that activity through getEventActivity and calls its matching method, and drops
 * the event while none is set. onUserOffline passes on only the uid, and onError hands the error
 * code to onUserLeft.
 */
package com.branelix.ReviewPro.activity;

import io.agora.rtc.IRtcEngineEventHandler;

// RTC事件转发器
public class RtcEventForwarder extends IRtcEngineEventHandler
{
    /**
     * The only receiver of forwarded events. It stays null until setEventActivity is called, and
     * while it is null every callback is dropped.
     */
    private BaseEngineEventHandlerActivity activity;

    // 解码远端用户的第一帧视频时，会触发该回调。
    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height,
                                          int elapsed)
    {
        // The receiver is read once into a local, so the null check and the call below use the
        // same reference even if setEventActivity swaps it in between.
        BaseEngineEventHandlerActivity engineEventHandler = getEventActivity();
        if (engineEventHandler != null)
        {
            engineEventHandler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }
    }

    // 远端用户XX加入频道
    @Override
    public void onUserJoined(int uid, int elapsed)
    {
        BaseEngineEventHandlerActivity engineEventHandler = getEventActivity();
        if (engineEventHandler != null)
        {
            engineEventHandler.onUserJoined(uid, elapsed);
        }
    }

    // 远端用户XX断开
    @Override
    public void onUserOffline(int uid, int reason)
    {
        BaseEngineEventHandlerActivity engineEventHandler = getEventActivity();
        if (engineEventHandler != null)
        {
            // The reason argument is not passed on; the receiver learns only which uid went
            // offline.
            engineEventHandler.onUserOffline(uid);
        }
    }

    // 远端用户XX关闭摄像头
    @Override
    public void onUserMuteVideo(int uid, boolean muted)
    {
        BaseEngineEventHandlerActivity engineEventHandler = getEventActivity();
        if (engineEventHandler != null)
        {
            engineEventHandler.onUserMuteVideo(uid, muted);
        }
    }

    // 上报通话统计信息
    @Override
    public void onRtcStats(RtcStats stats)
    {
        BaseEngineEventHandlerActivity engineEventHandler = getEventActivity();
        if (engineEventHandler != null)
        {
            engineEventHandler.onRtcStats(stats);
        }
    }

    // 本地用户退出频道
    @Override
    public void onLeaveChannel(RtcStats stats)
    {
        BaseEngineEventHandlerActivity engineEventHandler = getEventActivity();
        if (engineEventHandler != null)
        {
            engineEventHandler.onLeaveChannel(stats);
        }
    }

    @Override
    public void onError(int err)
    {
        BaseEngineEventHandlerActivity engineEventHandler = getEventActivity();
        if (engineEventHandler != null)
        {
            engineEventHandler.onUserLeft(err);
        }
    }

    /**
     * Every callback above reads the receiver through this getter, so a subclass that overrides it
     * changes where all events go.
     */
    public BaseEngineEventHandlerActivity getEventActivity()
    {
        return activity;
    }

    /**
     * Sets the activity the callbacks go to; null drops them again.
     */
    public void setEventActivity(BaseEngineEventHandlerActivity activity)
    {
        this.activity = activity;
    }
}
