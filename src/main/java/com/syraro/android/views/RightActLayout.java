/*
 * Shows a vertical list of activity entries that are fetched once from the server during
 * construction. Tapping a row posts an EventBus MessageEvent of type ACT_EVENT and action
 * ACT_CHOSEN, carrying that row's item. The view registers with EventBus in its constructor; on
 * detach it unregisters and cancels the requests tagged with itself.
 */
package com.syraro.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.syraro.android.AppConstants;
import com.syraro.android.R;
import com.syraro.android.base.ErrorModel;
import com.syraro.android.base.MessageEvent;
import com.syraro.android.models.ActModel;
import com.syraro.android.models.SignModel;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.net.SignedCallback;
import com.syraro.android.utils.ImageLoader;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RightActLayout extends RelativeLayout {

    RecyclerView recyclerView;
    ActAdapter adapter;

    public RightActLayout(@NonNull Context context) {
        this(context, null);
    }

    public RightActLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RightActLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RightActLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Inflating with this as the parent attaches the layout, so root is this view and the
        // lookup searches the inflated children.
        View root = RelativeLayout.inflate(context, R.layout.layout_right_act_v2, this);
        recyclerView = root.findViewById(R.id.actRecyclerView);
        // EventBus refuses to register the same object twice, so the registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The adapter starts empty, and getModeAct fills it.
        adapter = new ActAdapter(R.layout.item_right_act, null);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The item is read from this view's adapter field, which is the same adapter the
                // listener is attached to.
                EventBus.getDefault().post(new MessageEvent(AppConstants.ACT_EVENT, AppConstants.ACT_CHOSEN, RightActLayout.this.adapter.getItem(position)));
            }
        });
        recyclerView.setAdapter(adapter);
        getModeAct();
    }


    /**
     * Tagged with this view, so a detach cancels it. Only code 0 is used, and
     * failures leave the list unchanged. The data is reversed in place and then appended, so a
     * second call would add the entries again.
     */
    private void getModeAct() {
        // Builds the request URL and signed parameters; the parameters are sent below as the JSON
        // body.
        SignModel signed = new SignModel(ApiConfig.getInstance().buildUrl("v1/modeact/getModeAct"), false, false);

        OkGo.<ActModel>post(signed.url).tag(this)
                .upJson(signed.params)
                .execute(new SignedCallback<ActModel>(signed) {
                    @Override
                    public void onDataParsed(ActModel actModel) {
                        if (actModel.code == 0) {
                            Collections.reverse(actModel.data);
                            adapter.addData(actModel.data);
                        }
                    }

                    @Override
                    public void onFailure(ErrorModel badModel) {

                    }

                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the registration made in the constructor.
        EventBus.getDefault().unregister(this);
        // Matches the .tag(this) on the request, so a response that comes after the detach is not
        // delivered.
        OkGo.getInstance().cancelTag(this);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        post(new Runnable() {
            @Override
            public void run() {
                switch (event.eventType) {

                }
            }
        });

    }


    /**
     * Binds each entry to an item_right_act row.
     */
    public class ActAdapter extends BaseQuickAdapter<ActModel.DataBean, BaseViewHolder> {

        public ActAdapter(int layoutResId, @Nullable List<ActModel.DataBean> data) {
            super(layoutResId, data);

        }


        @Override
        protected void convert(@NonNull BaseViewHolder helper, ActModel.DataBean item) {
            ImageView ivImageTag = helper.getView(R.id.ivImageTag);
            ImageView ivImageIcon = helper.getView(R.id.ivImageIcon);

            // hdPng goes to the icon view and hdBiaoqian to the tag view.
            ImageLoader.getInstance().loadUrl(getContext(), ivImageIcon, item.hdPng);
            ImageLoader.getInstance().loadUrl(getContext(), ivImageTag, item.hdBiaoqian);


        }
    }

}
