/*
 * Runs a sound-level game screen whose layout depends on the EXTRA_INT mode. In mode 2 it shows
 * another user's header. In any other mode it starts an AudioPowerMonitor; each reading passes
 * through applyDecibel, which writes the shared progress and dbValue fields that the same
 * UI-thread task then shows, applies as Lottie speed and sends as a status 3 chat message. Status
 * 1 is sent when that mode starts, and status 2 is sent from onDestroy in every mode.
 * AUDIO_GAME_LEVEL chat events update the same display in any mode. onStart opens the chat
 * conversation once uid, which initViews sets, is known.
 */
package com.syraro.android.ui.ctrl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.syraro.android.AppConstants;
import com.syraro.android.App;
import com.syraro.android.R;
import com.syraro.android.base.MessageEvent;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.models.BleCodeModel;
import com.syraro.android.models.UserInfo;
import com.syraro.android.utils.BleController;
import com.syraro.android.utils.ImageLoader;
import com.syraro.android.views.AudioLayout;
import com.syraro.android.views.ChatLayout;
import com.syraro.android.views.CtrlHeadLayout;
import com.syraro.android.views.ScaleImageLoadingButton;

import lib.log.util.Logger;
import me.jessyan.autosize.utils.AutoSizeUtils;

public class AudioActivity extends SuperBaseActivity {

    @BindView(R.id.rlBackLayout)
    RelativeLayout rlBackLayout;
    @BindView(R.id.ctrlHeadLayout)
    CtrlHeadLayout ctrlHeadLayout;
    @BindView(R.id.chatLayout)
    ChatLayout chatLayout;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;


    @BindView(R.id.lottieAnimationView)
    LottieAnimationView lottieAnimationView;

    @BindView(R.id.audioLayout)
    AudioLayout audioLayout;
    @BindView(R.id.ivAvatar)
    ImageView ivAvatar;
    @BindView(R.id.llChatMsgPop)
    LinearLayout llChatMsgPop;
    @BindView(R.id.sbMessageText)
    ScaleImageLoadingButton sbMessageText;
    @BindView(R.id.tvNumber)
    TextView tvNumber;

    /**
     * Created and started only outside mode 2, so it stays null in mode 2; onDestroy checks for
     * that.
     */
    AudioPowerMonitor decibelMeter;

    /**
     * Read from EXTRA_INT with default 1; only the value 2 selects the header layout, and every
     * other value takes the local-meter path.
     */
    int mode;

    /**
     * Taken from the intent's account, or from the app's user when none is passed; it is the
     * target of every chat message sent here and the conversation that onStart opens.
     */
    String uid;

