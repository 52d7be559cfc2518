// Stand-in for Agora RTC v3 io.agora.rtc.IRtcEngineEventHandler (the callbacks the app overrides).
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public void onConnectionLost() {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onUserOffline(int uid, int reason) {
    }
}
