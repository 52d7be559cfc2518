/*
 * A call bar for one-to-one voice calls over the RTC engine. Invites and answers go out as chat
 * messages through BleController and come back as MessageEvent posts on the default EventBus. The
 * host must call setup first, which stores the activity, channel, peer and user IDs and then
 * creates the engine. Pressing the start button either sends an invite and starts a 30 second
 * timeout, or, during a call, asks to end it. Accepting or being answered leads to startVoiceCall;
 * a refusal, close or hang-up goes through resetCallState, and detaching tears down the engine and
 * timer.
 */
package com.syraro.android.views;

import android.Manifest;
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
import com.syraro.android.utils.BleController;
import com.syraro.android.utils.CommonUtils;
import com.yanzhenjie.permission.AndPermission;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.Locale;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The view keeps its own call state across clicks and events; the fields below are read by the
 * click handlers, the timer and onEvent.
 */
public class AudioLayoutV2 extends RelativeLayout {
    private ScaleImageLoadingButton startButton;
    private ScaleImageView audioIcon;
    private ScaleImageView earIcon;
    private ImageView rightActionIcon;
    private RtcEngine rtcEngine;
    private CountDownTimer countDownTimer;
    private SuperBaseActivity activity;
    private String channelId;
    private String peerId;
    /**
     * True from startVoiceCall until resetCallState. It picks whether the start button ends a call
     * or sends an invite, and whether the invite timeout shows its dialog.
     */
    private boolean inCall = false;
    /**
     * Mirrors the local mute state for the mic icon toggle; startVoiceCall sets it back to true at
     * the start of every call.
     */
    private boolean micEnabled = true;
    /**
     * Passed to joinChannel as the local uid.
     */
    private int userId;
    /**
     * Receives clicks on the right action icon only; while null those clicks are ignored.
     */
    private ViewClickListener viewClickListener;


    public AudioLayoutV2(@NonNull Context context) {
        this(context, null);
    }