    /**
     * The pending fade-out of the chat popup. A newer message replaces it, so only the last one
     * hides the popup.
     */
    Runnable hideMessagePop;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_game;
    }

    /**
     * Last result of applyDecibel; it is read straight after the call, inside the same UI-thread
     * runnable, so the two never drift apart.
     */
    private float progress = 0;
    /**
     * Starts at -1, the same value sent with the status 1 and status 2 messages before or after
     * any reading.
     */
    private int dbValue = -1;

    // Maps the measured level to the animation progress and the displayed dB value
    private void applyDecibel(float decibels) {
        // Worked example: 94 dB gives level 160, so progress is (1.0 - 0.8) * 5 = 1.0 and vDb 110
        // gives dbValue 110. At 60 dB progress is 0 and dbValue is 61. Progress stays 0 up to 62
        // dB and has no upper cap.
        float level = decibels - 94 + 160;

        // At 80 dB the level is 146, so this gives (0.9125 - 0.8) * 5 = 0.5625.
        float dB = (0.00625f * level - 0.8f) * 5;

        float progres = dB <= 0 ? 0 : dB;

        // The branches below map vDb piecewise: 10 dB gives vDb 26 and res (int) 22.75 = 22; 90 dB
        // gives vDb 106 and res 106 * 2.5 - 165 = 100; anything below 44 dB in vDb terms under
        // zero gives 0.
        float vDb = level - 50;
        int res = 0;
        if (vDb < 0) res = 0;
        else if (vDb < 40) res = (int) (vDb * 0.875);
        else if (vDb < 100) res = (int) (vDb - 20 + 5);
        else if (vDb < 110) res = (int) (vDb * 2.5 - 165);
        else res = 110;

        progress = progres;
        dbValue = res;
    }


    /**
     * Does the same as the audioLayout click listener set in initViews: it swaps the audio panel
     * for the chat panel.
     */
    private void showChatLayout() {
        audioLayout.setVisibility(View.INVISIBLE);
        chatLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The speed is whatever BleController.toPercent returns for p, so a progress of 0 gives the
     * speed toPercent maps 0 to.
     */
    private void applyProgressSpeed(float p) {
        lottieAnimationView.setSpeed(BleController.toPercent(p));
    }

    @Override
    protected void initViews() {

        String device = getIntent().getStringExtra("EXTRA_STRING");
        mode = getIntent().getIntExtra("EXTRA_INT", 1);
        // An account passed in the intent wins; without one the app's own user is used, so uid and
        // the avatar belong to whoever was passed.
        UserInfo.AccountBean accountBean = (UserInfo.AccountBean) getIntent().getSerializableExtra("EXTRA_OBJECT");

        if (accountBean == null) {
            accountBean = App.getInstance().getUserInfo().account;
        }

        uid = accountBean.uid;

        tvTitle.setText(getString(R.string.volce_control));

        lottieAnimationView.setImageAssetsFolder("anims/voice/images");
        lottieAnimationView.setAnimation("anims/voice/voice_lottie.json");
        // Each time a run ends, the playback restarts with the minimum frame at 24, so repeat runs
        // skip the first 24 frames.
        lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                lottieAnimationView.setMinFrame(24);
                lottieAnimationView.playAnimation();
            }
        });
        // The popup is made visible but fully transparent, so the alpha animations in onNewMessage
        // can fade it in and out without a visibility change.
        chatLayout.setVisibility(View.INVISIBLE);
        llChatMsgPop.setVisibility(View.VISIBLE);
        llChatMsgPop.setAlpha(0f);
        audioLayout.setup(AudioActivity.this, device, uid, Integer.valueOf(accountBean.inviteCode));
        audioLayout.setViewClickListener(new AudioLayout.ViewClickListener() {
            @Override
            public void onClick(View v) {
                audioLayout.setVisibility(View.INVISIBLE);
                chatLayout.setVisibility(View.VISIBLE);
            }
        });
        // Mode 2 hides the local avatar and back bar and never creates a meter, so no readings or
        // status 1 message are sent from here.
        if (mode == 2) {
            ctrlHeadLayout.setVisibility(View.VISIBLE);
            ctrlHeadLayout.setUserInfo(AudioActivity.this, accountBean.uid, accountBean.smallAvatar, accountBean.nickname);
            // The popup's upward offset is 72 in AutoSize mm units here and 40 in the other
            // branch, converted to pixels for this activity.
            llChatMsgPop.animate().translationY(-AutoSizeUtils.mm2px(currentActivity, 72));
            ivAvatar.setVisibility(View.GONE);
            rlBackLayout.setVisibility(View.GONE);


        } else {
            ctrlHeadLayout.setVisibility(View.GONE);
            rlBackLayout.setVisibility(View.VISIBLE);
            ivAvatar.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadUrlAsBackground(currentActivity, ivAvatar, accountBean.smallAvatar);
            llChatMsgPop.animate().translationY(-AutoSizeUtils.mm2px(currentActivity, 40));
            // Announces the start with status 1, progress 0 and dbValue -1 before any reading
            // exists.
            BleController.getInstance().sendChatMessageWithAttrs("ChatMultiplayerModeAudioGames", uid, "4", "progress", "0", "status", "1",
                    "dbValue", "-1");

            decibelMeter = new AudioPowerMonitor();
            decibelMeter.start();
            decibelMeter.setListener(new AudioPowerMonitor.AudioPowerListener() {
                @Override
                public void onPowerChanged(final float decibels) {
                    Logger.d("decibel ->> " + decibels);

                    // Views and the progress and dbValue fields are only touched on the UI thread,
                    // so readings are handed over there before use.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Readings that arrive after finish() are dropped so no view update or
                            // message follows the screen's end.
                            if (isFinishing())
                                return;

                            applyDecibel(decibels);

                            tvNumber.setText("" + dbValue);

                            applyProgressSpeed(progress);

                            // The message is only sent when uid is set; the display updates either
                            // way.
                            if (uid != null)
                                BleController.getInstance().sendChatMessageWithAttrs("ChatMultiplayerModeAudioGames", uid, "4", "progress", "" + progress,
                                        "status", "3", "dbValue", "" + dbValue);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends status 2 with the reset values in every mode, including mode 2 where no meter ran.
        BleController.getInstance().sendChatMessageWithAttrs("ChatMultiplayerModeAudioGames", uid, "4", "progress", "0", "status", "2", "dbValue", "-1");
        if (decibelMeter != null) {
            decibelMeter.stop();
        }
    }

    @Override
    public void onEvent(final MessageEvent event) {
        super.onEvent(event);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only this event type is handled. Key AUDIO_GAME_END closes the screen, and key AUDIO_GAME_LEVEL
                // carries a BleCodeModel payload.
                if (event.eventType == AppConstants.CHAT_EVENT) {
                    if (event.eventKey == AppConstants.AUDIO_GAME_END) {
                        finish();
                        return;
                    }
                    if (event.eventKey == AppConstants.AUDIO_GAME_LEVEL) {
                        // The payload must be a BleCodeModel for this key, or the cast throws
                        // ClassCastException.
                        BleCodeModel codeModel = (BleCodeModel) event.payload;
                        if (!isFinishing()) {
                            tvNumber.setText("" + codeModel.dbValue);
                            applyProgressSpeed(codeModel.progress);

                            if (BleController.getInstance().isConnected()) {
                                // Progress is sent as a whole percent, truncated: 0.426 becomes
                                // 42.
                                BleController.getInstance().updateProgress((int) (codeModel.progress * 100));
                            }
                        }

                        Logger.d("更新-----" + codeModel.dbValue + "  " + codeModel.progress);
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The null helper check keeps the conversation from being set up again on later onStart
        // calls, and the uid check skips it until an account is known.
        if (chatLayout.getHelper() == null && uid != null) {
            chatLayout.initConversation(AudioActivity.this, uid);
            chatLayout.setViewClickListener(new ChatLayout.ChatClickListener() {
                @Override
                public void onNewMessage(String text) {
                    llChatMsgPop.animate().alpha(1f);
                    // Cancels the pending fade-out so only the newest message's timer can hide the
                    // popup, 3000 ms after it arrived.
                    llChatMsgPop.removeCallbacks(hideMessagePop);
                    llChatMsgPop.postDelayed(hideMessagePop = new Runnable() {
                        @Override
                        public void run() {
                            if (llChatMsgPop != null) {
                                sbMessageText.setText("");
                            }
                            llChatMsgPop.animate().alpha(0f);
                        }
                    }, 3000);
                    // The text is set after the timer is posted; the timer's run clears it again
                    // before fading out.
                    sbMessageText.setText(text);
                }

                @Override
                public void onClick(View v) {
                    // Closing the editor only brings the audio panel back; the chat panel's
                    // visibility is left as it is.
                    if (v.getId() == R.id.ivCloseEdit) {
                        audioLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @OnClick({R.id.ivRightAction, R.id.ivAvatar, R.id.ivBack})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.ivAvatar:
                showChatLayout();
                break;
            case R.id.ivBack:
                finish();
                break;
            // Bound for clicks but has no action.
            case R.id.ivRightAction:
                break;
        }
    }
}
