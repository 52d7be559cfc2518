/*
 * Shows one Lottie animation per play mode in a paged view, with two horizontal mode lists, and
 * passes the current mode and a 0–100 strength value on to hardware through BleController. init
 * fills animModels, randomModels and modeItems for a device type, builds the three adapters and
 * selects a starting page. selectPosition keeps the pager and both lists on the same index and
 * starts that page's animation. Its onAnimationStart feeds the page tag through playTag into
 * sendProgress. EventBus events from a partner move the pager to the page for the received code
 * and apply its value. startTimedSequence runs a three-step flash sequence, and
 * onDetachedFromWindow sends zero and releases the bus, the pending steps and the tagged requests.
 */
package com.syraro.android.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import lib.log.util.Logger;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.syraro.android.AppConstants;
import com.syraro.android.R;
import com.syraro.android.base.ErrorModel;
import com.syraro.android.base.MessageEvent;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.net.SignedCallback;
import com.syraro.android.models.BleCodeModel;
import com.syraro.android.models.ChengjiuGet;
import com.syraro.android.models.ModeModel;
import com.syraro.android.models.SignModel;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.ImageLoader;
import com.syraro.android.utils.BleController;
import com.syraro.android.views.center.CenterLayoutManager;
import com.syraro.android.views.center.SpacingItemDecoration;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimPlayerLayout2 extends FrameLayout {
    /**
     * Set only by init; onEvent ignores every event while this is null or the activity is
     * finishing, so events that arrive before init are dropped.
     */
    private SuperBaseActivity activity;
    /**
     * When null, sendProgress writes type and level straight to BleController, whatever
     * controlMode is; when set, controlMode chooses between chat messages and connected-only
     * writes.
     */
    private String userId;
    /**
     * Created inside init's posted runnable and null until it runs; updateSpeed checks for null,
     * but selectPosition and the listeners assume it exists.
     */
    AnimPlayerLayout2.ViewPagerAdapter pagerAdapter;
    AnimPlayerLayout2.AnimModeTextAdapter modeTextAdapter;
    AnimPlayerLayout2.AnimModeAdapter modeAdapter;
    /**
     * Mode icon list; its index matches the pager page index and the modeItems index.
     */
    RecyclerView rvMode;
    RecyclerView rvModeText;
    RelativeLayout layoutTop;
    RelativeLayout layoutBottom;
    LottieAnimationView flashView;
    public LottieAnimationView progressView;
    ViewPager2 viewPager;
    AnimView animView;
    /**
     * 0 hides the top layout and makes onEvent ignore partner events; 1 sends chat messages on
     * each progress change and enables item clicks; 2 writes to BLE only while connected, disables
     * item clicks and makes random pages play once.
     */
    int controlMode = 2;
    /**
     * Strength as a percentage; divided by 100 both for the progress animation fraction and for
     * the string sent in chat messages, so 45 becomes "0.45".
     */
    int progress = 0;
    /**
     * Always one of 6, 7, 8 or 9 as produced by typeOfTag, and passed to writeTypeAndLevel.
     */
    int animType = 9;
    /**
     * Tag of the page whose animation last started; sendProgress and the last timed step turn it
     * into the code they send.
     */
    String sliderStatus = "SliderStatusGeneral";
    public List<AnimPlayerLayout2.AnimModel> animModels = new ArrayList<>();
    /**
     * Candidate results for the random page. randomIndexOfCode returns positions in this list, so
     * the order of the adds in init must match that switch.
     */
    public List<AnimPlayerLayout2.AnimModel> randomModels = new ArrayList<>();
    List<AnimPlayerLayout2.AnimModeItem> modeItems = new ArrayList<>();
    /**
     * Page that holds the random result: 0 for the two device types that add random models, and -1
     * for the type that adds none, so comparisons with real page indexes never match.
     */
    int randomPosition = 0;
    /**
     * Last partner code received; its value becomes the new progress and its attachStatus picks
     * the random result.
     */
    BleCodeModel lastBleCode;
    /**
     * Progress captured when the timed sequence starts and restored by its last step.
     */
    int savedProgress = 0;
    /**
     * The timed sequence's steps at 2000 and 4000 ms, removed when the view is detached.
     */
    Runnable flashFull, flashRestore;
    String sessionTag = UUID.randomUUID().toString();
    private AnimPlayerListener animPlayerListener;

    public AnimPlayerLayout2(@NonNull Context context) {
        this(context, null);
    }

    public AnimPlayerLayout2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimPlayerLayout2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor delegates here, so the layout inflation, bus registration and
     * strength animation setup run once for any way the view is created.
     */
    public AnimPlayerLayout2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View view = inflate(context, R.layout.layout_anim_player2, this);
        this.rvMode = view.findViewById(R.id.recyclerView);
        this.rvModeText = view.findViewById(R.id.textRecyclerView);
        this.layoutTop = view.findViewById(R.id.rlTopShow);
        this.layoutBottom = view.findViewById(R.id.rlBottomShow);
        this.flashView = view.findViewById(R.id.lavFlashCenter);
        this.progressView = view.findViewById(R.id.lavProgress);
        this.viewPager = view.findViewById(R.id.viewPager);

        // EventBus.register throws if the same subscriber is already registered, so the check
        // avoids a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The strength animation is loaded from assets and parked at 0; setProgressValue later
        // moves it to progress / 100.
        progressView.setImageAssetsFolder("ctrl/guide/icon-strength-lottie/images");
        progressView.setAnimation("ctrl/guide/icon-strength-lottie/icon-strength-lottie.json");
        progressView.setProgress(0f);
    }

    /**
     * 播放氛围灯的方式
     */
    private void playTag(String tag) {
        // Called from each page's onAnimationStart, so starting a page re-sends the current
        // progress under that page's type; for example SliderStatusRandomCar sets animType to 8
        // and sends the same progress again.
        sliderStatus = tag;
        animType = typeOfTag(tag);
        sendProgress(animType, progress);
    }

    /**
     * 通过特性获取Tag
     */
    private String tagOfCode(int code) {
        // Turns a random attachStatus or a mode code into the tag used by typeOfTag. Any unknown
        // code, 100009 included, falls back to SliderStatusRandomGeneral, which typeOfTag maps to
        // 9.
        switch (code) {
            case 100008:
                return "SliderStatusRandomWine";
            case 100010:
                return "SliderStatusRandomCar";
            case 100011:
                return "SliderStatusRandomFinger";
            case 300000:
                return "GeneralPlayAnimationStatePeachGeneral";
            case 300001:
                return "GeneralPlayAnimationStatePeachCar";
            case 300002:
                return "GeneralPlayAnimationStatePeachCat";
            case 300003:
                return "GeneralPlayAnimationStatePeachFish";
            case 400000:
                return "GeneralPlayAnimationStateBunnyGeneral";
            case 400001:
                return "GeneralPlayAnimationStateBunnyNight";
            case 400002:
                return "GeneralPlayAnimationStateBunnyTongue";
            case 400003:
                return "GeneralPlayAnimationStateBunnyDance";
            case 1000012:
                return "GeneralPlayAnimationStateRandomCat";
            case 1000013:
                return "GeneralPlayAnimationStateRandomJelly";
            case 1000014:
                return "GeneralPlayAnimationStateRandomPeach";
            case 1000015:
                return "GeneralPlayAnimationStateRandomSunset";
            default:
                return "SliderStatusRandomGeneral";
        }
    }

    /**
     * 随机结果在 randomModels 中的索引
     */
    private int randomIndexOfCode(int attachStatus) {
        // Indexes match the order in which init fills randomModels: 100008 gives 1, the second
        // entry of the first list, and 1000013 gives 1, the second entry of the second list.
        // Unknown statuses give 0, the general or first result.
        switch (attachStatus) {
            case 100008:
            case 1000013:
                return 1;
            case 100010:
            case 1000015:
                return 3;
            case 100011:
            case 1000014:
                return 2;
            default:
                return 0;
        }
    }

    private void sendProgress(int type, int progress) {
        // Stored before anything is sent, so updateSpeed and later calls see the new value even
        // when nothing is transmitted (userId set and controlMode 0).
        this.progress = progress;
        //一旦进度发生变化，更新当前动画的速度
        updateSpeed();

        // A null userId skips the connection check and writes directly, while controlMode 2 writes
        // only when BleController reports a connection.
        if (userId != null) {
            if (controlMode == 1) {
                Logger.d("---------选中中------" + viewPager.getCurrentItem() + "-------" + sliderStatus);
                // Random tags are sent as type "100007" with the concrete result in an
                // AttachStatus object. Other tags send their own code from codeOfTag with an empty
                // object.
                if (sliderStatus.contains("Random")) {

                    // Starts at the general random code, so a random tag missing from the switch
                    // below is sent as 100009.
                    int code = 100009;

                    switch (sliderStatus) {
                        case "SliderStatusRandomGeneral":
                            code = 100009;
                            break;
                        case "SliderStatusRandomWine":
                            code = 100008;
                            break;
                        case "SliderStatusRandomFinger":
                            code = 100011;
                            break;
                        case "SliderStatusRandomCar":
                            code = 100010;
                            break;
                        case "GeneralPlayAnimationStateRandomCat":
                            code = 1000012;
                            break;
                        case "GeneralPlayAnimationStateRandomJelly":
                            code = 1000013;
                            break;
                        case "GeneralPlayAnimationStateRandomPeach":
                            code = 1000014;
                            break;
                        case "GeneralPlayAnimationStateRandomSunset":
                            code = 1000015;
                            break;
                    }
                    // The last argument is progress as a fraction string; progress 30 is sent as
                    // "0.3".
                    BleController.getInstance().sendChatMessage("ChatHardware", userId, "HardwareConnectExt", buildStatusJson(code), "100007", "ChatHardwareProgress", progress * 1.0f / 100f + "");
                } else {
                    //操作软件，控制硬件跟随
                    BleController.getInstance().sendChatMessage("ChatHardware", userId, "HardwareConnectExt", new JSONObject(), String.valueOf(codeOfTag(sliderStatus)), "ChatHardwareProgress", progress * 1.0f / 100f + "");
                }

            } else if (controlMode == 2) {
                //更新硬件进度
                //先判断硬件是否已经连接
                if (BleController.getInstance().isConnected()) {
                    BleController.getInstance().writeTypeAndLevel(type, progress);
                }
            }

        } else {

            BleController.getInstance().writeTypeAndLevel(type, progress);
        }

    }

    @NotNull
    private JSONObject buildStatusJson(int status) {
        JSONObject params = new JSONObject();
        try {
            params.put("AttachStatus", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }


    /**
     * Reverse of tagOfCode for what is sent to a partner: the four SliderStatusRandom tags
     * collapse to 100007, while GeneralPlayAnimationStateRandom tags keep their own codes.
     * SliderStatusGeneral and unknown tags give 0, and SliderStatusCar gives 3.
     */
    private int codeOfTag(String tag) {
        switch (tag) {
            case "SliderStatusWine":
                return 1;
            case "SliderStatusFinger":
                return 2;
            case "SliderStatusCar":
                return 3;
            case "SliderStatusRandomGeneral":
            case "SliderStatusRandomWine":
            case "SliderStatusRandomFinger":
            case "SliderStatusRandomCar":
                return 100007;
            case "GeneralPlayAnimationStatePeachGeneral":
                return 300000;
            case "GeneralPlayAnimationStatePeachCar":
                return 300001;
            case "GeneralPlayAnimationStatePeachCat":
                return 300002;
            case "GeneralPlayAnimationStatePeachFish":
                return 300003;
            case "GeneralPlayAnimationStateBunnyGeneral":
                return 400000;
            case "GeneralPlayAnimationStateBunnyNight":
                return 400001;
            case "GeneralPlayAnimationStateBunnyTongue":
                return 400002;
            case "GeneralPlayAnimationStateBunnyDance":
                return 400003;
            case "GeneralPlayAnimationStateRandomCat":
                return 1000012;
            case "GeneralPlayAnimationStateRandomJelly":
                return 1000013;
            case "GeneralPlayAnimationStateRandomPeach":
                return 1000014;
            case "GeneralPlayAnimationStateRandomSunset":
                return 1000015;
            case "SliderStatusGeneral":
            default:
                return 0;
        }
    }

    /**
     * Sorts every tag into one of four BLE types by the look it shares across device types; for
     * example GeneralPlayAnimationStatePeachFish and SliderStatusRandomFinger both give 7.
     */
    private int typeOfTag(String tag) {
        switch (tag) {
            case "SliderStatusWine":
            case "SliderStatusRandomWine":
            case "GeneralPlayAnimationStatePeachCat":
            case "GeneralPlayAnimationStateRandomCat":
            case "GeneralPlayAnimationStateBunnyNight":
                return 6;
            case "SliderStatusFinger":
            case "SliderStatusRandomFinger":
            case "GeneralPlayAnimationStatePeachFish":
            case "GeneralPlayAnimationStateRandomJelly":
            case "GeneralPlayAnimationStateBunnyTongue":
                return 7;
            case "SliderStatusCar":
            case "SliderStatusRandomCar":
            case "GeneralPlayAnimationStatePeachCar":
            case "GeneralPlayAnimationStateRandomSunset":
            case "GeneralPlayAnimationStateBunnyDance":
                return 8;
            case "SliderStatusRandomGeneral":
            case "SliderStatusGeneral":
            case "GeneralPlayAnimationStatePeachGeneral":
            case "GeneralPlayAnimationStateRandomPeach":
            case "GeneralPlayAnimationStateBunnyGeneral":
            default:
                return 9;
        }
    }

    /**
     * Used whenever controlMode is not 0. It shows the top bar and moves the strength view and
     * pager to fixed offsets, given in mm and converted with AutoSizeUtils against activity, which
     * init sets before posting the runnable that calls this.
     */
    private void hideBottomLayout() {
        layoutTop.setVisibility(VISIBLE);
        layoutBottom.setVisibility(GONE);
        FrameLayout.LayoutParams progressParams = (FrameLayout.LayoutParams) progressView.getLayoutParams();
        progressParams.topMargin = AutoSizeUtils.mm2px(activity, 90.5f);
        progressParams.leftMargin = AutoSizeUtils.mm2px(activity, 265.5f);
        progressView.setLayoutParams(progressParams);
        FrameLayout.LayoutParams pagerParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        pagerParams.topMargin = AutoSizeUtils.mm2px(getContext(), 45.0f);
        viewPager.setLayoutParams(pagerParams);
    }

    private void hideTopLayout() {
        layoutTop.setVisibility(GONE);
        layoutBottom.setVisibility(VISIBLE);
    }


    /**
     * Speed is (0.15 + progress / 600) × 7: progress 0 gives 1.05, progress 50 about 1.63 and
     * progress 100 about 2.22.
     */
    private float getSpeed() {

        float speed = 0.15f + progress * 1f / 100f / 6f;
        speed *= 7;
        return speed;
    }

    /**
     * Only the page now shown is updated. Other pages take the speed when they are bound in
     * ViewPagerAdapter.convert, and getViewByPosition gives null for a page that is not bound.
     */
    public void updateSpeed() {
        if (pagerAdapter == null) {
            return;
        }
        LottieAnimationView lottieView =
                (LottieAnimationView) pagerAdapter.getViewByPosition(viewPager.getCurrentItem(), R.id.lottieAnimationView);
        if (lottieView != null) {
            float speed = getSpeed();
            Logger.d("更新速率： " + speed);
            lottieView.setSpeed(speed);
        }
    }

    public void setProgressValue(int progress) {
        // Moves the strength animation first, then sends the value under the type of the page that
        // last started.
        progressView.setProgress(progress * 1f / 100f);
        sendProgress(animType, progress);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        //退出时把进度归零
        sendProgress(animType, 0);
        EventBus.getDefault().unregister(this);
        // The timed sequence's later steps and the tagged requests end with the view.
        removeCallbacks(flashFull);
        removeCallbacks(flashRestore);
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * 查询成就，有解锁时显示成就弹窗
     */
    private void showAchievement(String mode) {
        // The mode number goes to the server as the "type" parameter. The request is tagged with
        // this view, so the cancelTag in onDetachedFromWindow stops it.
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/chengjiu1"), false, false, new String[]{"type", mode});
        Logger.d(signModel.toString());
        OkGo.<ChengjiuGet>post(signModel.url)
                .tag(this)
                .upJson(signModel.params)
                .execute(new SignedCallback<ChengjiuGet>(signModel) {
                    @Override
                    public void onDataParsed(ChengjiuGet chengjiuGet) {
                        // A dialog appears only when the response code is 0 and data is present;
                        // onFailure ignores errors.
                        if (chengjiuGet.code == 0) {
                            if (chengjiuGet.data != null) {
                                CommonUtils.showChengjiuDialog(activity, chengjiuGet.data);
                            }
                        }
                    }

                    @Override
                    public void onFailure(ErrorModel badModel) {
                    }
                });
    }


    /**
     * Order matters: the page still marked selected in modeAdapter is paused before the adapters
     * are moved to the new position.
     */
    private void selectPosition(int position) {
        Map<String, Object> map = new HashMap();
        map.put("page", "控制页面");
        // Mode numbers are 1-based, so page 2 asks showAchievement about mode "3".
        int btnMode = position + 1;
        map.put("mode", btnMode);

        Object object = pagerAdapter.getViewByPosition(modeAdapter.getSelected(), R.id.lottieAnimationView);
        if (object != null) {
            LottieAnimationView lottieView =
                    (LottieAnimationView) object;
            lottieView.pauseAnimation();
        }
        // Starting the new page's animation fires its onAnimationStart, which calls playTag and so
        // sends the progress for the new mode.
        object = pagerAdapter.getViewByPosition(position, R.id.lottieAnimationView);
        if (object != null) {
            LottieAnimationView lottieView =
                    (LottieAnimationView) object;
            // In controlMode 2 the random page plays once and loses its animator listeners, so
            // starting it does not call playTag; onEvent sets animType for that page instead.
            if (position == randomPosition && controlMode == 2) {
                lottieView.removeAllAnimatorListeners();
                lottieView.setRepeatCount(0);
            }
            // A page that is already playing is not restarted, so reselecting the current page
            // does not re-send its progress through playTag.
            if (lottieView.isAnimating())
                Logger.d("正在播放动画" + lottieView.getTag());
            else
                lottieView.playAnimation();
        }
        // Both lists and the pager get the same position, which keeps the highlighted item, the
        // centred item and the shown page in step.
        modeTextAdapter.setSelected(position);
        rvModeText.smoothScrollToPosition(position);
        modeAdapter.setSelected(position);
        rvMode.smoothScrollToPosition(position);
        viewPager.setCurrentItem(position, true);
        //成就判断
        showAchievement(String.valueOf(btnMode));
    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // Only partner hardware chat events count, and controlMode 0 ignores them.
                if (messageEvent.eventType == AppConstants.CHAT_EVENT && messageEvent.eventKey == AppConstants.PARTNER_HARDWARE) {
                    if (controlMode == 0) {
                        return;
                    }
                    lastBleCode = (BleCodeModel) messageEvent.payload;
                    Logger.e(lastBleCode.toString());
                    int targetPosition = viewPager.getCurrentItem();
                    // Type 100007 carries a random or flash status in attachStatus. 200008 only
                    // notifies the listener, 200007 keeps the current page, and any other status
                    // targets the random page and hides the flash views.
                    if (lastBleCode.type == 100007) {
                        if (lastBleCode.attachStatus == 200008) {
                            animPlayerListener.onStatusChanged(200008);
                        } else if (lastBleCode.attachStatus != 200007) {
                            targetPosition = randomPosition;
                            hideView();

                        }
                    } else {
                        //普通效果
                        hideView();

                        // Any other type is a plain mode code looked up among the page indexes.
                        targetPosition = indexOfType(lastBleCode.type);
                    }
                    Logger.d("==========选中的位置是 ：" + targetPosition);
                    if (targetPosition != viewPager.getCurrentItem()) {
                        // For the random page, animType comes from the received status, because
                        // that page's listeners are removed and playTag will not run. Status
                        // 100010 gives SliderStatusRandomCar, then animType 8 and randomModels
                        // entry 3.
                        if (targetPosition == randomPosition) {
                            animType = typeOfTag(tagOfCode(lastBleCode.attachStatus));
                            //先设置新值，再目标item
                            View pageView = pagerAdapter.getViewByPosition(targetPosition, R.id.lottieAnimationView);
                            if (pageView != null) {
                                LottieAnimationView lottieView =
                                        (LottieAnimationView) pageView;
                                Logger.d("防止重复监听");
                                lottieView.removeAllAnimatorListeners();
                                lottieView.setRepeatCount(0);
                            }
                            //重新设置新的RandomView
                            try {
                                // Exceptions from the lookup or setData are only logged, and the
                                // page is still selected below.
                                pagerAdapter.setData(randomPosition, randomModels.get(randomIndexOfCode(lastBleCode.attachStatus)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        selectPosition(targetPosition);

                    } else {
                        // Already on the target page: refresh the random result in place without
                        // reselecting. The flash statuses 200007 and 200008 leave it as it is.
                        if (targetPosition == randomPosition && lastBleCode.attachStatus != 200007 && lastBleCode.attachStatus != 200008) {
                            animType = typeOfTag(tagOfCode(lastBleCode.attachStatus));
                            //先设置新值，再目标item
                            View pageView = pagerAdapter.getViewByPosition(targetPosition, R.id.lottieAnimationView);
                            if (pageView != null) {
                                LottieAnimationView lottieView =
                                        (LottieAnimationView) pageView;
                                Logger.d("防止重复监听");
                                lottieView.setRepeatCount(0);
                            }
                            //重新设置新的RandomView
                            pagerAdapter.setData(randomPosition, randomModels.get(randomIndexOfCode(lastBleCode.attachStatus)));
                        }
                    }

                    // Requires setAnimPlayerListener to have been called. setProgressValue then
                    // sends lastBleCode.value under the animType chosen above.
                    animPlayerListener.reset();
                    animPlayerListener.setProgress(lastBleCode.value);
                    setProgressValue(lastBleCode.value);
                }
            }
        });
    }

    /**
     * The search starts at 1, so page 0 is matched only by the fallback: with random models added,
     * page 0 is the random page. For the type without them, code 400001 falls through to 0, which
     * is that page. Code 3 in the first list gives page 4.
     */
    private int indexOfType(int type) {
        for (int i = 1; i < animModels.size(); i++) {
            if (type == animModels.get(i).index) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Stores the arguments right away, but builds the models and adapters in a posted runnable.
     * selectPosition and the convert callbacks therefore only work after that runnable has run.
     */
    public void init(AnimView animView, SuperBaseActivity activity, String userId, int controlMode, String deviceType) {
        this.animView = animView;
        this.activity = activity;
        this.userId = userId;
        this.controlMode = controlMode;
        post(new Runnable() {
            @Override
            public void run() {
                if (controlMode == 0) {
                    hideTopLayout();
                } else {
                    hideBottomLayout();
                }

                // Swiping is turned off, so pages change only through selectPosition.
                viewPager.setUserInputEnabled(false);
                viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);

                //模式类型不一样的时候。初始化模式数据
                if (deviceType.equals("Pink_Punch")) {
                    //添加随机动画
                    randomModels.add(new AnimModel(100009, "SliderStatusRandomGeneral", "anims/random/images", "anims/random/random_machine_result_02_lottie.json"));
                    randomModels.add(new AnimModel(100008, "SliderStatusRandomWine", "anims/random/images", "anims/random/random_machine_result_01_lottie.json"));
                    randomModels.add(new AnimModel(100011, "SliderStatusRandomFinger", "anims/random/images", "anims/random/random_machine_result_04_lottie.json"));
                    randomModels.add(new AnimModel(100010, "SliderStatusRandomCar", "anims/random/images", "anims/random/random_machine_result_03_lottie.json"));
                    // nextInt(0, 3) returns 0, 1 or 2, so the first random page is one of the
                    // first three entries; later results come from onAnimationRepeat or onEvent.
                    animModels.add(randomModels.get(ThreadLocalRandom.current().nextInt(0, 3)));
                    // Page order is random, 1, 0, 2, 3, so page 2 is index 0 and is selected by
                    // default below.
                    animModels.add(new AnimModel(1, "SliderStatusWine", "anims/cocktail/images", "anims/cocktail/cocktail_lottie.json"));
                    animModels.add(new AnimModel(0, "SliderStatusGeneral", "anims/mushroom/images", "anims/mushroom/mushroom_lottie.json"));
                    animModels.add(new AnimModel(2, "SliderStatusFinger", "anims/finger/images", "anims/finger/finger_lottie.json"));
                    animModels.add(new AnimModel(3, "SliderStatusCar", "anims/racing/images", "anims/racing/racing_lottie.json"));

                } else if (deviceType.equals("SyraRo_Peachu")) {

                    randomModels.add(new AnimModel(1000012, "GeneralPlayAnimationStateRandomCat", "anims/taozi/peach_random_result/images", "anims/taozi/peach_random_result/random_machine_lottie_result_cat.json"));
                    randomModels.add(new AnimModel(1000013, "GeneralPlayAnimationStateRandomJelly", "anims/taozi/peach_random_result/images", "anims/taozi/peach_random_result/random_machine_lottie_result_jelly.json"));
                    randomModels.add(new AnimModel(1000014, "GeneralPlayAnimationStateRandomPeach", "anims/taozi/peach_random_result/images", "anims/taozi/peach_random_result/random_machine_lottie_result_peach.json"));
                    randomModels.add(new AnimModel(1000015, "GeneralPlayAnimationStateRandomSunset", "anims/taozi/peach_random_result/images", "anims/taozi/peach_random_result/random_machine_lottie_result_sunset.json"));
                    animModels.add(randomModels.get(ThreadLocalRandom.current().nextInt(0, 3)));
                    animModels.add(new AnimModel(300002, "GeneralPlayAnimationStatePeachCat", "anims/taozi/cat-lottie/images", "anims/taozi/cat-lottie/peach_cat_lottie.json"));

                    animModels.add(new AnimModel(300000, "GeneralPlayAnimationStatePeachGeneral", "anims/taozi/peach_lottie/images", "anims/taozi/peach_lottie/peach_machine_lottie.json"));
                    animModels.add(new AnimModel(300003, "GeneralPlayAnimationStatePeachFish", "anims/taozi/jelly-fish-lottie/images", "anims/taozi/jelly-fish-lottie/peach_jelly_fish_lottie.json"));
                    animModels.add(new AnimModel(300001, "GeneralPlayAnimationStatePeachCar", "anims/taozi/car-lottie/images", "anims/taozi/car-lottie/peach_car_lottie.json"));

                } else if (deviceType.equals("SyraRo_DreamBunny")) {
                    // No random models are added for this device type, and -1 keeps the
                    // random-page branches from matching any page.
                    randomPosition = -1;
                    animModels.add(new AnimModel(400001, "GeneralPlayAnimationStateBunnyNight", "anims/taozi/cat-lottie/images", "anims/taozi/cat-lottie/peach_cat_lottie.json"));
                    animModels.add(new AnimModel(400000, "GeneralPlayAnimationStateBunnyGeneral", "anims/bunny/syraro_rabbit_lottie/images", "anims/bunny/syraro_rabbit_lottie/syraro_rabbit_lottie.json"));
                    animModels.add(new AnimModel(400002, "GeneralPlayAnimationStateBunnyTongue", "anims/taozi/jelly-fish-lottie/images", "anims/taozi/jelly-fish-lottie/peach_jelly_fish_lottie.json"));
                    animModels.add(new AnimModel(400003, "GeneralPlayAnimationStateBunnyDance", "anims/taozi/car-lottie/images", "anims/taozi/car-lottie/peach_car_lottie.json"));

                }
                pagerAdapter = new AnimPlayerLayout2.ViewPagerAdapter(R.layout.item_ctrl_anim, animModels);
                viewPager.setAdapter(pagerAdapter);
                // A wide offscreen limit keeps pages away from the current one bound, so
                // getViewByPosition can reach them to pause, play or reset.
                viewPager.setOffscreenPageLimit(5);
                if (deviceType.equals("Pink_Punch")) {
                    // modeItems must follow animModels page for page, because list positions and
                    // pager positions are used interchangeably.
                    modeItems.add(new AnimModeItem(R.mipmap.a_tongyong_suiji, R.string.tongyong_suiji));
                    modeItems.add(new AnimModeItem(R.mipmap.a_tongyong_jiubei, R.string.tongyong_jiubei));
                    modeItems.add(new AnimModeItem(R.mipmap.a_tongyong_mogu, R.string.tongyong_mogu));
                    modeItems.add(new AnimModeItem(R.mipmap.a_tongyong_shouzhi, R.string.tongyong_shouzhi));
                    modeItems.add(new AnimModeItem(R.mipmap.a_tongyong_saiche, R.string.tongyong_saiche));

                } else if (deviceType.equals("SyraRo_Peachu")) {
                    modeItems.add(new AnimModeItem(R.mipmap.taozi_tongyong_suiji_, R.string.tongyong_suiji));
                    modeItems.add(new AnimModeItem(R.mipmap.taozi_play_cat, R.string.taozi_cat));
                    modeItems.add(new AnimModeItem(R.mipmap.taozi_play_taozi, R.string.taozi_peachu));
                    modeItems.add(new AnimModeItem(R.mipmap.taozi_play_yu, R.string.taozi_fish));
                    modeItems.add(new AnimModeItem(R.mipmap.taozi_play_car, R.string.taozi_mood_trip));
                } else if (deviceType.equals("SyraRo_DreamBunny")) {
                    modeItems.add(new AnimModeItem(R.mipmap.taozi_play_cat, R.string.tuzi_miqin));
                    modeItems.add(new AnimModeItem(R.mipmap.play_tuzi, R.string.tuzi_tuzi));
                    modeItems.add(new AnimModeItem(R.mipmap.taozi_play_yu, R.string.tuzi_qintao));
                    modeItems.add(new AnimModeItem(R.mipmap.taozi_play_car, R.string.tuzi_rewu));

                }
                rvMode.addItemDecoration(new SpacingItemDecoration());
                rvMode.setLayoutManager(new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false));
                // The language setting picks a layout variant for each mode list; the items are
                // the same.
                if (CommonUtils.getMyLanguage().equals("ja-JP")) {
                    //根据不同的语言选择不同的展示内容
                    modeAdapter = new AnimPlayerLayout2.AnimModeAdapter(R.layout.item_anim_mode2_jp, modeItems);
                } else if (CommonUtils.getMyLanguage().equals("ru-RU")) {
                    //根据不同的语言选择不同的展示内容
                    modeAdapter = new AnimPlayerLayout2.AnimModeAdapter(R.layout.item_anim_mode2_ru, modeItems);
                } else {
                    modeAdapter = new AnimPlayerLayout2.AnimModeAdapter(R.layout.item_anim_mode2, modeItems);
                }

                rvMode.setAdapter(modeAdapter);
                rvModeText.addItemDecoration(new SpacingItemDecoration());
                rvModeText.setLayoutManager(new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false));
                if (CommonUtils.getMyLanguage().equals("ja-JP")) {
                    //根据不同的语言选择不同的展示内容
                    modeTextAdapter = new AnimPlayerLayout2.AnimModeTextAdapter(R.layout.item_anim_mode2_text_jp, modeItems);
                } else if (CommonUtils.getMyLanguage().equals("ru-RU")) {
                    //根据不同的语言选择不同的展示内容
                    modeTextAdapter = new AnimPlayerLayout2.AnimModeTextAdapter(R.layout.item_anim_mode2_text_ru, modeItems);
                } else {
                    modeTextAdapter = new AnimPlayerLayout2.AnimModeTextAdapter(R.layout.item_anim_mode2_text, modeItems);
                }
                rvModeText.setAdapter(modeTextAdapter);

                // In controlMode 2 no click listener is set, so the mode changes only through
                // partner events, playNext and playPrevious.
                if (controlMode == 2) {
                    Logger.d("设置被操作者不能自己触发");

                } else {
                    modeAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                            selectPosition(position);
                        }
                    });

                }
                // For the first device type, getMode may insert server modes at position 2 and
                // select again; selectPosition(2) shows the default page in the meantime.
                if (deviceType.equals("Pink_Punch")) {
                    getMode();
                    selectPosition(2);
                } else if (deviceType.equals("SyraRo_Peachu")) {
                    selectPosition(2);

                } else if (deviceType.equals("SyraRo_DreamBunny")) {
                    selectPosition(1);

                }
            }
        });

    }

    /**
     * 播放定时器
     */
    public void startTimedSequence() {
        // Immediately: progress 0 and status 200008. At 2000 ms: progress 100 and status 200007.
        // At 4000 ms: the saved progress and the normal mode code, then the flash views are
        // hidden. Chat messages are sent whatever userId is.
        savedProgress = progress;

        post(new Runnable() {
            @Override
            public void run() {
                showView();
                progress = 0;
                progressView.setProgress(0 * 1f / 100f);
                //一旦进度发生变化，更新当前动画的速度
                updateSpeed();
                BleController.getInstance().sendChatMessage("ChatHardware", userId, "HardwareConnectExt", buildStatusJson(200008), "100007", "ChatHardwareProgress", progress * 1.0f / 100f + "");
            }
        });
        // The runnable is kept in a field so onDetachedFromWindow can remove it if the view goes
        // away before it runs.
        postDelayed(flashFull = new Runnable() {
            @Override
            public void run() {
                progress = 100;
                progressView.setProgress(100 * 1f / 100f);
                //一旦进度发生变化，更新当前动画的速度
                updateSpeed();
                BleController.getInstance().sendChatMessage("ChatHardware", userId, "HardwareConnectExt", buildStatusJson(200007), "100007", "ChatHardwareProgress", progress * 1.0f / 100f + "");
            }
        }, 2000);
        postDelayed(flashRestore = new Runnable() {
            @Override
            public void run() {
                progress = savedProgress;
                progressView.setProgress(progress * 1f / 100f);
                // setProgressValue also sends through sendProgress, so the restored value goes out
                // both that way and in the message below.
                setProgressValue(savedProgress);
                //一旦进度发生变化，更新当前动画的速度
                updateSpeed();
                // The restored step sends the plain code from codeOfTag, so a SliderStatusRandom
                // tag goes out as 100007 with an empty HardwareConnectExt value.
                BleController.getInstance().sendChatMessageWithAttrs("ChatHardware", userId, new String[]{String.valueOf(codeOfTag(sliderStatus)), "ChatHardwareProgress", progress * 1.0f / 100f + "", "HardwareConnectExt", ""});
                hideView();
            }
        }, 4000);
    }

    public void setAnimPlayerListener(AnimPlayerListener animPlayerListener) {
        this.animPlayerListener = animPlayerListener;
    }

    public void showView() {
        animView.setVisibility(VISIBLE);
        flashView.setVisibility(VISIBLE);
    }

    /**
     * Requires animView from init and a listener set through setAnimPlayerListener; the listener
     * is always told 200007.
     */
    public void hideView() {
        animView.setVisibility(GONE);
        flashView.setVisibility(GONE);
        animPlayerListener.onStatusChanged(200007);
    }

    public void playNext() {
        // Does nothing on the last page; playPrevious stops the same way on page 0.
        if (viewPager.getCurrentItem() == pagerAdapter.getItemCount() - 1) {
            return;
        }
        selectPosition(viewPager.getCurrentItem() + 1);

    }

    public void playPrevious() {
        if (viewPager.getCurrentItem() == 0) {
            return;
        }
        selectPosition(viewPager.getCurrentItem() - 1);
    }

    /**
     * Server modes are inserted at position 2 of both animModels and modeItems, so the random page
     * keeps index 0 and later pages move right. The pager adapter is rebuilt because the list it
     * was given has changed.
     */
    private void getMode() {

        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/mode/getMode"), false, false, new String[0]);
        OkGo.<ModeModel>post(signModel.url)
                .tag(this)
                .upJson(signModel.params)
                .execute(new SignedCallback<ModeModel>(signModel) {
                    @Override
                    public void onDataParsed(ModeModel modeModel) {
                        if (modeModel.code == 0) {
                            // With one entry, that mode becomes page 2 and is selected.
                            if (modeModel.data.size() == 1) {
                                ModeModel.DataBean dataBean = modeModel.data.get(0);
                                animModels.add(2, new AnimModel(1000, 2, dataBean.name, "https://assets.example/bird1.json"));
                                pagerAdapter = new AnimPlayerLayout2.ViewPagerAdapter(R.layout.item_ctrl_anim, animModels);
                                viewPager.setAdapter(pagerAdapter);
                                viewPager.setOffscreenPageLimit(7);
                                modeItems.add(2, new AnimModeItem(dataBean.zdBiaoqian, dataBean.name, dataBean.ztName, dataBean.enName, dataBean.jpName));
                                modeAdapter.notifyDataSetChanged();
                                modeTextAdapter.notifyDataSetChanged();
                                selectPosition(2);
                            } else if (modeModel.data.size() == 2) {
                                ModeModel.DataBean dataBeanS = modeModel.data.get(0);
                                ModeModel.DataBean dataBeanN = modeModel.data.get(1);

                                // Both inserts use index 2, so the second entry ends at 2 and the
                                // first at 3; selectPosition(3) then picks the first entry.
                                animModels.add(2, new AnimModel(1000, 2, dataBeanS.name, "https://assets.example/bird1.json"));
                                animModels.add(2, new AnimModel(1001, 2, dataBeanN.name, "https://assets.example/bird1.json"));

                                pagerAdapter = new AnimPlayerLayout2.ViewPagerAdapter(R.layout.item_ctrl_anim, animModels);
                                viewPager.setAdapter(pagerAdapter);
                                viewPager.setOffscreenPageLimit(7);
                                pagerAdapter.notifyDataSetChanged();

                                modeItems.add(2, new AnimModeItem(dataBeanS.zdBiaoqian, dataBeanS.name, dataBeanS.ztName, dataBeanS.enName, dataBeanS.jpName));
                                modeItems.add(2, new AnimModeItem(dataBeanN.zdBiaoqian, dataBeanN.name, dataBeanN.ztName, dataBeanN.enName, dataBeanN.jpName));
                                modeAdapter.notifyDataSetChanged();
                                modeTextAdapter.notifyDataSetChanged();
                                selectPosition(3);
                            } else {
                                selectPosition(2);
                            }
                        }
                    }

                    @Override
                    public void onFailure(ErrorModel badModel) {
                        selectPosition(2);
                    }
                });

    }


    /**
     * The four-argument asset constructor leaves type at 0 and loads from assets. The type
     * constructor leaves folder null and is used with type 2, which convert loads from a URL.
     */
    public class AnimModel {
        public int index;
        public String name;
        public String folder;
        public String animJson;
        public int type;

        public AnimModel(int index, String name, String folder, String animJson) {
            this.index = index;
            this.name = name;
            this.folder = folder;
            this.animJson = animJson;
        }

        public AnimModel(int index, int type, String name, String animJson) {
            this.index = index;
            this.animJson = animJson;
            this.name = name;
            this.type = type;
        }

        @Override
        public String toString() {
            return "AnimModel{" + "index=" + index + ", name='" + name + '\'' + ", folder='" + folder + '\'' + ", animJson='" + animJson + '\'' + ", type=" + type + '}';
        }

    }

    /**
     * textId 0 marks an item built from server data with an icon URL and names; otherwise resId
     * and textId hold resource ids.
     */
    public class AnimModeItem {
        public int resId;
        public int textId;
        public String iconUrl;
        public String zhName;
        public String twName;
        public String enName;
        public String jpName;

        public AnimModeItem(int resId, int textId) {
            this.resId = resId;
            this.textId = textId;
        }

        public AnimModeItem(String iconUrl, String zhName, String twName, String enName, String jpName) {
            this.iconUrl = iconUrl;
            this.zhName = zhName;
            this.twName = twName;
            this.enName = enName;
            this.jpName = jpName;
        }
    }

    public class ViewPagerAdapter extends BaseQuickAdapter<AnimPlayerLayout2.AnimModel, BaseViewHolder> {

        public ViewPagerAdapter(int layoutResId, @Nullable List<AnimPlayerLayout2.AnimModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, AnimPlayerLayout2.AnimModel item) {
            LottieAnimationView lottieView =
                    helper.getView(R.id.lottieAnimationView);

            // Type 2 models come from getMode and load their composition from a URL; all others
            // use asset files.
            if (item.type == 2) {
                lottieView.setAnimationFromUrl(item.animJson);
            } else {
                lottieView.setImageAssetsFolder(item.folder);
                lottieView.setAnimation(item.animJson);
            }
            // In controlMode 2 random pages play once, so they change only when a partner event
            // asks.
            if (controlMode == 2) {
                if (item.name.contains("Random")) {
                    lottieView.setRepeatCount(0);
                }
            }
            lottieView.setSpeed(getSpeed());
            // The tag holds the model name, and the listeners use it to find random pages and to
            // pass the tag to playTag.
            lottieView.setTag(item.name);
            // Listeners from an earlier binding are cleared before new ones are added, so a
            // rebound page does not run its callbacks twice.
            lottieView.removeAllAnimatorListeners();
            lottieView.removeAllUpdateListeners();
            lottieView.removeAllLottieOnCompositionLoadedListener();

            // 设置就绪完成的监听
            lottieView.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(LottieComposition composition) {
                    Logger.d("资源加载完成:" + composition.getDuration());
                    if (lottieView.getTag().toString().contains("Random")) {
                        Logger.d("资源加载完成设置max:" + composition.getDuration());
                        // Random compositions stop at 93 % of their length instead of playing to
                        // the end.
                        lottieView.setMaxProgress(0.93f);
                    }
                }
            });
            lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Logger.d("播放结束" + lottieView.getDuration());
                    Logger.d("播放结束" + lottieView.getTag());

                }

                @Override
                public void onAnimationPause(Animator animation) {
                    super.onAnimationPause(animation);
                    Logger.d("暂停播放" + lottieView.getTag());

                }

                // Outside remote control, each loop of a random page picks a new result from all
                // randomModels. The old view's listeners are removed first, and setData rebinds
                // the page, which adds fresh listeners.
                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    String oldtag = (String) lottieView.getTag();
                    if (userId != null && controlMode == 2) {
                        Logger.d("被操控模式 ，根据指令变化");

                    } else {
                        if (oldtag.contains("Random")) {
                            LottieAnimationView lastRandomView = (LottieAnimationView) pagerAdapter.getViewByPosition(randomPosition, R.id.lottieAnimationView);
                            if (lastRandomView != null) {
                                lastRandomView.removeAllAnimatorListeners();

                            }
                            //随机换一个结果动画
                            int index = ThreadLocalRandom.current().nextInt(0, randomModels.size());
                            Logger.d("上一个tag：" + oldtag + " 下一个索引：" + index);
                            pagerAdapter.setData(randomPosition, randomModels.get(index));
                        } else {
                            Logger.d("上一个tag：" + oldtag + " max: " + lottieView.getMaxFrame());
                        }
                    }
                }

                // Each page start reports its tag to playTag, which sets sliderStatus and animType
                // and re-sends the progress.
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    String tag = (String) lottieView.getTag();
                    Logger.d("播放动画" + tag);
                    playTag(tag);
                }
            });
            // Only the page marked selected in modeAdapter plays after binding; the rest stay
            // paused.
            if (helper.getAdapterPosition() == modeAdapter.getSelected()) {
                lottieView.playAnimation();
                Logger.d("playAnimation: " + lottieView.getTag());
            } else {
                lottieView.pauseAnimation();
                Logger.d("pauseAnimation: " + lottieView.getTag());
            }

        }
    }

    public class AnimModeAdapter extends BaseQuickAdapter<AnimPlayerLayout2.AnimModeItem, BaseViewHolder> {
        /**
         * Index of the highlighted mode. selectPosition updates it after pausing the page at the
         * old index, and convert in ViewPagerAdapter reads it.
         */
        public int selected = 0;

        public AnimModeAdapter(int layoutResId, @Nullable List<AnimPlayerLayout2.AnimModeItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, AnimPlayerLayout2.AnimModeItem item) {
            ImageView iconView = helper.getView(R.id.ivImageMode);
            TextView textView = helper.getView(R.id.tvModeName);
            //当前数据为服务器获取
            if (item.textId == 0) {
                ImageLoader.getInstance().loadUrl(getContext(), iconView, item.iconUrl);
                textView.setText(item.zhName);
            } else {
                iconView.setImageResource(item.resId);
                textView.setText(item.textId);
            }
        }

        public int getSelected() {
            return selected;
        }

        /**
         * Both the old and the new row are notified so they are bound again; the same index is
         * simply notified twice.
         */
        public void setSelected(int selected) {
            Logger.e("之前：" + this.selected + " 现在选中：" + selected);
            int oldSelected = this.selected;
            this.selected = selected;
            notifyItemChanged(oldSelected);
            notifyItemChanged(this.selected);
        }
    }


    public class AnimModeTextAdapter extends BaseQuickAdapter<AnimPlayerLayout2.AnimModeItem, BaseViewHolder> {
        public int selected = 0;

        public AnimModeTextAdapter(int layoutResId, @Nullable List<AnimPlayerLayout2.AnimModeItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, AnimPlayerLayout2.AnimModeItem item) {
            TextView textView = helper.getView(R.id.tvModeName);
            //当前数据为服务器获取
            if (!TextUtils.isEmpty(item.zhName)) {
                textView.setText(item.zhName);
            } else {
                textView.setText(item.textId);
            }
        }

        public int getSelected() {
            return selected;
        }

        public void setSelected(int selected) {
            Logger.e("AnimModeTextAdapter" + "之前：" + this.selected + " 现在选中：" + selected+" ---"+modeTextAdapter.getItemCount());
            int oldSelected = this.selected;
            this.selected = selected;
            notifyItemChanged(oldSelected);
            notifyItemChanged(this.selected);
        }
    }

    /**
     * onStatusChanged receives 200008 from onEvent and 200007 from hideView, while reset and
     * setProgress follow each partner event that is handled.
     */
    public interface AnimPlayerListener {

        void onStatusChanged(int type);

        void reset();

        void setProgress(int progress);
    }

}