    public AudioLayoutV2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioLayoutV2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All shorter constructors end here. The inflated layout must contain the four ids looked up
     * below, since a listener is set on each result without a null check.
     */
    public AudioLayoutV2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View root = inflate(context, R.layout.layout_audio_tool_v2, this);
        startButton = root.findViewById(R.id.sbStartVoice);
        audioIcon = root.findViewById(R.id.ivAudio);
        earIcon = root.findViewById(R.id.ivEar);
        rightActionIcon = root.findViewById(R.id.ivAudioRightAction);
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
                // During a call the button asks for confirmation. On confirm it leaves the channel
                // and sends the peer a CloseAudioInviter message carrying channelId as both IDs,
                // with text from the Chinese resources whatever the device language.
                if (inCall) {
                    activity.showConfirmDialogNew(getResources().getString(R.string.warm_tips), getResources().getString(R.string.end_voice_chat), getResources().getString(R.string.determine), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resetCallState();
                            BleController.getInstance().sendChatMessageWithAttrs("AudioInvite", peerId,
                                    InvitationActivity.getLocaleResources(activity, Locale.CHINA).
                                            getString(R.string.voice_chat_cancelled_user),
                                    "ChatInfoStatus", "CloseAudioInviter",
                                    "IChannelID", channelId, "IConversationID", channelId);

                        }
                    });
                } else {
                    // Otherwise RECORD_AUDIO must be granted before an invite goes out; a denial
                    // only shows a dialog and leaves the bar idle.
                    AndPermission.with(activity)
                            .runtime()
                            .permission(Manifest.permission.RECORD_AUDIO)
                            .onGranted(list -> {
                                sendInvite();
                            })
                            .onDenied(list -> {
                                activity.showTitledDialog(getResources().getString(R.string.warm_tips), getResources().getString(R.string.no_permission), getResources().getString(R.string.determine));
                            })
                            .start();
                }
            }
        });

        audioIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mic and ear icons stay INVISIBLE, and so receive no taps, until
                // startVoiceCall has made sure an engine exists.
                if (micEnabled) {
                    rtcEngine.muteLocalAudioStream(true);
                    audioIcon.setBackgroundResource(R.mipmap.a_liaotian_mac_c);
                    micEnabled = false;
                } else {
                    rtcEngine.muteLocalAudioStream(false);
                    audioIcon.setBackgroundResource(R.mipmap.a_liaotian_mac);
                    micEnabled = true;
                }
            }
        });
        earIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaker state is read back from the engine instead of being stored, so the icon
                // follows the engine's routing: earpiece icon when off, loudspeaker icon when on.
                if (rtcEngine.isSpeakerphoneEnabled()) {
                    rtcEngine.setEnableSpeakerphone(false);
                    earIcon.setBackgroundResource(R.mipmap.a_liaotian_er);
                } else {
                    rtcEngine.setEnableSpeakerphone(true);
                    earIcon.setBackgroundResource(R.mipmap.a_liaotian_laba);
                }
            }
        });
        // onAttachedToWindow registers too; the isRegistered check keeps the second call from
        // registering the same subscriber twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        audioIcon.setVisibility(INVISIBLE);
        earIcon.setVisibility(INVISIBLE);
        // Longer labels get a wider start button: 140 mm-units for en-US, and 160 plus a 9.5 text
        // size for ja-JP and ru-RU. AutoSizeUtils.mm2px turns these units into pixels for the
        // current screen; any other language keeps the layout's width.
        if (CommonUtils.getMyLanguage().equals("en-US")) {
            RelativeLayout.LayoutParams lp = (LayoutParams) startButton.getLayoutParams();
            lp.width = AutoSizeUtils.mm2px(getContext(), 140);
            startButton.setLayoutParams(lp);
        } else if (CommonUtils.getMyLanguage().equals("ja-JP")) {

            RelativeLayout.LayoutParams lp = (LayoutParams) startButton.getLayoutParams();
            lp.width = AutoSizeUtils.mm2px(getContext(), 160);
            startButton.setLayoutParams(lp);
            startButton.setTextSize(AutoSizeUtils.mm2px(getContext(), 9.5f));
        } else if (CommonUtils.getMyLanguage().equals("ru-RU")) {

            RelativeLayout.LayoutParams lp = (LayoutParams) startButton.getLayoutParams();
            lp.width = AutoSizeUtils.mm2px(getContext(), 160);
            startButton.setLayoutParams(lp);
            startButton.setTextSize(AutoSizeUtils.mm2px(getContext(), 9.5f));
        }
    }

    /**
     * Returns the bar to idle: leaves the channel if an engine exists, cancels a pending invite
     * timer so its timeout dialog cannot fire later, restores the start label and icon, and hides
     * the call icons. The engine itself is kept for the next call.
     */
    private void resetCallState() {
        leaveChannel();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        startButton.showLabel();
        startButton.setText(getResources().getString(R.string.audiochat));
        startButton.setLeftImage(R.mipmap.v2_bikou_zuiba);
        audioIcon.setVisibility(View.INVISIBLE);
        earIcon.setVisibility(View.INVISIBLE);
        inCall = false;
    }

    /**
     * Creates the engine with rtcEventHandler and the communication profile. A null result is only
     * logged and leaves rtcEngine null; any exception is rethrown as a RuntimeException holding
     * the stack trace, which ends the app if nothing catches it.
     */
    private void initEngine() {
        try {
            Logger.log("声网初始化。。。");
            rtcEngine = RtcEngine.create(activity, "YOUR_AGORA_APP_ID", rtcEventHandler);
            if (rtcEngine != null) {
                rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
            } else {
                Logger.log("声网初始化失败");
            }

        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * Every callback only logs. None of them touches the bar's state, so a lost connection or the
     * peer going offline does not reset the UI.
     */
    private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            Logger.log("onConnectionLost ");
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            super.onConnectionStateChanged(state, reason);
            Logger.log("网络连接状态已改变回调 " + state + "  " + reason);
        }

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
        public void onUserJoined(final int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            Logger.log("onUserJoined  " + uid + " elapsed  " + elapsed);
        }

        @Override
        public void onUserMuteAudio(final int uid, final boolean muted) {
            // Masking with 0xffffffff prints uid as unsigned, so a uid of -1 is logged as
            // 4294967295 instead of a negative number.
            Logger.log(String.format(Locale.US, "user %d muted or unmuted %b", ((long) uid & 0xffffffffL), muted));
        }

        @Override
        public void onUserOffline(final int uid, final int reason) {
            Logger.log(String.format(Locale.US, "user %d left %d", ((long) uid & 0xffffffffL), reason));
        }

    };


    /**
     * Does nothing when no engine exists, so reset and detach can call it whether or not a call
     * ever started.
     */
    private void leaveChannel() {
        if (rtcEngine != null)
            rtcEngine.leaveChannel();
    }

    /**
     * Every call starts unmuted on the earpiece, with icons to match. The engine, created again if
     * a detach destroyed it, is switched once the join is requested.
     */
    private void startVoiceCall() {

        startButton.showLabel();
        startButton.setText(getResources().getString(R.string.voice_off));
        startButton.setLeftImage(R.mipmap.v2_zhangkou_zuiba);
        audioIcon.setBackgroundResource(R.mipmap.a_liaotian_mac);
        earIcon.setBackgroundResource(R.mipmap.a_liaotian_er);
        micEnabled = true;
        audioIcon.setVisibility(View.VISIBLE);
        earIcon.setVisibility(View.VISIBLE);
        // joinChannel gets an empty token, the stored channelId, the app's optional info string
        // and userId.
        if (rtcEngine != null) {
            Logger.log("channelID" + channelId);
            rtcEngine.joinChannel("", channelId, App.getInstance().getOptionalInfo(), userId);
        } else {
            initEngine();
            rtcEngine.joinChannel("", channelId, App.getInstance().getOptionalInfo(), userId);
        }
        rtcEngine.muteLocalAudioStream(false);
        rtcEngine.setEnableSpeakerphone(false);
        inCall = true;
    }

    /**
     * Builds the incoming-invite dialog. Decline sends ReceivedAudioRefuseInviter with
     * Chinese-resource text; Accept sends ReceivedAudioAnswerInviter with text in the current
     * language and then joins at once, using the channelId already held rather than one from the
     * message.
     */
    private void showInviteDialog() {
        final Dialog dialog = CommonUtils.getDefaultMiddleDialog(activity, R.layout.dialog_audio_invitation);
        dialog.findViewById(R.id.sbDecline).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BleController.getInstance().sendChatMessageWithAttrs("AudioInvite", peerId,
                        InvitationActivity.getLocaleResources(activity, Locale.CHINA).
                                getString(R.string.invitation_denied),
                        "ChatInfoStatus", "ReceivedAudioRefuseInviter",
                        "IChannelID", channelId, "IConversationID", channelId);
            }
        });
        dialog.findViewById(R.id.sbAccept).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BleController.getInstance().sendChatMessageWithAttrs("AudioInvite", peerId,
                        getResources().getString(R.string.invitation_accepted),
                        "ChatInfoStatus", "ReceivedAudioAnswerInviter",
                        "IChannelID", channelId, "IConversationID", channelId);
                startVoiceCall();
            }
        });
    }


    /**
     * Puts the start button into its loading "inviting" state and sends SendAudioInvitate to the
     * peer. The reply arrives later through onEvent; inCall stays false until an answer starts the
     * call.
     */
    private void sendInvite() {

        startButton.showLoading();
        startButton.setText(getResources().getString(R.string.inviting));
        BleController.getInstance().sendChatMessageWithAttrs("AudioInvite", peerId,
                getResources().getString(R.string.incoming_voice_call_other),
                "ChatInfoStatus", "SendAudioInvitate",
                "IChannelID", channelId,
                "IConversationID", channelId);

        //请求超过30秒没应答则提示超时
        countDownTimer = new CountDownTimer(30000, 1000) {

            @Override
            public void onFinish() {
                // A refusal or close runs resetCallState, which cancels this timer, and an answer
                // sets inCall; so the timeout dialog shows only when the peer stayed silent for
                // the full 30 s.
                if (!inCall) {
                    startButton.setText(getResources().getString(R.string.audiochat));
                    startButton.showLabel();
                    activity.showTitledDialog(getResources().getString(R.string.warm_tips), getResources().getString(R.string.request_timed_out), getResources().getString(R.string.determine));
                }
            }

            // Ticks every 1000 ms but does nothing; only the end of the countdown matters.
            @Override
            public void onTick(long millisUntilFinished) {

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

    /**
     * Releases everything the bar holds: stops event delivery, cancels a pending invite timer,
     * leaves the channel and destroys the engine. RtcEngine.destroy is static, so rtcEngine is
     * cleared by hand and the next startVoiceCall creates a new engine. It also deletes the chat
     * conversation with peerId.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        leaveChannel();
        RtcEngine.destroy();
        rtcEngine = null;
        EMClient.getInstance().chatManager().deleteConversation(peerId, true);
    }

    /**
     * EventBus calls this on the posting thread, so the work is posted to this view's UI thread.
     * Events that arrive before setup, or while the activity's isActive flag is false, are
     * dropped, not queued. Only CHAT_EVENT events with one of four audio keys do anything.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        if (activity == null) {
            return;
        }
        if (activity.isActive) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (event.eventType == AppConstants.CHAT_EVENT) {
                        // 收到语音邀请
                        if (event.eventKey == AppConstants.AUDIO_INVITE) {
                            if (activity == null) {
                                return;
                            }
                            // An incoming invite needs RECORD_AUDIO before its dialog appears; if
                            // permission is denied the peer gets no reply at all.
                            AndPermission.with(activity)
                                    .runtime()
                                    .permission(Manifest.permission.RECORD_AUDIO)
                                    .onGranted(list -> {

                                        showInviteDialog();
                                    })
                                    .onDenied(list -> {
                                        activity.showTitledDialog(getResources().getString(R.string.warm_tips), getResources().getString(R.string.no_permission), getResources().getString(R.string.determine));
                                    })
                                    .start();

                        // 对方拒绝
                        } else if (event.eventKey == AppConstants.AUDIO_REFUSED) {
                            // The reset also cancels the invite timer; the peer's message is then
                            // shown after InvitationActivity translates it.
                            resetCallState();
                            if (activity == null) {
                                return;
                            }
                            activity.showTitledDialog(getResources().getString(R.string.warm_tips), InvitationActivity.translateMessage(activity, event.message), getResources().getString(R.string.determine));
                        // 对方接受
                        } else if (event.eventKey == AppConstants.AUDIO_ANSWERED) {
                            // The answer's message names the channel to join, replacing the one
                            // given to setup before startVoiceCall uses it.
                            channelId = event.message;
                            if (activity == null) {
                                return;
                            }
                            startVoiceCall();
                        // 对方取消
                        } else if (event.eventKey == AppConstants.AUDIO_CLOSED) {
                            // The peer ended the call or withdrew the invite; handled the same way
                            // as a refusal.
                            resetCallState();
                            if (activity == null) {
                                return;
                            }
                            activity.showTitledDialog(getResources().getString(R.string.warm_tips), InvitationActivity.translateMessage(activity, event.message), getResources().getString(R.string.determine));
                        }
                    }
                }
            });
        }
    }

    /**
     * Must run before the start button is used, since its handlers call methods on activity and
     * send to peerId. Engine creation is posted, so it runs on the UI thread after this call
     * returns.
     */
    public void setup(SuperBaseActivity activity, String channelId, String peerId, int userId) {
        this.activity = activity;
        this.channelId = channelId;
        this.peerId = peerId;
        this.userId = userId;
        post(new Runnable() {
            @Override
            public void run() {
                initEngine();
            }
        });
    }

    public void setViewClickListener(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    /**
     * Callback for the right action icon, given the clicked view.
     */
    public interface ViewClickListener {
        void onClick(View view);
    }
}
