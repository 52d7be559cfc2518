/*
 * Black header bar with a name button, an avatar and a cancel icon. It starts INVISIBLE, so
 * whoever owns it decides when to show it. setUserInfo fills in the avatar and name, and makes the
 * cancel icon post an exit-requested app event on the default EventBus for any subscriber to
 * handle.
 */
package com.syraro.android.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syraro.android.AppConstants;
import com.syraro.android.R;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.base.MessageEvent;
import com.syraro.android.utils.ImageLoader;

import org.greenrobot.eventbus.EventBus;

public class CtrlHeadLayout extends RelativeLayout {

    private CtrlHeadClickListener clickListener;
    ScaleImageLoadingButton nameButton;
    ImageView avatarView, cancelView;
    SuperBaseActivity hostActivity;

    public CtrlHeadLayout(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Stores the activity, loads the header URL as the avatar's background and sets the name. Each
     * call replaces the cancel listener.
     */
    public void setUserInfo(SuperBaseActivity activity, final String id, final String header, final String name) {
        hostActivity = activity;
        ImageLoader.getInstance().loadUrlAsBackground(getContext(), avatarView, header);
        nameButton.setText(name);
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageEvent(AppConstants.APP_EVENT, AppConstants.EXIT_REQUESTED));
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setViewClickListener(CtrlHeadClickListener viewClickListener) {
        this.clickListener = viewClickListener;
    }

    public CtrlHeadLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CtrlHeadLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CtrlHeadLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View view = RelativeLayout.inflate(context, R.layout.layout_ctrl_head, this);
        setBackgroundColor(Color.BLACK);
        nameButton = view.findViewById(R.id.sbName);
        avatarView = view.findViewById(R.id.ivAvatarUser);
        cancelView = view.findViewById(R.id.ivRemoteCancel);
        // Hidden after inflation; setUserInfo does not change visibility.
        setVisibility(View.INVISIBLE);
    }

    public interface CtrlHeadClickListener {
        void onClick(View view);
    }
}
