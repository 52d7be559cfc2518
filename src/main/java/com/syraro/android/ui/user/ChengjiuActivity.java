/*
 * Shows the account's achievements in a three-column grid. initViews creates an adapter with no
 * data and attaches it, then calls loadAchievements. That request's callback replaces the whole
 * list when the server answers with code 0, so the grid stays empty until then. Each cell dims
 * achievements that are not yet earned, and tapping an earned one opens a detail dialog through
 * CommonUtils.
 */
package com.syraro.android.ui.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.syraro.android.R;
import com.syraro.android.base.ErrorModel;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.models.ChengjiuModel;
import com.syraro.android.models.SignModel;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.net.SignedCallback;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.ImageLoader;

import lib.log.util.Logger;

import java.util.List;

public class ChengjiuActivity extends SuperBaseActivity {

    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chengjiu;
    }

    /**
     * Fills one grid cell per AchBean with its name, its pic2x image and an opacity for llMatch
     * taken from the get flag. As an inner class it can use the activity's currentActivity as the
     * image-loading context.
     */
    private class ChengjiuAdapter extends BaseQuickAdapter<ChengjiuModel.DataBean.AchBean, BaseViewHolder> {

        public ChengjiuAdapter(int layoutResId, @Nullable List<ChengjiuModel.DataBean.AchBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, ChengjiuModel.DataBean.AchBean item) {
            helper.setText(R.id.tvImgName, item.name);
            LinearLayout llMatch = helper.getView(R.id.llMatch);

            // achievements not yet earned are shown dimmed
            if(item.get.equals("yes")){
                // Only the exact, case-sensitive string "yes" gives full opacity, so a value such
                // as "no" or "YES" gets 0.5.
                llMatch.setAlpha(1f);
            }else{
                llMatch.setAlpha(0.5f);
            }
            ImageLoader.getInstance().loadUrl(currentActivity,helper.getView(R.id.ivImage),item.pic2x);
        }
    }

    /**
     * Assigned in initViews, then read by both the network callback and the click listener.
     */
    ChengjiuAdapter adapter;

    private void loadAchievements(){

        SignModel mod = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/getmyach"),false,false);

        Logger.log(mod.toString());

        // The request is tagged with this activity, so OkGo can find it by that tag, for example
        // to cancel it.
        OkGo.<ChengjiuModel>post(mod.url).tag(this)
                .upJson(mod.params)
                .execute(new SignedCallback<ChengjiuModel>(mod) {
                    @Override
                    public void onFailure(ErrorModel badModel) {
                        // A failure is only logged, so on first load the grid stays empty.
                        Logger.log(badModel.toString());
                    }

                    @Override
                    public void onDataParsed(ChengjiuModel chengjiuModel) {
                        // Any non-zero code is ignored. Code 0 swaps in data.ach as the adapter's
                        // new list.
                        if(chengjiuModel.code == 0){
                            adapter.setNewInstance( chengjiuModel.data.ach);
                        }
                    }
                });
    }

    @Override
    protected void initViews() {
        tvTitle.setText(getString(R.string.achievements_up));
        adapter = new ChengjiuAdapter(R.layout.item_my_chengjiu,null);
        // Three columns, so seven achievements fill rows of 3, 3 and 1.
        recyclerView.setLayoutManager(new GridLayoutManager(currentActivity,3));
        recyclerView.setAdapter(adapter);

        // Runs after setAdapter, so the adapter field is already set when the callback uses it.
        loadAchievements();

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The parameter named adapter hides the field, so the outer field is used here to
                // get a typed AchBean.
                ChengjiuModel.DataBean.AchBean item = ChengjiuActivity.this.adapter.getItem(position);
                if(item.get.equals("yes")){
                    CommonUtils.showChengjiuDialog(currentActivity,item);
                }
            }
        });
    }

    @OnClick({R.id.ivBack, R.id.ivRightAction})
    public void onViewClicked(View view) {
        // ivRightAction clicks also reach this method but match no case, so they do nothing.
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }
}
