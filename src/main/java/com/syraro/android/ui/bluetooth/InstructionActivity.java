/*
 * Shows a device's instruction manual as a vertical list of images loaded from the app's assets.
 * initViews reads the device name from the launching intent and picks an asset folder, and for one
 * device also a smaller image count. It then builds the paths 0.jpg up to count minus one and
 * hands them to ImageAdapter, which loads each path into an ImageView. The back button just closes
 * the screen.
 */
package com.syraro.android.ui.bluetooth;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.syraro.android.R;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstructionActivity extends SuperBaseActivity {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Default folder, kept when the device name matches none of the known names.
     */
    private String assetBaseUrl = "file:///android_asset/";
    /**
     * Images per manual; files are numbered from 0, so 16 means 0.jpg to 15.jpg.
     */
    int imageCount = 16;
    String deviceName;

    private List<String> buildImagePaths(String assetPath) {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < imageCount; ++i) {
            urls.add(assetPath + i + ".jpg");
        }
        return urls;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_instruction;
    }

    @Override
    protected void initViews() {

        // If the extra is absent this is null, the equals call below throws, and the catch leaves
        // the default folder and the count of 16.
        deviceName = getIntent().getStringExtra("EXTRA_STRING");
        tvTitle.setText(getString(R.string.instruction));

        try {
            if (deviceName.equals("Pink_Punch")){
                String localLanguage = CommonUtils.getMyLanguage();
                // Only zh-CN and zh-TW get their own folders; ja-JP and every other language use
                // the us folder.
                if (localLanguage.equals("zh-CN")){
                    assetBaseUrl = "file:///android_asset/instructions/zh/";
                }else if (localLanguage.equals("zh-TW")){
                    assetBaseUrl = "file:///android_asset/instructions/tw/";
                }else if (localLanguage.equals("ja-JP")){
                    assetBaseUrl = "file:///android_asset/instructions/us/";
                }else {
                    assetBaseUrl = "file:///android_asset/instructions/us/";
                }
            }else if (deviceName.equals("SyraRo_Peachu")){
                assetBaseUrl = "file:///android_asset/instructions/taozi_zh/";
            }else if (deviceName.equals("SyraRo_DreamBunny")){
                assetBaseUrl = "file:///android_asset/instructions/tuzi_zh/";
                // Must be set before buildImagePaths runs below, because that is when the list
                // size is read from imageCount.
                imageCount = 7;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(currentActivity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        ImageAdapter adapter = new ImageAdapter(R.layout.item_image, buildImagePaths(assetBaseUrl));
        recyclerView.setAdapter(adapter);

    }


    @OnClick({R.id.ivBack})
    public void onClick() {
        finish();
    }

    private class ImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public ImageAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NotNull BaseViewHolder helper, String item) {
            ImageView ivImage = helper.getView(R.id.ivImage);
            ImageLoader.getInstance().loadUrl(currentActivity, ivImage, item);
        }
    }



}
