/*
 * Fills each row of the invitation list from one InvitationLogInfo entry. The base adapter
 * receives the row layout id and the initial list. convert() loads the account's small avatar as
 * the background of ivAvatar and writes the nickname into tvDeviceName.
 */
package com.syraro.android.ui.home;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.syraro.android.R;
import com.syraro.android.models.InvitationLogModel;
import com.syraro.android.utils.ImageLoader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class InvitationAdapter extends BaseQuickAdapter<InvitationLogModel.InvitationLogInfo, BaseViewHolder> {
    public InvitationAdapter(int layoutResId, @Nullable List<InvitationLogModel.InvitationLogInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NotNull BaseViewHolder baseViewHolder, InvitationLogModel.InvitationLogInfo logInfo) {
        ImageView avatar = baseViewHolder.getView(R.id.ivAvatar);
        // logInfo.accountInfo must not be null, or the row throws a NullPointerException.
        ImageLoader.getInstance().loadUrlAsBackground(getContext(),avatar, logInfo.accountInfo.smallAvatar);
        baseViewHolder.setText(R.id.tvDeviceName, logInfo.accountInfo.nickname);
    }
}
