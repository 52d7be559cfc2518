/*
 * Connects CtrlActivityV2 to its inflated layout through ButterKnife helpers: the constructor
 * finds each required view by id, stores it in the activity's package-visible field with the
 * expected type, and routes clicks on six of them to the single target.onViewClicked(View)
 * dispatcher. unbind() reverses that work once, clearing the activity fields and detaching every
 * listener it added, so the activity's views are no longer reachable through this object or the
 * listeners. The constructor must run after the layout is set, because a missing id or a view of
 * the wrong class makes the lookup throw instead of leaving a null field.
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

import com.syraro.android.R;
import com.syraro.android.views.AnimPlayerLayout2;
import com.syraro.android.views.AudioLayoutV2;
import com.syraro.android.views.ChatLayout;
import com.syraro.android.views.CtrlHeadLayout;
import com.syraro.android.views.ScaleImageLoadingButton;

public class CtrlActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound; nulled first in unbind() so that a second unbind() call fails fast
     * instead of running twice.
     */
    private CtrlActivityV2 target;
    /**
     * Each of these holds a clicked view only so unbind() can remove its listener, since
     * llRedVoice and llMindGame have no activity field to reach them through.
     */
    private View ivBackView;
    private View sbFairgroundView;
    private View sbGeneralView;
    private View ivAvatarView;
    private View llRedVoiceView;
    private View llMindGameView;

    @UiThread
    public CtrlActivity_ViewBinding(CtrlActivityV2 target) {
        // Searches the whole window's decor view, so every id below must be somewhere in the
        // activity's content.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CtrlActivity_ViewBinding(final CtrlActivityV2 target, View source) {
        this.target = target;
        // The description text is placed in the exception message when the id is absent, naming
        // both the field and the click method that needed it.
        View ivBack = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(ivBack, R.id.ivBack, "field 'ivBack'", ImageView.class);
        this.ivBackView = ivBack;
        // The debouncing listener drops a click that arrives before the previous click has been
        // handled on the main loop, so fast double taps reach onViewClicked once.
        ivBack.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View sbFairground = Utils.findRequiredView(source, R.id.sbFairground, "field 'sbFairground' and method 'onViewClicked'");
        target.sbFairground = Utils.castView(sbFairground, R.id.sbFairground, "field 'sbFairground'", ScaleImageLoadingButton.class);
        this.sbFairgroundView = sbFairground;
        sbFairground.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View sbGeneral = Utils.findRequiredView(source, R.id.sbGeneral, "field 'sbGeneral' and method 'onViewClicked'");
        target.sbGeneral = Utils.castView(sbGeneral, R.id.sbGeneral, "field 'sbGeneral'", ScaleImageLoadingButton.class);
        this.sbGeneralView = sbGeneral;
        sbGeneral.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // These views are only assigned to fields; clicks on them are not routed anywhere by this
        // binding.
        target.llPlayGround = Utils.findRequiredViewAsType(source, R.id.llPlayGround, "field 'llPlayGround'", LinearLayout.class);
        target.rlDefaultBottom = Utils.findRequiredViewAsType(source, R.id.rlDefaultBottom, "field 'rlDefaultBottom'", RelativeLayout.class);
        View ivAvatar = Utils.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar' and method 'onViewClicked'");
        target.ivAvatar = Utils.castView(ivAvatar, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
        this.ivAvatarView = ivAvatar;
        ivAvatar.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.audioLayout = Utils.findRequiredViewAsType(source, R.id.audioLayout, "field 'audioLayout'", AudioLayoutV2.class);
        target.animPlayerLayout = Utils.findRequiredViewAsType(source, R.id.animPlayerLayout, "field 'animPlayerLayout'", AnimPlayerLayout2.class);
        target.chatLayout = Utils.findRequiredViewAsType(source, R.id.chatLayout, "field 'chatLayout'", ChatLayout.class);
        target.ctrlHeadLayout = Utils.findRequiredViewAsType(source, R.id.ctrlHeadLayout, "field 'ctrlHeadLayout'", CtrlHeadLayout.class);
        target.rlHeaderLayout = Utils.findRequiredViewAsType(source, R.id.rlHeaderLayout, "field 'rlHeaderLayout'", RelativeLayout.class);
        target.llChatMsgPop = Utils.findRequiredViewAsType(source, R.id.llChatMsgPop, "field 'llChatMsgPop'", LinearLayout.class);
        target.sbMessageText = Utils.findRequiredViewAsType(source, R.id.sbMessageText, "field 'sbMessageText'", ScaleImageLoadingButton.class);
        // Bound for its click only, so no field on the activity is set and the view is kept in
        // llRedVoiceView for unbind().
        View llRedVoice = Utils.findRequiredView(source, R.id.llRedVoice, "method 'onViewClicked'");
        this.llRedVoiceView = llRedVoice;
        llRedVoice.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View llMindGame = Utils.findRequiredView(source, R.id.llMindGame, "method 'onViewClicked'");
        this.llMindGameView = llMindGame;
        llMindGame.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * Must be called at most once, after which the activity's bound fields are null and any code
     * that still touches them will fail.
     */
    @Override
    @CallSuper
    public void unbind() {
        CtrlActivityV2 ctrlActivity = this.target;
        // Reached on a second unbind(), because the first call nulls target before clearing
        // anything else.
        if (ctrlActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        ctrlActivity.ivBack = null;
        ctrlActivity.sbFairground = null;
        ctrlActivity.sbGeneral = null;
        ctrlActivity.llPlayGround = null;
        ctrlActivity.rlDefaultBottom = null;
        ctrlActivity.ivAvatar = null;
        ctrlActivity.audioLayout = null;
        ctrlActivity.animPlayerLayout = null;
        ctrlActivity.chatLayout = null;
        ctrlActivity.ctrlHeadLayout = null;
        ctrlActivity.rlHeaderLayout = null;
        ctrlActivity.llChatMsgPop = null;
        ctrlActivity.sbMessageText = null;
        // Removing the listeners drops their references to the activity, so views still held
        // elsewhere do not keep it alive.
        this.ivBackView.setOnClickListener(null);
        this.ivBackView = null;
        this.sbFairgroundView.setOnClickListener(null);
        this.sbFairgroundView = null;
        this.sbGeneralView.setOnClickListener(null);
        this.sbGeneralView = null;
        this.ivAvatarView.setOnClickListener(null);
        this.ivAvatarView = null;
        this.llRedVoiceView.setOnClickListener(null);
        this.llRedVoiceView = null;
        this.llMindGameView.setOnClickListener(null);
        this.llMindGameView = null;
    }
}
