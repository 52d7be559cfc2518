/*
 * Connects MindActivity to its inflated layout through ButterKnife helpers: the constructor
 * assigns each of the activity's fifteen bound fields from the view with the matching id and type,
 * and sends clicks on ivBack and ivAvatar to onViewClicked. A missing id or wrong view class makes
 * the constructor throw, so the layout must already be set when it runs. unbind() may be called
 * once; it nulls the target first, clears every field it set, and removes the two listeners it
 * added.
 */
package com.syraro.android.ui.ctrl;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.syraro.android.R;
import com.syraro.android.views.AudioLayout;
import com.syraro.android.views.ChatLayout;
import com.syraro.android.views.CtrlHeadLayout;
import com.syraro.android.views.DragLottieAnimationView;
import com.syraro.android.views.ScaleImageLoadingButton;

public class MindActivity_ViewBinding implements Unbinder {
    private MindActivity target;
    /**
     * Held only so unbind() can detach the click listeners from these two views.
     */
    private View ivBackView;
    private View ivAvatarView;

    @UiThread
    public MindActivity_ViewBinding(MindActivity target) {
        // Looks up views across the whole window, so every id below must be in the activity's
        // content.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MindActivity_ViewBinding(final MindActivity target, View source) {
        this.target = target;
        target.rlBackLayout = Utils.findRequiredViewAsType(source, R.id.rlBackLayout, "field 'rlBackLayout'", RelativeLayout.class);
        target.ctrlHeadLayout = Utils.findRequiredViewAsType(source, R.id.ctrlHeadLayout, "field 'ctrlHeadLayout'", CtrlHeadLayout.class);
        target.chatLayout = Utils.findRequiredViewAsType(source, R.id.chatLayout, "field 'chatLayout'", ChatLayout.class);
        View ivBack = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(ivBack, R.id.ivBack, "field 'ivBack'", ImageView.class);
        this.ivBackView = ivBack;
        // Debounced, so a second tap before the first is handled on the main loop does not reach
        // onViewClicked again.
        ivBack.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Views from here on are assigned to fields only; touchFrame is used by initViews to post
        // the first distance measurement.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.bgLottie = Utils.findRequiredViewAsType(source, R.id.bgLottie, "field 'bgLottie'", LottieAnimationView.class);
        target.animationStillTitleView = Utils.findRequiredViewAsType(source, R.id.animationStillTitleView, "field 'animationStillTitleView'", DragLottieAnimationView.class);
        target.handLottie = Utils.findRequiredViewAsType(source, R.id.handLottie, "field 'handLottie'", LottieAnimationView.class);
        target.rightHeart = Utils.findRequiredViewAsType(source, R.id.rightHeart, "field 'rightHeart'", DragLottieAnimationView.class);
        target.leftHeart = Utils.findRequiredViewAsType(source, R.id.leftHeart, "field 'leftHeart'", DragLottieAnimationView.class);
        target.audioLayout = Utils.findRequiredViewAsType(source, R.id.audioLayout, "field 'audioLayout'", AudioLayout.class);
        target.touchFrame = Utils.findRequiredViewAsType(source, R.id.touchFrame, "field 'touchFrame'", FrameLayout.class);
        target.llChatMsgPop = Utils.findRequiredViewAsType(source, R.id.llChatMsgPop, "field 'llChatMsgPop'", LinearLayout.class);
        target.sbMessageText = Utils.findRequiredViewAsType(source, R.id.sbMessageText, "field 'sbMessageText'", ScaleImageLoadingButton.class);
        View ivAvatar = Utils.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar' and method 'onViewClicked'");
        target.ivAvatar = Utils.castView(ivAvatar, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
        this.ivAvatarView = ivAvatar;
        ivAvatar.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MindActivity mindActivity = this.target;
        // A second unbind() ends here, because the first one nulls target before touching the
        // fields.
        if (mindActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        mindActivity.rlBackLayout = null;
        mindActivity.ctrlHeadLayout = null;
        mindActivity.chatLayout = null;
        mindActivity.ivBack = null;
        mindActivity.tvTitle = null;
        mindActivity.bgLottie = null;
        mindActivity.animationStillTitleView = null;
        mindActivity.handLottie = null;
        mindActivity.rightHeart = null;
        mindActivity.leftHeart = null;
        mindActivity.audioLayout = null;
        mindActivity.touchFrame = null;
        mindActivity.llChatMsgPop = null;
        mindActivity.sbMessageText = null;
        mindActivity.ivAvatar = null;
        // Detaching the listeners drops their references to the activity, so views held elsewhere
        // no longer keep it alive.
        this.ivBackView.setOnClickListener(null);
        this.ivBackView = null;
        this.ivAvatarView.setOnClickListener(null);
        this.ivAvatarView = null;
    }
}
