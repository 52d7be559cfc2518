/*
 * Connects AudioActivity's fields to the views in its layout and routes clicks on ivBack, ivAvatar
 * and ivRightAction to its onViewClicked. The constructor looks up every view by id and assigns it
 * straight to the activity's fields, and unbind clears those fields and removes the listeners. A
 * binding can be unbound once; a second call throws.
 */
package com.syraro.android.ui.ctrl;

import android.view.View;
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
import com.syraro.android.views.ScaleImageLoadingButton;

public class AudioActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; a null value marks the bindings as cleared.
     */
    private AudioActivity target;

    /**
     * The three clickable views are kept so unbind can remove their listeners, including
     * ivRightAction, which has no field on the activity.
     */
    private View ivBackView;
    private View ivRightActionView;
    private View ivAvatarView;

    @UiThread
    public AudioActivity_ViewBinding(AudioActivity target) {
        // Uses the window's decor view as the root, so every id is searched in the whole window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AudioActivity_ViewBinding(final AudioActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type, so the layout must hold each of these ids.
        target.rlBackLayout = Utils.findRequiredViewAsType(source, R.id.rlBackLayout, "field 'rlBackLayout'", RelativeLayout.class);
        target.ctrlHeadLayout = Utils.findRequiredViewAsType(source, R.id.ctrlHeadLayout, "field 'ctrlHeadLayout'", CtrlHeadLayout.class);
        target.chatLayout = Utils.findRequiredViewAsType(source, R.id.chatLayout, "field 'chatLayout'", ChatLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        // DebouncingOnClickListener drops a click that follows another debounced click too
        // quickly, so a double tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.lottieAnimationView = Utils.findRequiredViewAsType(source, R.id.lottieAnimationView, "field 'lottieAnimationView'", LottieAnimationView.class);
        target.audioLayout = Utils.findRequiredViewAsType(source, R.id.audioLayout, "field 'audioLayout'", AudioLayout.class);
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
        target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tvNumber, "field 'tvNumber'", TextView.class);
        // Only a listener is attached here; the activity keeps no field for this view.
        view = Utils.findRequiredView(source, R.id.ivRightAction, "method 'onViewClicked'");
        ivRightActionView = view;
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
        AudioActivity target = this.target;
        // Throws on a second call because target was already nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rlBackLayout = null;
        target.ctrlHeadLayout = null;
        target.chatLayout = null;
        target.ivBack = null;
        target.tvTitle = null;
        target.lottieAnimationView = null;
        target.audioLayout = null;
        target.ivAvatar = null;
        target.llChatMsgPop = null;
        target.sbMessageText = null;
        target.tvNumber = null;

        // Listeners are removed so the views no longer hold the activity after unbinding.
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        ivAvatarView.setOnClickListener(null);
        ivAvatarView = null;
        ivRightActionView.setOnClickListener(null);
        ivRightActionView = null;
    }
}
