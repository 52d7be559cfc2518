// Stand-in for BaseRecyclerViewAdapterHelper 3 (com.chad.library.adapter.base): an item that names its type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {

    int getItemType();
}
