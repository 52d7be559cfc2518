/*
 * Shows an animated shop screen whose go-shop button opens a store app or a web page. initViews
 * starts endless animations: two side balls bob vertically, three top balls pulse in scale with
 * starts staggered by 200 ms, and two images slide and fade. onViewClicked either finishes the
 * activity or calls openShop(1). openShop prefers an installed app's deep link and falls back to
 * the configured web URL. The companion binding class must assign the view fields before initViews
 * runs, because every animation needs them.
 */
package com.syraro.android.ui.shop;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.syraro.android.App;
import com.syraro.android.R;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.utils.CommonUtils;

import lib.log.util.Logger;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class ShopActivity extends SuperBaseActivity {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ivLeftBall)
    ImageView ivLeftBall;
    @BindView(R.id.ivRightBall)
    ImageView ivRightBall;
    @BindView(R.id.ivTopBall1)
    ImageView ivTopBall1;
    @BindView(R.id.ivTopBall2)
    ImageView ivTopBall2;
    @BindView(R.id.ivTopBall3)
    ImageView ivTopBall3;
    @BindView(R.id.ivImage7)
    ImageView ivImage7;
    @BindView(R.id.ivImage8)
    ImageView ivImage8;
    /**
     * These constants are the case labels in openShop; they must stay final with constant
     * initializers to be valid in a switch.
     */
    private final int typeTaobao = 1;
    private final int typeTmall = 2;
    private final int typeJd = 3;

    /**
     * 打开链接
     */
    public static void openUrl(Activity activity, String url) {
        // Exceptions from parsing or starting the intent, such as no app handling the scheme, are
        // caught and printed, so a failed launch shows the user nothing.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.ivBack, R.id.ivGoShop})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivGoShop:
                // The button always uses type 1; types 2 and 3 run only when openShop is called
                // directly.
                openShop(1);
                break;
        }
    }

    @Override
    protected void initViews() {
        tvTitle.setText(getString(R.string.shop));

        // AutoSizeUtils.mm2px converts 36 into a pixel distance for the current screen; this
        // distance is the bob amplitude for both balls.
        int dp = AutoSizeUtils.mm2px(currentActivity, 36);
        // The keyframes 0 → dp → 0 take each ball down and back within one cycle, so reversing
        // with REVERSE retraces the same path and the motion has no jump.
        ObjectAnimator translationLeft = ObjectAnimator.ofFloat(ivLeftBall, "translationY", 0, dp, 0);
        ObjectAnimator translationRight = ObjectAnimator.ofFloat(ivRightBall, "translationY", 0, dp, 0);

        // Each cycle lasts 1000 ms, and both animators start together, so the two balls move in
        // step.
        translationLeft.setDuration(1000);
        translationRight.setDuration(1000);
        translationLeft.setInterpolator(new AccelerateDecelerateInterpolator());
        translationRight.setInterpolator(new AccelerateDecelerateInterpolator());

        translationLeft.setRepeatMode(ObjectAnimator.REVERSE);
        translationLeft.setRepeatCount(ObjectAnimator.INFINITE);

        translationRight.setRepeatMode(ObjectAnimator.REVERSE);
        translationRight.setRepeatCount(ObjectAnimator.INFINITE);

        translationLeft.start();
        translationRight.start();

        scale(ivTopBall1);
        // Both runnables are posted on ivTopBall1's queue. Ball 2 starts pulsing after 200 ms and
        // ball 3 after 400 ms, so the three pulses ripple in sequence instead of in unison.
        ivTopBall1.postDelayed(new Runnable() {
            @Override
            public void run() {
                scale(ivTopBall2);
            }
        }, 200);

        ivTopBall1.postDelayed(new Runnable() {
            @Override
            public void run() {
                scale(ivTopBall3);
            }
        }, 400);

        // Both images get the same slide-and-fade animation, started together.
        scale2(ivImage7);
        scale2(ivImage8);
    }

    /**
     * Type 1 uses the store app deep link when its package is installed. Otherwise it opens the
     * configured web URL (only if config is loaded) and calls Logger.printTag. Types 2 and 3 need
     * their packages installed, and other values do nothing.
     */
    public void openShop(int openType) {
        switch (openType) {
            case typeTaobao: {
                if (CommonUtils.isPkgInstalled(this, "com.taobao.taobao")) {
                    openUrl(this, "taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id=427040503");
                } else {
                    if (App.getInstance().getConfig() != null) {
                        CommonUtils.startWebActivity(currentActivity, App.getInstance().getConfig().taobaoUrl, false);
                    }

                    Logger.printTag("OPEN_SHOP", "您还没有安装淘宝客户端！");
                }
                break;
            }
            case typeTmall: {
                if (CommonUtils.isPkgInstalled(this, "com.tmall.wireless")) {
                    openUrl(this, "tmall://page.tm/shop?shopId=185441148");
                } else {
                    Logger.printTag("OPEN_SHOP", "您还没有安装天猫客户端！");
                }

                break;
            }
            case typeJd: {
                if (CommonUtils.isPkgInstalled(this, "com.jingdong.app.mall")) {
                    openUrl(this, "openapp.jdmobile://virtual?params=%7B%22sourceValue%22:%220_productDetail_97%22,%22des%22:%22productDetail%22,%22skuId%22:%22185441148%22,%22category%22:%22jump%22,%22sourceType%22:%22PCUBE_CHANNEL%22%7D");
                } else {
                    Logger.printTag("OPEN_SHOP", "您还没有安装淘宝客户端！");
                }
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        Logger.d("");
        return R.layout.activity_shop_en;
    }

    /**
     * Animates scaleX and scaleY together from 0 to 0.9 over 800 ms, then back, forever; the two
     * animators share settings and start back to back, so the view keeps its aspect ratio while it
     * pulses.
     */
    public void scale(View mImage) {
        ObjectAnimator mObjectAnimator1 = ObjectAnimator.ofFloat(mImage, "scaleX", 0f, 0.9f);
        ObjectAnimator mObjectAnimator2 = ObjectAnimator.ofFloat(mImage, "scaleY", 0f, 0.9f);

        mObjectAnimator1.setRepeatMode(ObjectAnimator.REVERSE);
        mObjectAnimator1.setRepeatCount(ObjectAnimator.INFINITE);

        mObjectAnimator2.setRepeatMode(ObjectAnimator.REVERSE);
        mObjectAnimator2.setRepeatCount(ObjectAnimator.INFINITE);

        mObjectAnimator1.setDuration(800);
        mObjectAnimator2.setDuration(800);

        mObjectAnimator1.start();
        mObjectAnimator2.start();
    }

    /**
     * Moves the view from dp pixels right of its layout position back to it over 1300 ms while
     * fading it from opaque to transparent. The alpha animator uses RESTART, so every cycle begins
     * fully opaque again.
     */
    public void scale2(View mImage) {
        // AutoSizeUtils.mm2px converts 30 into pixels for the screen; this is the starting
        // horizontal offset.
        int dp = AutoSizeUtils.mm2px(currentActivity, 30);
        ObjectAnimator mObjectAnimator0 = ObjectAnimator.ofFloat(mImage, "translationX", dp, 0f);
        ObjectAnimator mObjectAnimator1 = ObjectAnimator.ofFloat(mImage, "translationX", dp, 0f);
        ObjectAnimator mObjectAnimator2 = ObjectAnimator.ofFloat(mImage, "alpha", 1f, 0f);

        mObjectAnimator2.setRepeatMode(ObjectAnimator.RESTART);
        mObjectAnimator2.setRepeatCount(ObjectAnimator.INFINITE);

        mObjectAnimator0.setRepeatMode(ObjectAnimator.REVERSE);
        mObjectAnimator0.setRepeatCount(ObjectAnimator.INFINITE);

        mObjectAnimator1.setRepeatMode(ObjectAnimator.RESTART);
        mObjectAnimator1.setRepeatCount(ObjectAnimator.INFINITE);

        mObjectAnimator0.setDuration(1300);
        mObjectAnimator1.setDuration(1300);
        mObjectAnimator2.setDuration(1300);

        mObjectAnimator0.start();
        mObjectAnimator1.start();
        mObjectAnimator2.start();
    }

}
