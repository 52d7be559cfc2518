/*
 * Drives a one-to-one voice chat from a bar of buttons: invitations and answers travel as chat
 * messages through BleController, and the audio goes over an RtcEngine channel. setup must be
 * called first to supply the activity, channel id, peer and own user id, and it also creates the
 * engine. An outgoing call goes from the start button through the mic permission to sendInvitation
 * and a 30-second timeout. Incoming invites and answers arrive as EventBus MessageEvents in
 * onEvent, which leads to the invite dialog or to startVoiceCall. The click handlers, the timer
 * and the event handler share the joined and muted flags, and resetState or a detach tears a call
 * down.
 */
package com.syraro.android.views;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lib.log.util.Logger;

import com.hyphenate.chat.EMClient;
import com.syraro.android.AppConstants;
import com.syraro.android.App;
import com.syraro.android.R;
import com.syraro.android.base.MessageEvent;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.ui.home.InvitationActivity;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.BleController;
import com.yanzhenjie.permission.AndPermission;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AudioLayout extends RelativeLayout {

    private ScaleImageLoadingButton startButton;
    private ScaleImageView audioIcon;
    private ScaleImageView earIcon;
    private ImageView rightActionIcon;
    private RtcEngine rtcEngine;
    /**
     * Set through setViewClickListener. Only clicks on rightActionIcon are passed to it, and
     * nothing happens while it is null.
     */
    private ViewClickListener viewClickListener;
    private SuperBaseActivity activity;
    /**
     * Sent as both IChannelID and IConversationID in every chat message and used as the RTC
     * channel name. An AUDIO_ANSWERED event replaces it with the event's message.
     */
    private String channelId;
    /**
     * Passed as the uid to joinChannel.
     */
    private int userId;
    private String peerUid;

    public interface ViewClickListener {
        void onClick(View v);
    }

    /**
     * Only logs what the engine reports; none of these callbacks changes the layout's flags or
     * views.
     */
    private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        //导致 SDK 与服务器的连接中断的回调
        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            Logger.log("onConnectionLost ");
        }

        //与服务器连接状态改变回调
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            super.onConnectionStateChanged(state, reason);
            Logger.log("网络连接状态已改变回调 " + state + "  " + reason);
        }

        //加入频道成功回调
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            Logger.log("加入频道成功 " + channel + "  用户id " + uid + "   " + elapsed);
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            Logger.log("重新加入频道回调 " + channel + "  " + uid + "   " + elapsed);
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteAudioStateChanged(uid, state, reason, elapsed);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            Logger.log("onUserJoined  " + uid + " elapsed  " + elapsed);
        }

        @Override
        public void onUserMuteAudio(final int uid, final boolean muted) {
            // Masking with 0xFFFFFFFFL widens uid to a long and prints it as an unsigned 32-bit
            // value, so a uid of -1 is logged as 4294967295.
            Logger.log(String.format(Locale.US, "user %d muted or unmuted %b", uid & 0xFFFFFFFFL, muted));
        }

        @Override
        public void onUserOffline(final int uid, final int reason) {
            Logger.log(String.format(Locale.US, "user %d left %d", uid & 0xFFFFFFFFL, reason));
        }
    };

    /**
     * True from startVoiceCall until resetState. It decides whether the start button ends a call
     * or sends an invite, and whether the invite timeout may reset the button.
     */
    private boolean joined = false;
    /**
     * Mirrors the local mute state that the audioIcon handler sends to the engine; startVoiceCall
     * sets it back to false.
     */
    private boolean muted = false;

    public AudioLayout(@NonNull Context context) {
        this(context, null);
    }

    public AudioLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AudioLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Inflating with this as root attaches the layout's views to this layout and returns this
        // layout, so the lookups below search the inflated children.
        View view = RelativeLayout.inflate(context, R.layout.layout_audio_tool, this);
        startButton = view.findViewById(R.id.sbStartVoice);
        audioIcon = view.findViewById(R.id.ivAudio);
        earIcon = view.findViewById(R.id.ivEar);
        rightActionIcon = view.findViewById(R.id.ivAudioRightAction);
        rightActionIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewClickListener != null) {
                    viewClickListener.onClick(v);
                }
            }
        });

        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While joined, the button asks for confirmation. It then tears down locally with
                // resetState before telling the peer that the call is closed.
                if (joined) {
                    activity.showConfirmDialogNew(getResources().getString(R.string.warm_tips),
                            getResources().getString(R.string.end_voice_chat),
                            getResources().getString(R.string.determine), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    resetState();
                                    // The peer-facing text is resolved through getLocaleResources with
                                    // Locale.CHINA, not the device locale.
                                    BleController.getInstance().sendChatMessageWithAttrs(
                                            "AudioInvite",
                                            peerUid,
                                            InvitationActivity.getLocaleResources(activity, Locale.CHINA).getString(R.string.voice_chat_cancelled_user),
                                            "ChatInfoStatus",
                                            "CloseAudioInviter",
                                            "IChannelID",
                                            channelId,
                                            "IConversationID", channelId);
                                }
                            });
                } else {
                    // When not joined, the invite is sent only once RECORD_AUDIO is granted. A
                    // denial shows a dialog and leaves the button as it was.
                    AndPermission.with(activity)
                            .runtime()
                            .permission("android.permission.RECORD_AUDIO")
                            .onGranted(permissions -> onAudioPermissionGranted(permissions))
                            .onDenied(permissions -> onAudioPermissionDenied(permissions))
                            .start();
                }
            }

            private void onAudioPermissionGranted(List<String> permissions) {
                sendInvitation();
            }

            private void onAudioPermissionDenied(List<String> permissions) {
                activity.showTitledDialog(
                        getResources().getString(R.string.warm_tips),
                        getResources().getString(R.string.no_permission),
                        getResources().getString(R.string.determine));
            }
        });

        audioIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the local mute on the engine and swaps the icon to match, keeping muted in
                // step with what the engine was told.
                if (muted) {
                    rtcEngine.muteLocalAudioStream(false);
                    audioIcon.setBackgroundResource(R.mipmap.a_liaotian_mac);
                    muted = false;
                } else {
                    rtcEngine.muteLocalAudioStream(true);
                    audioIcon.setBackgroundResource(R.mipmap.a_liaotian_mac_c);
                    muted = true;
                }
            }
        });

        earIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current speaker state from the engine instead of keeping a flag, then
                // sets the opposite state along with its icon.
                if (rtcEngine.isSpeakerphoneEnabled()) {
                    rtcEngine.setEnableSpeakerphone(false);
                    earIcon.setBackgroundResource(R.mipmap.a_liaotian_laba);
                } else {
                    rtcEngine.setEnableSpeakerphone(true);
                    earIcon.setBackgroundResource(R.mipmap.a_liaotian_er);
                }
            }
        });

        // The layout also registers in onAttachedToWindow. The isRegistered check avoids a second
        // registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The mute and speaker icons stay hidden until a call starts.
        audioIcon.setVisibility(INVISIBLE);
        earIcon.setVisibility(INVISIBLE);
    }

    /**
     * The invite timeout. sendInvitation sets it; resetState and a detach cancel and clear it.
     */
    private CountDownTimer countDownTimer;

    // 重置语音对话的参数
    private void resetState() {
        // Mute and speaker state are left as they are. startVoiceCall sets them again for the next
        // call. The invite timeout is cancelled, so it can't fire after a refusal or a call's end.
        leaveChannel();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Takes the button out of its inviting or in-call text and back to the idle label.
        startButton.showLabel();
        startButton.setText(getResources().getString(R.string.audiochat));
        audioIcon.setVisibility(INVISIBLE);
        earIcon.setVisibility(INVISIBLE);
        joined = false;
    }

    // 初始化声网
    private void initRtcEngine() {
        // Any exception from creating the engine is rethrown unchecked with its stack trace, so a
        // failed create crashes instead of leaving the layout half set up. A null result is only
        // logged.
        try {
            Logger.log("声网初始化。。。");
            rtcEngine = RtcEngine.create(activity, "YOUR_AGORA_APP_ID", rtcEventHandler);
            if (rtcEngine != null) {
                // The communication profile is set once per created engine, before any joinChannel
                // on it.
                rtcEngine.setChannelProfile(io.agora.rtc.Constants.CHANNEL_PROFILE_COMMUNICATION);
            } else {
                Logger.log("声网初始化失败");
            }
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void leaveChannel() {
        // Does nothing when no engine exists, so resetState may run before setup's posted creation
        // or after a detach.
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
    }

    // 开始语音对话，也就是加入声网频道
    private void startVoiceCall() {
        // The UI switches to in-call first: the hang-up label, the unmuted mic icon and the
        // speaker icon, with both icons shown and muted cleared to match the unmute below.
        startButton.showLabel();
        startButton.setText(getResources().getString(R.string.voice_off));
        audioIcon.setBackgroundResource(R.mipmap.a_liaotian_mac);
        earIcon.setBackgroundResource(R.mipmap.a_liaotian_er);
        muted = false;
        audioIcon.setVisibility(VISIBLE);
        earIcon.setVisibility(VISIBLE);

        // The engine is null if setup's posted init has not run yet or a detach destroyed it. In
        // either case it is created before joining.
        if (rtcEngine != null) {
            Logger.log("channelID" + channelId);
            rtcEngine.joinChannel("", channelId, App.getInstance().getOptionalInfo(), userId);
        } else {
            initRtcEngine();
            rtcEngine.joinChannel("", channelId, App.getInstance().getOptionalInfo(), userId);
        }
        // The engine is reset to unmuted with the speakerphone on, matching the icons set above,
        // since an earlier call may have left it changed.
        rtcEngine.muteLocalAudioStream(false);
        rtcEngine.setEnableSpeakerphone(true);

        joined = true;
    }

    /**
     * Shows the incoming-call dialog. Decline only dismisses the dialog and tells the peer; accept
     * also starts the call on the current channelId. The decline text comes from Locale.CHINA
     * resources, but the accept text uses this view's own resources.
     */
    private void showInvitationDialog() {
        Dialog dialog = CommonUtils.getDefaultMiddleDialog(activity, R.layout.dialog_audio_invitation);
        dialog.findViewById(R.id.sbDecline).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BleController.getInstance().sendChatMessageWithAttrs(
                        "AudioInvite",
                        peerUid,
                        InvitationActivity.getLocaleResources(activity, Locale.CHINA).getString(R.string.invitation_denied),
                        "ChatInfoStatus",
                        "ReceivedAudioRefuseInviter",
                        "IChannelID",
                        channelId,
                        "IConversationID", channelId);
            }
        });

        dialog.findViewById(R.id.sbAccept).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BleController.getInstance().sendChatMessageWithAttrs(
                        "AudioInvite",
                        peerUid,
                        getResources().getString(R.string.invitation_accepted),
                        "ChatInfoStatus",
                        "ReceivedAudioAnswerInviter",
                        "IChannelID",
                        channelId,
                        "IConversationID", channelId);
                startVoiceCall();
            }
        });
    }

    /**
     * Puts the button into its loading state, sends the invite and starts a 30 * 1000 = 30000 ms
     * timeout that ticks once a second with no work per tick. Nothing here sets joined; an
     * AUDIO_ANSWERED event does that through startVoiceCall.
     */
    private void sendInvitation() {
        startButton.showLoading();
        startButton.setText(getResources().getString(R.string.inviting));
        BleController.getInstance().sendChatMessageWithAttrs(
                "AudioInvite",
                peerUid,
                getResources().getString(R.string.incoming_voice_call_other),
                "ChatInfoStatus",
                "SendAudioInvitate",
                "IChannelID",
                channelId,
                "IConversationID", channelId);
        countDownTimer = new CountDownTimer(30 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The timer is not cancelled on join, only by resetState. This check keeps a
                // finished timeout from undoing a call that already started.
                if (!joined) {
                    startButton.setText(getResources().getString(R.string.audiochat));
                    startButton.showLabel();
                    activity.showTitledDialog(
                            getResources().getString(R.string.warm_tips),
                            getResources().getString(R.string.request_timed_out),
                            getResources().getString(R.string.determine));
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again after a detach registers again, so invites and answers still
        // arrive.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detach ends everything the layout holds: event delivery, the timeout, the channel and
        // the engine. RtcEngine.destroy is static, and rtcEngine is cleared so that a later
        // startVoiceCall creates a fresh engine.
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        leaveChannel();
        RtcEngine.destroy();
        rtcEngine = null;
        // As the last step, the chat conversation with peerUid is deleted through the chat client.
        EMClient.getInstance().chatManager().deleteConversation(peerUid, true);
    }

    /**
     * EventBus calls this on the thread that posted the event, its default mode. Events are
     * dropped until setup has set activity, and while activity.isActive is false. The work is
     * posted to this view's queue so that every UI change runs on the main thread.
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        if (activity == null) {
            return;
        }

        if (!activity.isActive) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                // Only type CHAT_EVENT is handled. AUDIO_INVITE asks for the mic and then shows the invite
                // dialog. AUDIO_REFUSED and AUDIO_CLOSED reset and show the message. AUDIO_ANSWERED starts the call.
                if (messageEvent.eventType == AppConstants.CHAT_EVENT) {
                    if (messageEvent.eventKey == AppConstants.AUDIO_INVITE) {
                        if (activity == null) return;
                        AndPermission.with(activity)
                                .runtime()
                                .permission("android.permission.RECORD_AUDIO")
                                .onGranted(permissions -> onAudioPermissionGranted(permissions))
                                .onDenied(permissions -> onAudioPermissionDenied(permissions))
                                .start();
                    } else if (messageEvent.eventKey == AppConstants.AUDIO_REFUSED) {
                        resetState();
                        if (activity == null) return;
                        activity.showTitledDialog(
                                getResources().getString(R.string.warm_tips),
                                InvitationActivity.translateMessage(activity, messageEvent.message),
                                getResources().getString(R.string.determine));
                    } else if (messageEvent.eventKey == AppConstants.AUDIO_ANSWERED) {
                        // The answer's message carries the channel to join. It replaces the one
                        // from setup before startVoiceCall uses it.
                        channelId = messageEvent.message;
                        if (activity == null) return;
                        startVoiceCall();
                    } else if (messageEvent.eventKey == AppConstants.AUDIO_CLOSED) {
                        resetState();
                        if (activity == null) return;
                        activity.showTitledDialog(
                                getResources().getString(R.string.warm_tips),
                                InvitationActivity.translateMessage(activity, messageEvent.message),
                                getResources().getString(R.string.determine));
                    }
                }

            }

            // These helpers belong to the posted Runnable and are separate from the start button's
            // pair of the same names. Here a grant opens the invite dialog instead of sending an
            // invite.
            private void onAudioPermissionGranted(List<String> permissions) {
                showInvitationDialog();
            }

            private void onAudioPermissionDenied(List<String> permissions) {
                activity.showTitledDialog(
                        getResources().getString(R.string.warm_tips),
                        getResources().getString(R.string.no_permission),
                        getResources().getString(R.string.determine));
            }
        });
    }


    /**
     * Must be called before the layout is used, since the click handlers, the dialogs and onEvent
     * all read activity. The engine is created later on the main thread through post, not inside
     * this call.
     */
    public void setup(SuperBaseActivity activity,
                      String channelId, String peerUid, int myUserId) {
        this.activity = activity;
        this.channelId = channelId;
        this.peerUid = peerUid;
        this.userId = myUserId;

        post(new Runnable() {
            @Override
            public void run() {
                initRtcEngine();
            }
        });
    }

    public void setViewClickListener(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }
}
