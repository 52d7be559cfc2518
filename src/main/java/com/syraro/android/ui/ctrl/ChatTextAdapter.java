/*
 * Shows chat messages as left or right text bubbles, picking the layout by each ChatMessageInfo's
 * item type and putting its content into the bubble's sbMessageText view.
 */
package com.syraro.android.ui.ctrl;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.syraro.android.R;
import com.syraro.android.models.ChatMessageInfo;
import com.syraro.android.views.ScaleImageLoadingButton;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class ChatTextAdapter extends BaseMultiItemQuickAdapter<ChatMessageInfo, BaseViewHolder> {
    public ChatTextAdapter(List<ChatMessageInfo> data) {
        super(data);
        // Each layout registered here must contain a ScaleImageLoadingButton with id
        // sbMessageText, which convert looks up for both types.
        addItemType(ChatMessageInfo.TEXT_LEFT, R.layout.item_chat_left_text);
        addItemType(ChatMessageInfo.TEXT_RIGHT, R.layout.item_chat_right_text);
    }

    @Override
    protected void convert(@NotNull BaseViewHolder helper, ChatMessageInfo item) {

        int itemType = helper.getItemViewType();
        // Items of any other type are bound with no text set.
        if (itemType == ChatMessageInfo.TEXT_LEFT || itemType == ChatMessageInfo.TEXT_RIGHT) {
            ScaleImageLoadingButton sbTextMessage = helper.getView(R.id.sbMessageText);
            sbTextMessage.setText(item.content);
        }

    }
}
