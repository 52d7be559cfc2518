/*
 * Runs a two-phone drag game with two heart views, where how close the hearts are compared with
 * their starting gap drives the speed of the background, hand and title animations and a progress
 * value sent through BleController. The game mode extra decides which heart the local user drags;
 * the other heart is moved by point lists that arrive as chat events from the partner. A drag
 * start, release, the mode-1 entry and onDestroy each send a status message to the partner, and a
 * release also sends the sampled drag path converted to millimetres so each screen can rescale it
 * with its own density. The starting distance is measured in a post after layout and every later
 * drag is compared with it, so that measurement must happen before any drag.
 */
package com.syraro.android.ui.ctrl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.FrameLayout;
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
import com.syraro.android.models.MovePoint;
import com.syraro.android.models.UserInfo;
import com.syraro.android.utils.BleController;
import com.syraro.android.utils.ImageLoader;
import com.syraro.android.utils.JsonUtils;
import com.syraro.android.views.AudioLayout;
import com.syraro.android.views.ChatLayout;
import com.syraro.android.views.CtrlHeadLayout;
import com.syraro.android.views.DragLottieAnimationView;
import com.syraro.android.views.ScaleImageLoadingButton;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;
import lib.log.util.Logger;

public class MindActivity extends SuperBaseActivity {
    @BindView(R.id.animationStillTitleView)
    DragLottieAnimationView animationStillTitleView;
    @BindView(R.id.audioLayout)
    AudioLayout audioLayout;
    @BindView(R.id.bgLottie)
    LottieAnimationView bgLottie;
    /**
     * Band the latest drag fell in: 0 while the hearts are not much closer than at start, 1 in the
     * middle band, 2 when nearly together, as set by updateHeartProgress.
     */
    int stage;
    double currentDistance;
    float beginProgress;
    int gameMode;
    double initialDistance;
    @BindView(R.id.handLottie)
    LottieAnimationView handLottie;
    float currentProgress;
    float leftX;
    float leftY;
    String partnerUid;
    // Pixels per millimetre of the screen
    public double pixelsPerUnit;
    float rightX;
    float rightY;
    @BindView(R.id.rightHeart)
    DragLottieAnimationView rightHeart;
    @BindView(R.id.rlBackLayout)
    RelativeLayout rlBackLayout;
    @BindView(R.id.leftHeart)
    DragLottieAnimationView leftHeart;
    @BindView(R.id.ivAvatar)
    ImageView ivAvatar;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.chatLayout)
    ChatLayout chatLayout;
    @BindView(R.id.ctrlHeadLayout)
    CtrlHeadLayout ctrlHeadLayout;
    @BindView(R.id.sbMessageText)
    ScaleImageLoadingButton sbMessageText;
    @BindView(R.id.llChatMsgPop)
    LinearLayout llChatMsgPop;
    @BindView(R.id.touchFrame)
    FrameLayout touchFrame;

    /**
     * Drag path in millimetres, replaced with a new list at each drag start and sent as JSON on
     * release.
     */
    List<MovePoint> movePoints = new ArrayList();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mind;
    }

    @Override
    protected void initViews() {
        // Defaults to 1 when the extra is absent; only the value 2 is treated specially, every
        // other value takes the else branch below.
        this.gameMode = getIntent().getIntExtra("EXTRA_INT", 1);
        String partnerCode = getIntent().getStringExtra("EXTRA_STRING");
        UserInfo.AccountBean partnerInfo = (UserInfo.AccountBean) getIntent().getSerializableExtra("EXTRA_OBJECT");
        // With no partner object in the intent, the account from App's stored user info is used,
        // so partnerUid is never taken from a null object here.
        if (partnerInfo == null) {
            partnerInfo = App.getInstance().getUserInfo().account;
        }
        this.partnerUid = partnerInfo.uid;
        this.tvTitle.setText(getString(R.string.mind_game));
        this.bgLottie.setImageAssetsFolder("anims/minder/images");
        this.bgLottie.setAnimation("anims/minder/bg_lottie.json");
        // After the first full play the animation restarts from frame 45, so frames before 45 play
        // once and the rest loops.
        this.bgLottie.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                MindActivity.this.bgLottie.setMinFrame(45);
                MindActivity.this.bgLottie.playAnimation();
            }
        });
        this.chatLayout.setVisibility(View.INVISIBLE);
        this.llChatMsgPop.setVisibility(View.VISIBLE);
        // Kept visible but transparent so onNewMessage can fade it in and out with alpha alone.
        this.llChatMsgPop.setAlpha(0.0f);
        this.handLottie.setImageAssetsFolder("anims/minder/images");
        this.handLottie.setAnimation("anims/minder/hand_lottie.json");
        this.handLottie.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                MindActivity.this.handLottie.setMinFrame(45);
                MindActivity.this.handLottie.playAnimation();
            }
        });
        this.animationStillTitleView.setMinProgress(0.0f);
        this.animationStillTitleView.getStill().cancelAnimation();
        // Posted so it runs after layout, when getX/getY return the laid-out positions;
        // updateHeartProgress divides by initialDistance, so the baseline depends on the two
        // hearts starting apart.
        this.touchFrame.post(new Runnable() {
            @Override
            public void run() {
                // Converts 20 mm and divides by 20 to get pixels per millimetre; for example 150
                // px for 20 mm gives 7.5.
                MindActivity.this.pixelsPerUnit = (1.0d * AutoSizeUtils.mm2px(MindActivity.this.currentActivity, 20.0f)) / 20.0d;
                MindActivity.this.recordMovePoint(MindActivity.this.leftHeart, MindActivity.this.leftHeart.getX(), MindActivity.this.leftHeart.getY());
                MindActivity.this.recordMovePoint(MindActivity.this.rightHeart, MindActivity.this.rightHeart.getX(), MindActivity.this.rightHeart.getY());
                MindActivity.this.initialDistance = MindActivity.this.computeDistance();
                Logger.d("两点原始距离：" + MindActivity.this.initialDistance);
            }
        });
        this.audioLayout.setup(this, partnerCode, partnerInfo.uid, Integer.valueOf(partnerInfo.inviteCode));
        this.audioLayout.setViewClickListener(new AudioLayout.ViewClickListener() {
            @Override
            public void onClick(View v) {
                MindActivity.this.audioLayout.setVisibility(View.INVISIBLE);
                MindActivity.this.chatLayout.setVisibility(View.VISIBLE);
            }
        });
        // Both hearts get the same callbacks; which one can actually be dragged is set by setDrag
        // in the mode branch below.
        this.rightHeart.setListener(new DragLottieAnimationView.ViewCallback() {
            @Override
            public void onStart() {
                MindActivity.this.movePoints = new ArrayList();
                BleController.getInstance().sendChatMessageWithAttrs("ChatMultiplayerModeMindGames", MindActivity.this.partnerUid, "5", "status", "1");
            }

            @Override
            public void onDrag(float x, float y) {
                MindActivity.this.updateHeartProgress(x, y, MindActivity.this.rightHeart);
            }

            @Override
            public void onRelease() {
                BleController.getInstance().sendChatMessageWithAttrs("ChatMultiplayerModeMindGames", MindActivity.this.partnerUid, "5", "status", "2", "data", JsonUtils.toJson(MindActivity.this.movePoints));
            }
        });
        this.leftHeart.setListener(new DragLottieAnimationView.ViewCallback() {
            @Override
            public void onStart() {
                MindActivity.this.movePoints = new ArrayList();
                BleController.getInstance().sendChatMessageWithAttrs("ChatMultiplayerModeMindGames", MindActivity.this.partnerUid, "5", "status", "1");
            }

            @Override
            public void onDrag(float x, float y) {
                MindActivity.this.updateHeartProgress(x, y, MindActivity.this.leftHeart);
            }

            @Override
            public void onRelease() {
                BleController.getInstance().sendChatMessageWithAttrs("ChatMultiplayerModeMindGames", MindActivity.this.partnerUid, "5", "status", "2", "data", JsonUtils.toJson(MindActivity.this.movePoints));
            }
        });
        // In mode 2 the local user drags the left heart and the partner's points move the right
        // heart, matching the branch in onEvent; otherwise the roles are swapped and status 3 is
        // sent on entry.
        if (this.gameMode == 2) {
            this.ctrlHeadLayout.setVisibility(View.VISIBLE);
            this.ctrlHeadLayout.setUserInfo(this, partnerInfo.uid, partnerInfo.smallAvatar, partnerInfo.nickname);
            this.llChatMsgPop.animate().translationY(-AutoSizeUtils.mm2px(this.currentActivity, 72.0f));
            this.rlBackLayout.setVisibility(View.GONE);
            this.ivAvatar.setVisibility(View.GONE);
            this.leftHeart.setDrag(true);
            this.rightHeart.setDrag(false);
            this.leftHeart.bringToFront();
        } else {
            this.ctrlHeadLayout.setVisibility(View.GONE);
            this.rlBackLayout.setVisibility(View.VISIBLE);
            this.llChatMsgPop.animate().translationY(-AutoSizeUtils.mm2px(this.currentActivity, 40.0f));
            this.ivAvatar.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadUrlAsBackground(this.currentActivity, this.ivAvatar, partnerInfo.smallAvatar);
            BleController.getInstance().sendChatMessageWithAttrs("ChatMultiplayerModeMindGames", this.partnerUid, "5", "status", "3");
            this.leftHeart.setDrag(false);
            this.rightHeart.setDrag(true);
            this.rightHeart.bringToFront();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends status -1 to the partner when the screen is destroyed.
        BleController.getInstance().sendChatMessageWithAttrs("ChatMultiplayerModeMindGames", this.partnerUid, "5", "status", "-1");
    }

    private void onStageThreshold() {
    }

    // Maps the distance between the hearts to animation progress and speed
    private void updateHeartProgress(float x, float y, View view) {
        // Stores the dragged heart's new position before the distance is measured, so
        // computeDistance uses the latest point.
        recordMovePoint(view, x, y);
        double distance = computeDistance();
        this.currentDistance = distance;
        double initial = this.initialDistance;
        // Closeness as a fraction of the start gap: with initial 600 px and distance 30 px, p is
        // 0.95; hearts further apart than at start give a negative p and fall to stage 0.
        float p = (float) (1.0d - (distance / initial));
        Logger.d("当前距离：" + this.currentDistance + "  progress: " + p);
        float current;
        if (p > 0.9f) {
            this.stage = 2;
            // Stage 2 maps p from 0.9 to 1 onto 0.8 to 1.0; for p = 0.95, v = (1 - 0.05/0.1) * 20
            // = 10 and current = 0.9.
            float v = (1.0f - ((1.0f - p) / (1.0f - 0.9f))) * 20.0f;
            current = (80.0f + v) / 100.0f;
        } else if (p > 0.6f) {
            if (this.stage == 0) {
                onStageThreshold();
            }
            this.stage = 1;
            // Stage 1 maps p from 0.6 to 0.9 onto 0 to 0.7; for p = 0.75, v2 = 70 * 0.15/0.3 = 35
            // and current = 0.35.
            float v2 = (70.0f * ((0.9f - p) / (0.9f - 0.6f))) + 0.0f;
            current = (70.0f - v2) / 100.0f;
        } else {
            this.stage = 0;
            current = 0.0f;
        }
        // Tenth of the start gap over the current gap: with initial 600 px, a distance of 120 px
        // gives 0.5 and 60 px gives 1.0, rising above 1 as the hearts get closer.
        float begin = (float) ((initial * (1.0f - 0.9f)) / this.currentDistance);
        this.beginProgress = Math.max(begin, 0.0f);
        this.currentProgress = current;
        this.beginProgress = begin;
        if (this.stage == 2) {
            onStageThreshold();
        }
        Logger.d("currentProgress : " + this.currentProgress + " beginProgress: " + begin);
        // The right heart's speed and blink state follow begin in both modes, whichever heart was
        // dragged.
        applyHeartSpeed(this.rightHeart, begin);
        // One speed derived from currentProgress through BleController.toPercent is shared by the
        // background, hand and title animations.
        float speed = BleController.toPercent(this.currentProgress);
        this.bgLottie.setSpeed(speed);
        this.handLottie.setSpeed(speed);
        this.animationStillTitleView.setSpeed(speed);
        this.animationStillTitleView.setMinProgress(this.beginProgress);
        // The title blinks once the hearts are within a tenth of their starting distance.
        if (begin >= 1.0f) {
            this.animationStillTitleView.showBlink();
        } else {
            this.animationStillTitleView.showStill();
        }
        if (BleController.getInstance().isConnected()) {
            // Sent as a whole percentage, for example 0.5 becomes 50; values above 1 give numbers
            // above 100. Skipped while not connected.
            BleController.getInstance().updateProgress((int) (this.beginProgress * 100.0f));
        }
    }

    /**
     * Shows the view blinking when speed is above 0.95 and still otherwise, then uses the same
     * value as its animation speed.
     */
    private void applyHeartSpeed(DragLottieAnimationView view, float speed) {
        if (speed <= 0.95d) {
            view.showStill();
        } else {
            view.showBlink();
        }
        view.setSpeed(speed);
    }

    // Stores the heart position and now and then samples it, in millimetres, for the partner
    private void recordMovePoint(View view, float eventX, float eventY) {
        if (view.getId() == R.id.leftHeart) {
            this.leftX = eventX;
            this.leftY = eventY;
            // Samples only after the heart has moved and only when the millisecond clock ends in 0
            // or 5, which thins the path; dividing by pixelsPerUnit stores millimetres so onEvent
            // can scale back with the receiver's density.
            if (this.leftHeart.isMoved() && System.currentTimeMillis() % 5 == 0) {
                this.movePoints.add(new MovePoint(this.leftX / this.pixelsPerUnit, this.leftY / this.pixelsPerUnit));
            }
        }
        if (view.getId() == R.id.rightHeart) {
            this.rightX = eventX;
            this.rightY = eventY;
            if (this.rightHeart.isMoved() && System.currentTimeMillis() % 5 == 0) {
                this.movePoints.add(new MovePoint(this.rightX / this.pixelsPerUnit, this.rightY / this.pixelsPerUnit));
            }
        }
    }

    /**
     * Straight-line pixel distance between the last stored left and right heart positions.
     */
    private double computeDistance() {
        return Math.sqrt(Math.pow(this.leftX - this.rightX, 2.0d) + Math.pow(this.leftY - this.rightY, 2.0d));
    }

    /**
     * Chat events are handled on the UI thread because they move views or finish the activity; key
     * 28705 is ignored and key 28704 carries a list of MovePoint in millimetres.
     */
    @Override
    public void onEvent(final MessageEvent event) {
        super.onEvent(event);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.eventType == AppConstants.CHAT_EVENT) {
                    int eventKey = event.eventKey;
                    if (eventKey == AppConstants.MIND_GAME_END) {
                        MindActivity.this.finish();
                    } else if (eventKey != 28705) {
                        if (eventKey == 28704) {
                            List<MovePoint> points = (List<MovePoint>) event.payload;
                            Logger.d("移动点数： " + points.size());
                            for (int i = 0; i < points.size(); i++) {
                                MovePoint point = points.get(i);
                                // Points with a negative coordinate are skipped; the rest are
                                // scaled by this screen's pixels per millimetre.
                                if (!(point.x < 0.0d) && !(point.y < 0.0d)) {
                                    int x = (int) (point.x * MindActivity.this.pixelsPerUnit);
                                    int y = (int) (point.y * MindActivity.this.pixelsPerUnit);
                                    Logger.d("移动至：x: " + x + " y: " + y);
                                    // Moves the heart the local user is not dragging, the opposite
                                    // of the one made draggable in initViews.
                                    if (MindActivity.this.gameMode == 2) {
                                        MindActivity.this.rightHeart.moveTo(x, y);
                                    } else {
                                        MindActivity.this.leftHeart.moveTo(x, y);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * onStart can run many times, so the conversation is set up only once and only when a partner
     * uid is known.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (this.chatLayout.getHelper() == null && this.partnerUid != null) {
            this.chatLayout.initConversation(this, this.partnerUid);
            this.chatLayout.setViewClickListener(new ChatLayout.ChatClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.ivCloseEdit) {
                        MindActivity.this.audioLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onNewMessage(String msg) {
                    // Fades the bubble in and shows the message, then after three seconds clears
                    // the text and fades it out again.
                    MindActivity.this.llChatMsgPop.animate().alpha(1.0f);
                    MindActivity.this.llChatMsgPop.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (MindActivity.this.llChatMsgPop != null) {
                                MindActivity.this.sbMessageText.setText("");
                            }
                            MindActivity.this.llChatMsgPop.animate().alpha(0.0f);
                        }
                    }, 3000L);
                    MindActivity.this.sbMessageText.setText(msg);
                }
            });
        }
    }

    /**
     * ivAvatar swaps the audio panel for the chat panel and ivBack closes the screen; both reach
     * here through MindActivity_ViewBinding's debounced click listeners.
     */
    @OnClick({R.id.ivBack, R.id.ivAvatar})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.ivAvatar) {
            showChatView();
        } else if (id == R.id.ivBack) {
            finish();
        }
    }

    /**
     * Same panel swap as the audio layout's click listener.
     */
    private void showChatView() {
        this.audioLayout.setVisibility(View.INVISIBLE);
        this.chatLayout.setVisibility(View.VISIBLE);
    }
}
