/*
 * Binds avatar entries to list cells: the adapter library calls convert once per visible item, and
 * convert passes the item's big image URL to the shared ImageLoader. The loader draws that image
 * as the ivAvatar view's background, not as its image source, using the adapter's context.
 */
package com.syraro.android.ui.user;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.syraro.android.R;
import com.syraro.android.models.ConfigModel;
import com.syraro.android.utils.ImageLoader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class AvatarAdapter extends BaseQuickAdapter<ConfigModel.ConfigBean.AvatarUrlBean, BaseViewHolder>{
    public AvatarAdapter(int layoutResId, @Nullable List<ConfigModel.ConfigBean.AvatarUrlBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NotNull BaseViewHolder helper, ConfigModel.ConfigBean.AvatarUrlBean item) {
        ImageLoader.getInstance().loadUrlAsBackground(getContext(),helper.getView(R.id.ivAvatar),item.big);
    }
}
