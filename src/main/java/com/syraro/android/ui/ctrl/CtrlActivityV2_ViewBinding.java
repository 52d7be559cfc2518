/*
 * Connects CtrlActivityV2's fields to the views in its layout, assigning each one by id. The
 * constructor also attaches a debounced click listener to each clickable view and keeps that view
 * so unbind can detach it, then unbind clears every field and listener. The target field doubles
 * as the bound flag, so unbind works once and throws after that.
 */
package com.syraro.android.ui.ctrl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.syraro.android.R;
import com.syraro.android.views.AnimPlayerLayout2;
import com.syraro.android.views.AnimView;
import com.syraro.android.views.AudioLayoutV2;
import com.syraro.android.views.ChatLayout;
import com.syraro.android.views.CtrlPanel;
import com.syraro.android.views.RightActLayout;
import com.syraro.android.views.ScaleImageLoadingButton;

/**
 * View binding for CtrlActivityV2. It fills the fields and sends clicks on ivBack, ivAvatar,
 * lavFlash, lavAct, ivActBigImage, llRedVoice and llMindGame to onViewClicked.
 */
public class CtrlActivityV2_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which nulls it first so a later call throws.
     */
    private CtrlActivityV2 target;

    /**
     * Kept only so unbind can remove the click listeners; llRedVoiceView and llMindGameView have
     * no matching fields on the activity.
     */
    private View ivBackView;
    private View ivAvatarView;
    private View lavFlashView;
    private View lavActView;
    private View ivActBigImageView;
    private View llRedVoiceView;
    private View llMindGameView;

    @UiThread
    public CtrlActivityV2_ViewBinding(CtrlActivityV2 target) {
        // Uses the window's decor view as the root, so ids are looked up across the whole window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CtrlActivityV2_ViewBinding(final CtrlActivityV2 target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent; castView then throws if the view is not an
        // ImageView.
        view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        // The debounced listener ignores a click that arrives too soon after another debounced
        // click.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Each required lookup fails with an exception naming the field when the layout lacks the
        // id or holds another type, here AnimPlayerLayout2.
        target.animPlayerLayout = Utils.findRequiredViewAsType(source, R.id.animPlayerLayout, "field 'animPlayerLayout'", AnimPlayerLayout2.class);
        target.ctrlPanel = Utils.findRequiredViewAsType(source, R.id.ctrlPanel, "field 'ctrlPanel'", CtrlPanel.class);
        view = Utils.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar' and method 'onViewClicked'");
        target.ivAvatar = Utils.castView(view, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
        ivAvatarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.llChatMsgPop = Utils.findRequiredViewAsType(source, R.id.llChatMsgPop, "field 'llChatMsgPop'", LinearLayout.class);
        target.sbMessageText = Utils.findRequiredViewAsType(source, R.id.sbMessageText, "field 'sbMessageText'", ScaleImageLoadingButton.class);
        // The activity's audioLayout field must accept an AudioLayoutV2, the type checked here.
        target.audioLayout = Utils.findRequiredViewAsType(source, R.id.audioLayout, "field 'audioLayout'", AudioLayoutV2.class);
        target.chatLayout = Utils.findRequiredViewAsType(source, R.id.chatLayout, "field 'chatLayout'", ChatLayout.class);
        view = Utils.findRequiredView(source, R.id.lavFlash, "field 'lavFlash' and method 'onViewClicked'");
        target.lavFlash = Utils.castView(view, R.id.lavFlash, "field 'lavFlash'", LottieAnimationView.class);
        lavFlashView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.rightActLayout = Utils.findRequiredViewAsType(source, R.id.rightActLayout, "field 'rightActLayout'", RightActLayout.class);
        // maskView must be an AnimView in the layout, or the lookup throws.
        target.maskView = Utils.findRequiredViewAsType(source, R.id.maskView, "field 'maskView'", AnimView.class);
        target.rlActLayout = Utils.findRequiredViewAsType(source, R.id.rlActLayout, "field 'rlActLayout'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.lavAct, "field 'lavAct' and method 'onViewClicked'");
        target.lavAct = Utils.castView(view, R.id.lavAct, "field 'lavAct'", LottieAnimationView.class);
        lavActView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivActBigImage, "field 'ivActBigImage' and method 'onViewClicked'");
        target.ivActBigImage = Utils.castView(view, R.id.ivActBigImage, "field 'ivActBigImage'", ImageView.class);
        ivActBigImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Only a listener is bound; the activity has no field for this view.
        view = Utils.findRequiredView(source, R.id.llRedVoice, "method 'onViewClicked'");
        llRedVoiceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Same as llRedVoice: a click route with no field.
        view = Utils.findRequiredView(source, R.id.llMindGame, "method 'onViewClicked'");
        llMindGameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CtrlActivityV2 target = this.target;
        // Stops a second unbind before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fields are cleared before the listeners are removed; the stored views stay usable for
        // that step.
        target.ivBack = null;
        target.animPlayerLayout = null;
        target.ctrlPanel = null;
        target.ivAvatar = null;
        target.llChatMsgPop = null;
        target.sbMessageText = null;
        target.audioLayout = null;
        target.chatLayout = null;
        target.lavFlash = null;
        target.rightActLayout = null;
        target.maskView = null;
        target.rlActLayout = null;
        target.lavAct = null;
        target.ivActBigImage = null;

        // Removing each listener drops its reference to the activity held by the anonymous
        // listener.
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        ivAvatarView.setOnClickListener(null);
        ivAvatarView = null;
        lavFlashView.setOnClickListener(null);
        lavFlashView = null;
        lavActView.setOnClickListener(null);
        lavActView = null;
        ivActBigImageView.setOnClickListener(null);
        ivActBigImageView = null;
        llRedVoiceView.setOnClickListener(null);
        llRedVoiceView = null;
        llMindGameView.setOnClickListener(null);
        llMindGameView = null;
    }
}
