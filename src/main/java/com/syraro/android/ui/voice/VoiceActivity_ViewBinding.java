/*
 * Binds and releases VoiceActivity's audioLayout field in ButterKnife's Unbinder style: each
 * constructor looks the view up by id and assigns it, and unbind clears it.
 */
package com.syraro.android.ui.voice;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syraro.android.R;
import com.syraro.android.views.AudioLayout;

public class VoiceActivity_ViewBinding implements Unbinder {
    private VoiceActivity target;

    @UiThread
    public VoiceActivity_ViewBinding(VoiceActivity target) {
        // Uses the window's decor view as the root to search from.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public VoiceActivity_ViewBinding(VoiceActivity target, View source) {
        this.target = target;

        // Throws if no view with that id exists under source, or if the view is not an
        // AudioLayout.
        target.audioLayout = Utils.findRequiredViewAsType(source, R.id.audioLayout, "field 'audioLayout'", AudioLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        VoiceActivity target = this.target;
        // A second unbind call throws, because the first one set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.audioLayout = null;
    }
}
