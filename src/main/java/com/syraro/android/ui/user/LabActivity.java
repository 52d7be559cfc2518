/*
 * Screen that lists six fixed question-and-answer tips and lets the user send feedback or open a
 * service dialog. The generated binding fills the view fields and sends clicks on back, service
 * and send to onViewClicked. In the feedback dialog, each option row gets a TipClickListener that
 * writes selectedIndex. The confirm button passes the typed text and that index to sendFeedback,
 * which posts them to the v1/system/feedback endpoint. selectedIndex is the only state shared
 * between the dialog rows and the request.
 */
package com.syraro.android.ui.user;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.syraro.android.models.SignModel;
import com.syraro.android.models.UserCheckBean;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.net.SignedCallback;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.views.ScaleImageLoadingButton;

import lib.log.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity whose layout comes from getLayoutId and whose views are set up in initViews after
 * binding.
 */
public class LabActivity extends SuperBaseActivity {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tvSendMsg)
    TextView tvSendMsg;
    @BindView(R.id.tvLinkService)
    ScaleImageLoadingButton tvLinkService;
    TipsAdapter tipsAdapter;
    /**
     * 1-based number of the last tapped feedback option row, set by TipClickListener; stays 0
     * until a row is tapped and is not reset when a new dialog opens, so a later dialog reuses the
     * earlier choice.
     */
    int selectedIndex;

    /**
     * Empty or null text shows a prompt dialog and returns before any request; otherwise the text
     * and type go out as one POST and a confirmation dialog is shown on parsed success.
     */
    private void sendFeedback(String text, int type) {
        if (TextUtils.isEmpty(text)) {
            showTitledDialog(getString(R.string.warm_tips), getString(R.string.type_here), getString(R.string.ok));
            return;
        }
        // Parameters are given as alternating key/value arguments; the type is turned into a
        // string, so option 3 is sent as "3".
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/system/feedback"), false, false, "content", text, "type", type + "");
        Logger.log(signModel.toString());
        // Tagging with this activity lets OkGo requests for this screen be cancelled by tag.
        OkGo.<UserCheckBean>post(signModel.url).tag(this)
                .upJson(signModel.params)
                .execute(new SignedCallback<UserCheckBean>(signModel) {
                    @Override
                    public void onDataParsed(UserCheckBean userCheckBean) {
                        showTitledDialog(getString(R.string.warm_tips), getString(R.string.feedback_recorded), getString(R.string.determine));
                    }

                    @Override
                    public void onFailure(ErrorModel errorModel) {

                    }
                });

    }

    /**
     * Builds the feedback dialog from dialog_send_tips and wires its option rows, cancel and
     * confirm buttons.
     */
    private void showFeedbackDialog() {
        Dialog dialog = CommonUtils.getDefaultMiddleDialog(currentActivity, R.layout.dialog_send_tips);
        EditText edtContent = dialog.findViewById(R.id.edtContent);
        LinearLayout llTips = dialog.findViewById(R.id.llUsers);

        // Each child's index becomes its listener's 0-based position, so the third row gives
        // position 2 and selectedIndex 3.
        for (int i = 0; i < llTips.getChildCount(); i++) {
            View itemView = llTips.getChildAt(i);
            itemView.setOnClickListener(new TipClickListener(this, i, llTips));
        }

        dialog.findViewById(R.id.sbCancel).setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.findViewById(R.id.sbDetermine).setOnClickListener(view -> {
            String textContent = edtContent.getText().toString();
            // The dialog is dismissed even when the text is empty, since sendFeedback then shows
            // its own prompt dialog.
            sendFeedback(textContent, selectedIndex);
            dialog.dismiss();
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lab;
    }

    @Override
    protected void initViews() {
        tvTitle.setText(getString(R.string.p_lab));

        // Vertical, non-reversed list for the tip items.
        recyclerView.setLayoutManager(new LinearLayoutManager(currentActivity, RecyclerView.VERTICAL, false));
        // Each tip pairs a question string with its answer string; list order here is display
        // order.
        TipItem item = new TipItem(getString(R.string.sunset_shroom_for), getString(R.string.massage_device_good));
        TipItem item2 = new TipItem(getString(R.string.after_sale_service), getString(R.string.contact_vendor));
        TipItem item3 = new TipItem(getString(R.string.battery_life), getString(R.string.minutes_on_average));
        TipItem item4 = new TipItem(getString(R.string.space_capsule), getString(R.string.device_wirelessly));
        TipItem item5 = new TipItem(getString(R.string.shroom_clean), getString(R.string.Rinse_clean_water));
        TipItem item6 = new TipItem(getString(R.string.w_app_for), getString(R.string.interactive_play_modes));
        List<TipItem> mData = new ArrayList<>();
        mData.add(item);
        mData.add(item2);
        mData.add(item3);
        mData.add(item4);
        mData.add(item5);
        mData.add(item6);

        // Rows use item_tips and are filled by TipsAdapter.convert.
        tipsAdapter = new TipsAdapter(R.layout.item_tips, mData);
        recyclerView.setAdapter(tipsAdapter);
        tipsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
            }
        });
    }


    /**
     * Plain holder for one tip's question and answer text.
     */
    private class TipItem {
        String title;
        String content;

        public TipItem(String title, String content) {
            this.title = title;
            this.content = content;
        }
    }

    /**
     * Butter Knife binds these three ids to this method, which dispatches on the clicked view's
     * id.
     */
    @OnClick({R.id.ivBack, R.id.tvLinkService, R.id.tvSendMsg})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvLinkService:
                CommonUtils.showServiceDialog(currentActivity);
                break;
            case R.id.tvSendMsg:
                showFeedbackDialog();
                break;

        }
    }

    /**
     * Adapter that shows each TipItem in an item_tips row.
     */
    private class TipsAdapter extends BaseQuickAdapter<TipItem, BaseViewHolder> {

        public TipsAdapter(int layoutResId, @Nullable List<TipItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, TipItem item) {
            // The title goes into tvQuestion and the content into tvAnson.
            helper.setText(R.id.tvQuestion, item.title)
                    .setText(R.id.tvAnson, item.content);
        }
    }
}
