/*
 * Chat list item that reports its view type through MultiItemEntity.getItemType, so a multi-type
 * adapter can pick a layout for it.
 */
package com.syraro.android.models;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ChatMessageInfo implements MultiItemEntity {

    /**
     * Item-type values passed to the constructor and returned as-is by getItemType.
     */
    public final static int TEXT_LEFT = 11;
    public final static int TEXT_RIGHT = 12;
    public final static int IMG = 21;
    public   String content;
    public   boolean isSelf;
    private int itemType;

    //构造方法
    public ChatMessageInfo(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }


}
