/*
 * Shows a shop screen with a looping three-page image carousel, three page indicators, a
 * language-specific go-shop button, and helpers that open store pages either in a web view or
 * through a deep link. initViews stores the language tag in the language field before it calls
 * setAdapter, and the inner ImagePagerAdapter reads that field in createItemView to pick each
 * page's image. Page changes and page images both map pager positions to real pages with position
 * % 3, so the lit indicator matches the image shown. Clicks arrive in onViewClicked through the
 * binding class; it either finishes the activity or opens the configured web URL.
 */
package com.syraro.android.ui.shop;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.syraro.android.App;
import com.syraro.android.R;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.views.looppager.AutoPlayViewPager;
import com.syraro.android.views.looppager.LoopPagerAdapter;

import lib.log.util.Logger;

import java.util.Arrays;
import java.util.List;

public class GShopActivity extends SuperBaseActivity {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ivGoShop)
    ImageView ivGoShop;
    @BindView(R.id.viewPager)
    AutoPlayViewPager viewPager;
    @BindView(R.id.indicator1)
    ImageView indicator1;
    @BindView(R.id.indicator2)
    ImageView indicator2;
    @BindView(R.id.indicator3)
    ImageView indicator3;
    /**
     * Language tag from CommonUtils.getMyLanguage, set once in initViews and read by
     * ImagePagerAdapter for every page; a page created while it is still null would throw
     * NullPointerException on language.equals.
     */
    String language;
    /**
     * These three values are the case labels in openShop; they work in a switch only because each
     * is final with a constant initializer, so they must stay that way.
     */
    private final int typeTaobao = 1;
    private final int typeTmall = 2;
    private final int typeJd = 3;

    /**
     * 打开链接
     */
    public static void openUrl(Activity activity, String url) {
        // Any exception from building or starting the intent is caught and printed, for example
        // ActivityNotFoundException when no installed app handles the URL scheme, so a failed
        // launch shows the user nothing.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.ivBack, R.id.ivGoShop})
    public void onViewClicked(View view) {
        // Only ivBack and ivGoShop are wired to this handler, so any other id falls through and
        // does nothing.
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivGoShop:
                // Config can be null, for example before it has loaded; the tap is then ignored
                // rather than crashing on the taobaoUrl field.
                if (App.getInstance().getConfig() != null) {
                    CommonUtils.startWebActivity(currentActivity, App.getInstance().getConfig().taobaoUrl, false);
                }
                break;
        }
    }

    @Override
    protected void initViews() {
        tvTitle.setText(getString(R.string.shop));

        language = CommonUtils.getMyLanguage();
        // Matching is exact and case-sensitive: any tag not listed, such as zh-HK or en-GB, falls
        // to the final else and gets gg_button_en.
        if (language.equals("zh-CN")) {
            ivGoShop.setBackgroundResource(R.mipmap.gg_button_c);
        } else if (language.equals("zh-TW")) {
            ivGoShop.setBackgroundResource(R.mipmap.gg_button_tw);
        } else if (language.equals("ja-JP")) {
            ivGoShop.setBackgroundResource(R.mipmap.gg_button_jp);
        } else if (language.equals("ru-RU")) {
            ivGoShop.setBackgroundResource(R.mipmap.gg_button_ru);
        } else {
            ivGoShop.setBackgroundResource(R.mipmap.gg_button_en);
        }

        // Only the list size is used, through getRealCount, so there are three real pages, one per
        // image and indicator. The Integer values are never read.
        ImagePagerAdapter adapter = new ImagePagerAdapter(Arrays.asList(new Integer[]{
                0, 1, 2
        }));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The divisor 3 is hard-coded and must equal getRealCount; it folds any pager
                // position onto a real page, e.g. position 4 gives 4 % 3 = 1, which lights
                // indicator2 only.
                switch (position % 3) {
                    case 0:
                        indicator1.setImageResource(R.mipmap.v2_shop_in);
                        indicator2.setImageResource(R.mipmap.v2_shop_out);
                        indicator3.setImageResource(R.mipmap.v2_shop_out);
                        break;
                    case 1:
                        indicator1.setImageResource(R.mipmap.v2_shop_out);
                        indicator2.setImageResource(R.mipmap.v2_shop_in);
                        indicator3.setImageResource(R.mipmap.v2_shop_out);
                        break;
                    default:
                        indicator1.setImageResource(R.mipmap.v2_shop_out);
                        indicator2.setImageResource(R.mipmap.v2_shop_out);
                        indicator3.setImageResource(R.mipmap.v2_shop_in);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Position 3 maps to real page 0 (3 % 3), the first image, whose indicator state matches
        // indicator1.
        viewPager.setCurrentItem(3);
    }

    /**
     * openType 1, 2 or 3 picks a store target, and any other value does nothing. Types 2 and 3
     * open a deep link only when the named package is installed; otherwise they only call
     * Logger.printTag.
     */
    public void openShop(int openType) {
        switch (openType) {
            case typeTaobao: {
                if (App.getInstance().getConfig() != null) {
                    CommonUtils.startWebActivity(currentActivity, App.getInstance().getConfig().taobaoUrl, false);
                }
                break;
            }
            case typeTmall: {
                if (CommonUtils.isPkgInstalled2(this, "com.tmall.wireless")) {
                    openUrl(this, "tmall://page.tm/shop?shopId=185441148");
                } else {
                    Logger.printTag("OPEN_SHOP", "您还没有安装天猫客户端！");
                }

                break;
            }
            case typeJd: {
                if (CommonUtils.isPkgInstalled2(this, "com.jingdong.app.mall")) {
                    openUrl(this, "openapp.jdmobile://virtual?params=%7B%22sourceValue%22:%220_productDetail_97%22,%22des%22:%22productDetail%22,%22skuId%22:%22185441148%22,%22category%22:%22jump%22,%22sourceType%22:%22PCUBE_CHANNEL%22%7D");
                } else {
                    Logger.printTag("OPEN_SHOP", "您还没有安装淘宝客户端！");
                }
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gg_shop;
    }

    //判断淘宝存不存在
    public boolean canResolveTaobaoShop() {
        // Checks whether an installed activity can handle the store deep link without starting it:
        // resolveActivity returns null when no activity matches, so the method returns true only
        // when one does.
        Uri uri = Uri.parse("taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id=" +
                427040503);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager packageManager = getPackageManager();
        ComponentName componentName = intent.resolveActivity(packageManager);
        Logger.d("----" + componentName);
        return componentName != null;
    }

    /**
     * Non-static inner class so createItemView can read the activity's language field; it supplies
     * one inflated page per real item, and LoopPagerAdapter takes care of looping over them.
     */
    public class ImagePagerAdapter extends LoopPagerAdapter {

        private List<Integer> items;

        public ImagePagerAdapter(List<Integer> items) {
            this.items = items;
        }

        @Override
        public View createItemView(LayoutInflater inflater, final int position) {
            // Inflated with no parent, so root layout params declared in item_shop_image are not
            // applied here.
            View itemView = inflater.inflate(R.layout.item_shop_image, null, false);
            ImageView ivBg = itemView.findViewById(R.id.ivBg);


            // Uses the same position % 3 as onPageSelected so the image and the lit indicator stay
            // in step. Page 0 uses one image for every language, while pages 1 and 2 pick per tag
            // and use the en or e suffixed asset for unlisted tags.
            switch (position % 3) {
                case 0:
                    if (language.equals("zh-CN")) {
                        ivBg.setImageResource(R.mipmap.tuzi_shop);
                    } else if (language.equals("zh-TW")) {
                        ivBg.setImageResource(R.mipmap.tuzi_shop);
                    } else if (language.equals("ja-JP")) {
                        ivBg.setImageResource(R.mipmap.tuzi_shop);
                    } else if (language.equals("ru-RU")) {
                        ivBg.setImageResource(R.mipmap.tuzi_shop);
                    } else {
                        ivBg.setImageResource(R.mipmap.tuzi_shop);
                    }

                    break;
                case 1:
                    if (language.equals("zh-CN")) {
                        ivBg.setImageResource(R.mipmap.v2_shop_taozi);
                    } else if (language.equals("zh-TW")) {
                        ivBg.setImageResource(R.mipmap.v2_shop_taozi);
                    } else if (language.equals("ja-JP")) {
                        ivBg.setImageResource(R.mipmap.shop_taozi_ja);
                    } else if (language.equals("ru-RU")) {
                        ivBg.setImageResource(R.mipmap.shop_taozi_ru);
                    } else {
                        ivBg.setImageResource(R.mipmap.shop_taozi_en);
                    }
                    break;
                default:
                    if (language.equals("zh-CN")) {
                        ivBg.setImageResource(R.mipmap.gg_bg_c);
                    } else if (language.equals("zh-TW")) {
                        ivBg.setImageResource(R.mipmap.gg_bg_c);
                    } else if (language.equals("ja-JP")) {
                        ivBg.setImageResource(R.mipmap.gg_bg_jp);
                    } else if (language.equals("ru-RU")) {
                        ivBg.setImageResource(R.mipmap.gg_bg_ru);
                    } else {
                        ivBg.setImageResource(R.mipmap.gg_bg_e);
                    }
                    break;
            }

            return itemView;
        }

        @Override
        public int getRealCount() {
            // Null-safe count of real pages; with the list built in initViews this is 3.
            return items == null ? 0 : items.size();
        }
    }
}
