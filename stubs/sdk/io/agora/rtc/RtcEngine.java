// Stand-in for the Agora RTC SDK's RtcEngine: video calls between the engines of this process that join the same channel.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each engine joins a channel by name; the engines in the same channel of this process are told
 * of each other's joins, video mutes and leaves. No media flows: renderer views are plain
 * SurfaceViews, and the camera, audio and canvas calls only return 0. Every callback is delivered
 * synchronously on the thread that made the call (joinChannel, muteLocalVideoStream, leaveChannel
 * or destroy), after the engine's state has been updated.
 */
public class RtcEngine {

    /**
     * Every first-frame callback reports this fixed size, whatever setVideoProfile was given. The
     * Agora SDK reports the size actually decoded.
     */
    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 480;
    private static final int REASON_QUIT = 0;

    // channel name -> engines in it; guarded by RtcEngine.class, like every field below
    private static final Map<String, List<RtcEngine>> channels = new HashMap<>();
    private static int lastUid = 10000;
    private static RtcEngine current;

    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private boolean videoEnabled;
    private boolean videoMuted;
    // uids of the remote users whose first video frame this engine has been told of
    private final Set<Integer> decoded = new HashSet<>();

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /** Creates an engine and makes it the current one, which destroy() releases. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || appId == null || handler == null) {
            throw new IllegalArgumentException("context, appId and handler are required");
        }
        current = new RtcEngine(handler);
        return current;
    }

    /** Releases the current engine; if it is still in a channel it leaves it first. */
    public static void destroy() {
        RtcEngine engine;
        synchronized (RtcEngine.class) {
            engine = current;
            current = null;
        }
        if (engine != null) {
            engine.leaveChannel();
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int enableVideo() {
        synchronized (RtcEngine.class) {
            videoEnabled = true;
        }
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    /**
     * Tells the others in the channel with onUserMuteVideo; one that has not yet seen this user's
     * video gets onFirstRemoteVideoDecoded on unmute instead.
     */
    public int muteLocalVideoStream(final boolean muted) {
        List<Runnable> events = new ArrayList<>();
        synchronized (RtcEngine.class) {
            if (videoMuted == muted) {
                return 0;
            }
            videoMuted = muted;
            for (final RtcEngine other : others()) {
                if (other.decoded.contains(uid)) {
                    final int sender = uid;
                    events.add(new Runnable() {
                        @Override
                        public void run() {
                            other.handler.onUserMuteVideo(sender, muted);
                        }
                    });
                } else {
                    other.firstFrameOf(this, events);
                }
            }
        }
        deliver(events);
        return 0;
    }

    /**
     * Joins the channel; a uid of 0 gets a generated one. The others in the channel get
     * onUserJoined and, when this engine sends video, onFirstRemoteVideoDecoded; this engine gets
     * the same for each user already there. Returns 0, or a negative code for an empty channel
     * name or when the engine is already in a channel.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        List<Runnable> events = new ArrayList<>();
        synchronized (RtcEngine.class) {
            if (channelName == null || channelName.isEmpty()) {
                return -2;
            }
            if (channel != null) {
                return -17;
            }
            channel = channelName;
            uid = optionalUid != 0 ? optionalUid : ++lastUid;
            List<RtcEngine> members = channels.get(channelName);
            if (members == null) {
                members = new ArrayList<>();
                channels.put(channelName, members);
            }
            for (RtcEngine other : members) {
                other.joined(this, events);
                other.firstFrameOf(this, events);
                joined(other, events);
                firstFrameOf(other, events);
            }
            members.add(this);
        }
        deliver(events);
        return 0;
    }

    /** The others in the channel get onUserOffline; this engine gets onLeaveChannel. */
    public int leaveChannel() {
        List<Runnable> events = new ArrayList<>();
        synchronized (RtcEngine.class) {
            if (channel == null) {
                return 0;
            }
            final int sender = uid;
            for (final RtcEngine other : others()) {
                other.decoded.remove(sender);
                events.add(new Runnable() {
                    @Override
                    public void run() {
                        other.handler.onUserOffline(sender, REASON_QUIT);
                    }
                });
            }
            List<RtcEngine> members = channels.get(channel);
            members.remove(this);
            if (members.isEmpty()) {
                channels.remove(channel);
            }
            channel = null;
            decoded.clear();
            events.add(new Runnable() {
                @Override
                public void run() {
                    handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
                }
            });
        }
        deliver(events);
        return 0;
    }

    // the engines in this engine's channel, except itself
    private List<RtcEngine> others() {
        List<RtcEngine> others = new ArrayList<>();
        for (RtcEngine engine : channels.get(channel)) {
            if (engine != this) {
                others.add(engine);
            }
        }
        return others;
    }

    // queues onUserJoined of the sender for this engine
    private void joined(RtcEngine sender, List<Runnable> events) {
        final int senderUid = sender.uid;
        events.add(new Runnable() {
            @Override
            public void run() {
                handler.onUserJoined(senderUid, 0);
            }
        });
    }

    // queues the sender's first video frame for this engine, if the sender sends video it has not seen yet
    private void firstFrameOf(RtcEngine sender, List<Runnable> events) {
        final int senderUid = sender.uid;
        if (sender.videoEnabled && !sender.videoMuted && decoded.add(senderUid)) {
            events.add(new Runnable() {
                @Override
                public void run() {
                    handler.onFirstRemoteVideoDecoded(senderUid, FRAME_WIDTH, FRAME_HEIGHT, 0);
                }
            });
        }
    }

    /**
     * The Agora SDK calls its handler on its own thread, not the caller's. Here each callback runs
     * inside the calling method, after the lock is released, so a handler that blocks or calls the
     * engine again does so on the caller's stack.
     */
    private static void deliver(List<Runnable> events) {
        for (Runnable event : events) {
            event.run();
        }
    }
}
