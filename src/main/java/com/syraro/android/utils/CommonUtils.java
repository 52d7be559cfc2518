/*
 * Static helpers for an Android app: date and duration formatting, clipboard copying, MD5-based
 * cache file names, language resolution, user session and consent flags, installed-package checks,
 * and a family of dialogs. Most dialogs start from getDefaultMiddleDialog or getBottomDialog,
 * which create, show and lay out the window. The calling method then fills in and wires the views
 * of the returned, already visible dialog. Language state flows from the language_app preference
 * through getLanguage and getMyLanguage into the dialogs and getLanguageName, and the language
 * pickers write it back through LocaleHelper. Session and consent state live in PrefsUtils under
 * USER_INFO and Agreement, and App holds the in-memory user.
 */
package com.syraro.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import lib.log.util.Logger;

import com.github.chrisbanes.photoview.PhotoView;
import com.syraro.android.App;
import com.syraro.android.R;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.models.ChengjiuModel;
import com.syraro.android.models.ConfigModel;
import com.syraro.android.models.PopModel;
import com.syraro.android.models.UserInfo;
import com.syraro.android.ui.other.WebActivity;
import com.syraro.android.ui.user.LoginCheckActivity;
import com.syraro.android.views.IndicatorView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class CommonUtils {
    /**
     * Formats the current moment as year-month-day in the device's default time zone. A new
     * SimpleDateFormat is built on each call, so no formatter instance is shared between threads.
     */
    public static String getTodayDate() {
        long time = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(time));
    }

    /**
     * Same approach as getTodayDate, with a full date and 24-hour time pattern. getDays, getTime
     * and getBorn parse this same pattern back.
     */
    public static String getCurrentDate() {
        long time = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(time));
    }
    /**
     * Only the 24-hour time of day, without the date, in the default time zone.
     */
    public static String getTodayTimeDate() {
        long time = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        return format.format(new Date(time));
    }

    /**
     * Puts copyStr on the system clipboard through the given context's service. Returns true on
     * success and false if any exception occurs, for example with a null context. Unlike copyStr,
     * failures are swallowed and reported through the return value.
     */
    public static boolean copy(Context context, String copyStr) {
        try {
            //获取剪贴板管理器：
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // 创建普通字符型ClipData
            ClipData mClipData = ClipData.newPlainText("Label", copyStr);
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Builds and shows a full-size dialog anchored at the bottom, using the model_anim animation
     * style. setContentView runs after show(), so the returned dialog is already visible and views
     * from layout id can be looked up at once. Touching outside cancels it.
     */
    public static Dialog getBottomDialog(Activity mContext, int id) {
        Dialog mBottomDialog = new Dialog(mContext, R.style.dialog_style_black);
        mBottomDialog.setCanceledOnTouchOutside(true);
        mBottomDialog.show();
        Window window = mBottomDialog.getWindow();
        window.setContentView(id);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.model_anim); //添加动画
        return mBottomDialog;
    }

    /**
     * Base for most dialogs here: centred, full width and content height, with a 0.8 dim behind
     * it. An outside touch does not close it, and it is already shown on return. If the layout has
     * a view with id cancelAction, that view dismisses the dialog; callers such as showAgree
     * replace that listener by setting their own.
     */
    public static Dialog getDefaultMiddleDialog(Activity mContext, int id) {
        Dialog dialog = new Dialog(mContext, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        // dimAmount only has an effect together with FLAG_DIM_BEHIND, which is added just below.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0.8f;//设置背景透明度
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setContentView(id);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.model_anim); //添加动画
        if (dialog.findViewById(R.id.cancelAction) != null) {
            dialog.findViewById(R.id.cancelAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        return dialog;
    }

    /**
     * Full-screen pager over the image URLs, opened at index positon, with an IndicatorView linked
     * to the pager. Each page inflates its own layout and loads its URL into a PhotoView; tapping
     * any page dismisses the whole dialog. Views are looked up after show() because the content
     * view is set right after it.
     */
    public static Dialog showImagePager(Activity activity, List<String> images, int positon) {
        Dialog dialog = new Dialog(activity, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_image_pager);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        ViewPager viewPager = (ViewPager) dialog.findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are keyed by their own root view, because instantiateItem returns the
                // inflated layout itself as the page object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated with a null parent and added to container by hand below; destroyItem
                // removes the same view again when the pager drops the page.
                View layout = LayoutInflater.from(activity).inflate(R.layout.layout_page_image, null);
                PhotoView photoView = (PhotoView) layout.findViewById(R.id.photoView);
                ImageLoader.getInstance().loadUrl(activity, photoView, images.get(position));
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                container.addView(layout);
                return layout;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);

            }
        });
        // Called after the adapter is attached, so the index is applied against the images count.
        viewPager.setCurrentItem(positon);
        // The dot count equals images.size() and the selected dot is set to positon, so the
        // indicator starts in step with the page chosen above.
        IndicatorView mIndicatorView = (IndicatorView) dialog.findViewById(R.id.indicatorView);
        mIndicatorView.setCount(images.size());
        mIndicatorView.setupWithViewPager(viewPager);
        mIndicatorView.setSelect(positon);
        mIndicatorView.setIndicatorTransformer(new IndicatorView.DefaultTransformer());
        return dialog;
    }

    /**
     * Same bottom dialog as the two-argument overload. The show listener is attached before
     * show(), so it also fires for this first showing.
     */
    public static Dialog getBottomDialog(Activity mContext, int id, DialogInterface.OnShowListener onShowListener) {
        Dialog mBottomDialog = new Dialog(mContext, R.style.dialog_style_black);
        mBottomDialog.setOnShowListener(onShowListener);
        mBottomDialog.setCanceledOnTouchOutside(true);
        mBottomDialog.show();
        Window window = mBottomDialog.getWindow();
        window.setContentView(id);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.model_anim); //添加动画
        return mBottomDialog;
    }

    /**
     * Shows the home popup image from dataBean.style in a centred dialog that outside touches
     * cannot close. The close button dismisses first and then calls listener, so the listener runs
     * with the dialog already gone. The popup id is stored under HOME_POP_ID2 each time, recording
     * which popup was last displayed.
     */
    public static void showHomePop(SuperBaseActivity mContext, PopModel.DataBean dataBean, View.OnClickListener listener) {
        Dialog dialog = CommonUtils.getDefaultMiddleDialog(mContext, R.layout.dialog_home_pop);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.ivClosePop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        });
        ImageView ivBg = (ImageView) dialog.findViewById(R.id.ivBg);
        ImageLoader.getInstance().loadUrl(mContext, ivBg, dataBean.style);
        // The dialog is already visible from getDefaultMiddleDialog, so this call does not open a
        // second window.
        dialog.show();
        PrefsUtils.putString("HOME_POP_ID2",dataBean.id);
    }

    /**
     * Achievement card filled from achBean: pic3x as the image background, then the name and
     * description, then the createTime date from getTime followed by the localized get string. The
     * button dismisses first, which fires onDismiss with null, and then calls listener with the
     * button view. A cancel fires onCancel and then onDismiss, each with null. Callers must
     * therefore treat a null view as the dialog closing and accept repeated calls.
     */
    public static void showChengjiuDialog(AppCompatActivity mContext, ChengjiuModel.DataBean.AchBean achBean, View.OnClickListener listener) {
        Dialog dialog = CommonUtils.getDefaultMiddleDialog(mContext, R.layout.dialog_chengjiu_layout);
        ImageView ivImage = (ImageView) dialog.findViewById(R.id.ivImage);
        ImageLoader.getInstance().loadUrlAsBackground(mContext, ivImage, achBean.pic3x);
        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(achBean.name);
        ((TextView) dialog.findViewById(R.id.tvContent)).setText(achBean.description);
        ((TextView) dialog.findViewById(R.id.tvGetText)).setText(getTime(achBean.createTime) + " " + mContext.getString(R.string.get));
        dialog.findViewById(R.id.sbDetermine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);

            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onClick(null);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onClick(null);

            }
        });
    }

    /**
     * Same achievement card without a callback. The button only dismisses it, and outside touches
     * do not close it.
     */
    public static void showChengjiuDialog(AppCompatActivity mContext, ChengjiuModel.DataBean.AchBean achBean) {
        Dialog dialog = CommonUtils.getDefaultMiddleDialog(mContext, R.layout.dialog_chengjiu_layout);
        ImageView ivImage = (ImageView) dialog.findViewById(R.id.ivImage);
        ImageLoader.getInstance().loadUrlAsBackground(mContext, ivImage, achBean.pic3x);
        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(achBean.name);
        ((TextView) dialog.findViewById(R.id.tvContent)).setText(achBean.description);
        ((TextView) dialog.findViewById(R.id.tvGetText)).setText(getTime(achBean.createTime) + " " + mContext.getString(R.string.get));
        dialog.findViewById(R.id.sbDetermine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows a notice dialog that closes itself after four seconds. For ja-JP, both text lines get
     * a size converted from 3 mm by AutoSizeUtils. The Handler binds to the calling thread's
     * Looper, so this must be called from the UI thread.
     */
    public static Dialog showIsUseDialog(SuperBaseActivity mContext) {
        Logger.log("================ showIsUseDialog ============");
        Dialog dialog = CommonUtils.getDefaultMiddleDialog(mContext, R.layout.dialog_is_used);
        if (CommonUtils.getMyLanguage().equals("ja-JP")){
            ((TextView) dialog.findViewById(R.id.tvUse1)).setTextSize(AutoSizeUtils.mm2px(mContext,3f));
            ((TextView) dialog.findViewById(R.id.tvUse2)).setTextSize(AutoSizeUtils.mm2px(mContext,3f));
        }
        dialog.setCanceledOnTouchOutside(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The dialog may already have been closed some other way within the four seconds;
                // the isShowing check skips the dismiss in that case.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 4 * 1000);
        dialog.show();
        return dialog;
    }

    /**
     * Month and day with Chinese month and day markers, plus 24-hour time, in the default time
     * zone.
     */
    public static String getDetailTitleTime(long startTime) {
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
        return format.format(new Date(startTime));
    }

    /**
     * Whole seconds since startTime in milliseconds. Integer division truncates, so 2999 ms
     * elapsed gives 2, and a startTime in the future gives a negative value.
     */
    public static long getUseTimeSec(long startTime) {
        return (System.currentTimeMillis() - startTime) / 1000;
    }

    /**
     * Time elapsed since startTime, shown as minutes and seconds. More than 3,600,000 ms (one
     * hour) returns the fixed text more hours. Below that, the duration is formatted as if it were
     * an instant in the default zone, and only its minute and second fields are printed.
     */
    public static String getUseTimeFormat(long startTime) {
        SimpleDateFormat format;
        long useTime = System.currentTimeMillis() - startTime;
        if (useTime > 1000 * 60 * 60) {
            return "more hours";
        } else {
            format = new SimpleDateFormat("mm:ss");
            return format.format(useTime);
        }
    }

    public static String getTimeAt(long startTime) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(startTime));
    }
    /**
     * Only the seconds field, 00 to 59, of the given instant.
     */
    public static String getTimeSS(long startTime) {
        SimpleDateFormat format = new SimpleDateFormat("ss");
        return format.format(new Date(startTime));
    }


    /**
     * Two-digit year, month and day separated by slashes, in the default time zone.
     */
    public static String getTimeYYMMDD(long startTime) {
        SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd");
        return format.format(new Date(startTime));
    }

    /**
     * Whole days elapsed since a yyyy-MM-dd HH:mm:ss timestamp read in the default time zone. If
     * parsing fails, date keeps its value of now, so the result is 0. The division truncates, so a
     * timestamp 47 hours ago gives 1.
     */
    public static long getDays(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        try {
            date = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long day = (System.currentTimeMillis() - date.getTime()) / 1000 / 86400;
        return day;
    }

    /**
     * Takes a duration in seconds, not a start time. For example, 3725 seconds becomes 3,725,000
     * ms and prints 01:02:05. Anything over 86,400,000 ms (24 hours) returns more hours.
     */
    public static String getTodayUseTimeFormat(long startTime) {
        SimpleDateFormat format;
        long useTime = startTime * 1000;
        if (useTime > 1000 * 60 * 60 * 24) {
            return "more hours";
        } else {
            format = new SimpleDateFormat("HH:mm:ss");
            // Formatting in GMT keeps the device's zone offset out of the hour field, so zero
            // seconds prints 00:00:00 on any device.
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return format.format(useTime);
        }
    }

    /**
     * Returns a file URI for a cached image named pre_, then the MD5 of imageKey, then .jpg,
     * inside the app's images subdirectory. The same pre and key always map to the same file.
     * createNewFile leaves an existing file untouched, and an IOException is only logged, so the
     * URI is returned even if the file could not be created.
     */
    public static Uri getImageFileUri(String pre, String imageKey) {
        File appCache = FileUtils.getAppSubDirectory("images");
        File imageCache = new File(appCache, pre + "_" + CommonUtils.getMd5(imageKey) + ".jpg");
        try {
            Logger.log(imageCache.getAbsoluteFile());
            imageCache.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.fromFile(imageCache);
    }


    /**
     * Same naming and error handling as getImageFileUri, but the file goes in the application
     * cache directory obtained from App.
     */
    public static Uri getAppImageFileUri(String pre, String imageKey) {
        File appCache = App.getInstance().getCacheDir();
        File imageCache = new File(appCache, pre + "_" + CommonUtils.getMd5(imageKey) + ".jpg");
        try {
            Logger.log(imageCache.getAbsoluteFile());
            imageCache.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.fromFile(imageCache);
    }


    /**
     * Lowercase hex MD5 of val's bytes in the platform default charset; for non-null input the
     * result always has 32 characters. The method returns null only if MD5 is unavailable, and a
     * null val throws.
     */
    public static String getMd5(String val) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(val.getBytes());
            byte[] m = md5.digest();// 计算摘要
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < m.length; i++) { // 字节数组转换为十六进制数
                // Java bytes are signed, so -1 becomes 255 and prints ff. Values below 16 get a
                // leading zero, so 10 prints 0a instead of a, keeping two digits per byte.
                int shortstr = m[i];
                if (shortstr < 0) {
                    shortstr += 256;
                }
                if (shortstr < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(shortstr));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only a list of exactly ten avatars is split. Sex 1 gets entries 4 through 9 (six items); any
     * other value, including null, gets entries 0 through 2 (three items). Lists of any other size
     * come back unchanged. The sublists are views on avatarUrls, so a change to one shows up in
     * the other.
     */
    public static List<ConfigModel.ConfigBean.AvatarUrlBean> getSexAvatar(String sex, List<ConfigModel.ConfigBean.AvatarUrlBean> avatarUrls) {
        if (avatarUrls.size() == 10) {
            if ("1".equals(sex)) {
                return avatarUrls.subList(4, 10);
            } else {
                return avatarUrls.subList(0, 3);
            }
        } else {
            return avatarUrls;
        }
    }

    public static String getTextNotNull(String str) {
        return str == null ? "" : str;
    }

    /**
     * Reformats a yyyy-MM-dd HH:mm:ss string as yyyy.MM.dd, with zero-padded month and day. On a
     * parse failure it falls back to the Date(String) constructor, which throws
     * IllegalArgumentException if it cannot read the text either.
     */
    public static String getTime(String createTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(createTime);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date(createTime);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(date);
    }

    /**
     * Same parsing and fallback as getTime, but the output pattern yyyy.M.d drops leading zeros,
     * so month 3 prints as 3 instead of 03.
     */
    public static String getBorn(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date(time);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.M.d");
        return sdf.format(date);
    }


    /**
     * The user's saved language choice, or null when none has been saved; getMyLanguage adds the
     * locale fallback on top of this.
     */
    public static String getLanguage() {
        return PrefsUtils.getString("language_app", null);
    }

    /**
     * Masks the mobile number of the in-memory user. With 11 or more characters, the first three
     * and everything from index 7 on are kept, so 12345678901 becomes 123****8901. Shorter numbers
     * have their second half replaced, so 12345 (split at index 2) becomes 12****. Empty or null
     * gives just ****. App must already hold a user with an account, or the first line throws.
     */
    public static String getPhone() {
        String phone = App.getInstance().getUserInfo().account.mobile;
        if (!TextUtils.isEmpty(phone)) {
            if (phone.length() >= 11) {
                String front = phone.substring(0, 3);
                phone = front + "****" + phone.substring(7);
            } else {
                phone = phone.replace(phone.substring(phone.length() / 2), "****");
            }
        } else {
            phone = "****";
        }
        return phone;
    }

    /**
     * Resolves the language code in use. A saved choice always wins. Otherwise a TW country or a
     * locale string containing Hant gives zh-TW, CN gives zh-CN, and every other locale gives
     * en-US. So ru-RU and ja-JP can only come from a saved choice.
     */
    public static String getMyLanguage() {
        String lang;
        if (CommonUtils.getLanguage() == null) {
            if (Locale.getDefault().getCountry().equalsIgnoreCase("TW") ||
                    Locale.getDefault().toString().contains("Hant")) {
                lang = "zh-TW";
            } else if (Locale.getDefault().getCountry().equalsIgnoreCase("CN")) {
                lang = "zh-CN";
            } else {
                lang = "en-US";
            }
        } else {
            lang = CommonUtils.getLanguage();
        }
        return lang;
    }

    /**
     * Maps the code from getMyLanguage to a display name; any code not listed falls back to
     * English.
     */
    public static String getLanguageName() {
        String lang = getMyLanguage();
        String langName;
        switch (lang) {
            case "zh-CN":
                langName = "简体中文";
                break;
            case "zh-TW":
                langName = "繁體中文";
                break;
            case "en-US":
                langName = "English";
                break;
            case "ru-RU":
                langName = "RUSSIAN";
                break;
            case "ja-JP":
                langName = "日本語";
                break;
            default:
                langName = "English";
                break;
        }
        return langName;
    }

    /**
     * Asks for confirmation using the choice layout. On confirm, the stored and in-memory user are
     * cleared before the login screen is started, and then App.exitApp runs with the activity.
     * Declining relies on the cancelAction listener set up by getDefaultMiddleDialog, if the
     * layout has that view.
     */
    public static void logout(final Activity activity) {
        final Dialog dialog = CommonUtils.getDefaultMiddleDialog(activity, R.layout.dialog_choice_layout);
        ((TextView) dialog.findViewById(R.id.tvTitle)).setText("是否确定退出？");
        dialog.findViewById(R.id.completedAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CommonUtils.clearUser();
                activity.startActivity(new Intent(activity, LoginCheckActivity.class));
                App.exitApp(activity);
            }
        });
    }

    /**
     * Support contact dialog. The three contact texts come from the kf_phone, kf_wechat and
     * kf_email preferences; a missing or empty value leaves the layout's own text in place.
     * Tapping any of the three copies its current text through copyStr and shows a top toast.
     */
    public static Dialog showServiceDialog(SuperBaseActivity context) {
        Dialog dialog = CommonUtils.getDefaultMiddleDialog(context, R.layout.dialog_link_service);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.sbTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("弹窗");
            }
        });
        TextView phoneView = (TextView) dialog.findViewById(R.id.tvPhone);
        TextView ytbTextView = (TextView) dialog.findViewById(R.id.tvInsText);
        TextView mailView = (TextView) dialog.findViewById(R.id.tvMail);
        String phone = PrefsUtils.getString("kf_phone", null);
        String wechat = PrefsUtils.getString("kf_wechat", null);
        String mail = PrefsUtils.getString("kf_email", null);
        String currentLanguage=getMyLanguage();
        if(currentLanguage.equals("zh-CN") || currentLanguage.equals("zh-TW")){
            ((ImageView) dialog.findViewById(R.id.ivPhone)).setImageResource(R.mipmap.a_shiyanshi_dianhua);
            ((ImageView) dialog.findViewById(R.id.ivInsIcon)).setImageResource(R.mipmap.weixin_icon);
        }else{
            ((ImageView) dialog.findViewById(R.id.ivPhone)).setImageResource(R.mipmap.twitter_icon);
            ((ImageView) dialog.findViewById(R.id.ivInsIcon)).setImageResource(R.mipmap.ins_icon);
        }
        ((ImageView) dialog.findViewById(R.id.ivPhone)).setImageResource(R.mipmap.twitter_icon);
        ((ImageView) dialog.findViewById(R.id.ivInsIcon)).setImageResource(R.mipmap.ins_icon);
        if (!TextUtils.isEmpty(wechat)) {
            ytbTextView.setText(wechat);
        }
        if (!TextUtils.isEmpty(phone)) {
            phoneView.setText(phone);
        }
        if (!TextUtils.isEmpty(mail)) {
            mailView.setText(mail);
        }

        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.copyStr(phoneView.getText().toString());
                context.showTopToast(context.getString(R.string.copy_success));
            }
        });
        mailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.copyStr(mailView.getText().toString());
                context.showTopToast(context.getString(R.string.copy_success));
            }
        });
        ytbTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.copyStr(ytbTextView.getText().toString());
                context.showTopToast(context.getString(R.string.copy_success));
            }
        });
        return dialog;
    }

    /**
     * Opens WebActivity with url under EXTRA_VALUE, and full passed as EXTRA_HIDE_TOOLBAR.
     */
    public static void startWebActivity(Activity mContext, String url, boolean full) {
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("EXTRA_VALUE", url);
        intent.putExtra("EXTRA_HIDE_TOOLBAR", full);
        mContext.startActivity(intent);
    }

    /**
     * Both copies are cleared: getUserInfo reads the persisted one, while getPhone reads the one
     * held by App.
     */
    public static void clearUser() {
        PrefsUtils.putObject("USER_INFO", null);
        App.getInstance().setUserInfo(null);
    }

    /**
     * Reads the persisted user, not App's in-memory copy, so the two can differ unless both are
     * written together.
     */
    public static UserInfo getUserInfo() {
        return PrefsUtils.getObject("USER_INFO", UserInfo.class);
    }

    /**
     * Uses the application context and does not catch errors, unlike copy, which takes a context
     * and reports failure as false.
     */
    public static void copyStr(String str) {
        ClipboardManager cmb = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("SyraRo", str);
        cmb.setPrimaryClip(clip);
    }
    public static void setAgree() {
        PrefsUtils.putBoolean("Agreement", true);
    }

    /**
     * Returns true when key has no value or an empty value, and stores show under it at the same
     * moment. Every later call with the same key then returns false.
     */
    public static boolean isFirst(String key){
        if (TextUtils.isEmpty(PrefsUtils.getString(key,null))){
            PrefsUtils.putString(key,"show");
            return true;
        }
        return false;
    }

    /**
     * Stays false until setAgree has stored the flag.
     */
    public static boolean isAgree() {
        return PrefsUtils.getBoolean("Agreement", false);
    }
    /**
     * Consent dialog whose cancel listener replaces the dismiss-only one from
     * getDefaultMiddleDialog, so declining also exits the app. Confirming dismisses the dialog and
     * persists the flag that isAgree reads. Outside touches do not close it.
     */
    public static void showAgree(Activity activity) {
        Dialog agreeMentDialog = CommonUtils.getDefaultMiddleDialog(activity, R.layout.dialog_agreement_layout);
        agreeMentDialog.findViewById(R.id.cancelAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeMentDialog.dismiss();
                App.exitApp(activity);
            }
        });
        agreeMentDialog.findViewById(R.id.completedAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeMentDialog.dismiss();
                CommonUtils.setAgree();
            }
        });


    }



    /**
     * Language picker with a confirmation step. lang is read once when the picker opens, its
     * option is pre-selected, and the Japanese option is hidden. Choosing an option opens the
     * activity's confirm dialog with the restart notice. Confirming then either closes the picker,
     * when the option equals the current language, or saves the new code through LocaleHelper.
     */
    public static void showLanguageDialog(SuperBaseActivity context) {
        String lang=getMyLanguage();
        Logger.e(lang);
        Dialog dialog = CommonUtils.getDefaultMiddleDialog(context, R.layout.dialog_language);
        dialog.setCanceledOnTouchOutside(true);
        TextView chinaView = (TextView) dialog.findViewById(R.id.tvChina);
        TextView chinaTwView = (TextView) dialog.findViewById(R.id.tvChinaTW);
        TextView russianView = (TextView) dialog.findViewById(R.id.tvRussian);
        TextView japanView = (TextView) dialog.findViewById(R.id.tvJP);
        TextView englishView = (TextView) dialog.findViewById(R.id.tvEnglish);
        japanView.setVisibility(View.GONE);
        switch (lang){
            case "zh-CN":
                chinaView.setSelected(true);
                break;
            case "zh-TW":
                chinaTwView.setSelected(true);
                break;
            case "en-US":
                englishView.setSelected(true);
                break;
            case "ja-JP":
                japanView.setSelected(true);
                break;
            case "ru-RU":
                russianView.setSelected(true);
                break;
            default:
                break;
        }
        chinaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.showConfirmDialogNew(context.getString(R.string.warm_tips), context.getString(R.string.need_restart)
                        , context.getString(R.string.determine), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // lang was captured when the picker opened and is not read again, so this
                        // compares against the language in use at that moment.
                        if (lang.equals("zh-CN")){
                            dialog.dismiss();
                        }else {
                            LocaleHelper.saveLanguage(context, "zh-CN");
                        }
                    }
                });
            }
        });
        chinaTwView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.showConfirmDialogNew(context.getString(R.string.warm_tips), context.getString(R.string.need_restart)
                        , context.getString(R.string.determine), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lang.equals("zh-TW")){
                            dialog.dismiss();
                        }else {
                            LocaleHelper.saveLanguage(context, "zh-TW");
                        }
                    }
                });
            }
        });
        russianView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.showConfirmDialogNew(context.getString(R.string.warm_tips), context.getString(R.string.need_restart)
                        , context.getString(R.string.determine), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lang.equals("ru-RU")){
                            dialog.dismiss();
                        }else {
                            LocaleHelper.saveLanguage(context, "ru-RU");
                        }
                    }
                });
            }
        });
        japanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.showConfirmDialogNew(context.getString(R.string.warm_tips), context.getString(R.string.need_restart)
                        , context.getString(R.string.determine), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lang.equals("ja-JP")){
                            dialog.dismiss();
                        }else {
                            LocaleHelper.saveLanguage(context, "ja-JP");
                        }
                    }
                });
            }
        });
        englishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.showConfirmDialogNew(context.getString(R.string.warm_tips), context.getString(R.string.need_restart)
                        , context.getString(R.string.determine), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lang.equals("en-US")){
                            dialog.dismiss();
                        }else {
                            LocaleHelper.saveLanguage(context, "en-US");
                        }
                    }
                });
            }
        });
    }

    /**
     * Same picker as showLanguageDialog but without the confirmation step. Tapping a different
     * language saves it through LocaleHelper at once; tapping the current one only closes the
     * picker.
     */
    public static void showLanguageDialogA(SuperBaseActivity activity) {
        String lang=getMyLanguage();
        Logger.e(lang);
        Dialog dialog = CommonUtils.getDefaultMiddleDialog(activity, R.layout.dialog_language);
        dialog.setCanceledOnTouchOutside(true);
        TextView chinaView = (TextView) dialog.findViewById(R.id.tvChina);
        TextView chinaTwView = (TextView) dialog.findViewById(R.id.tvChinaTW);
        TextView japanView = (TextView) dialog.findViewById(R.id.tvJP);
        TextView englishView = (TextView) dialog.findViewById(R.id.tvEnglish);
        TextView russianView = (TextView) dialog.findViewById(R.id.tvRussian);
        japanView.setVisibility(View.GONE);
        switch (lang){
            case "zh-CN":
                chinaView.setSelected(true);
                break;
            case "zh-TW":
                chinaTwView.setSelected(true);
                break;
            case "en-US":
                englishView.setSelected(true);
                break;
            case "ja-JP":
                japanView.setSelected(true);
                break;
            case "ru-RU":
                russianView.setSelected(true);
                break;
            default:
                break;
        }
        chinaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (lang.equals("zh-CN")){
                    dialog.dismiss();
                }else {
                    LocaleHelper.saveLanguage(activity, "zh-CN");
                }
            }
        });
        chinaTwView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lang.equals("zh-TW")){
                    dialog.dismiss();
                }else {
                    LocaleHelper.saveLanguage(activity, "zh-TW");
                }
            }
        });
        japanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (lang.equals("ja-JP")){
                    dialog.dismiss();
                }else {
                    LocaleHelper.saveLanguage(activity, "ja-JP");
                }
            }
        });
        englishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lang.equals("en-US")){
                    dialog.dismiss();
                }else {
                    LocaleHelper.saveLanguage(activity, "en-US");
                }
            }
        });
        russianView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lang.equals("ru-RU")){
                    dialog.dismiss();
                }else {
                    LocaleHelper.saveLanguage(activity, "ru-RU");
                }
            }
        });

    }

    /**
     * Looks the package up directly; NameNotFoundException means it is not installed and yields
     * false.
     */
    public static boolean isPkgInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }
    /**
     * Scans the full list of installed packages for an exact name match; any exception is logged
     * and treated as not installed.
     */
    public static boolean isPkgInstalled2(Context context, String appPackageName) {
        try {
            List<PackageInfo> info = context.getPackageManager()
                    .getInstalledPackages(0); // 获取所有已安装程序的包信息

            for (int i = 0; i < info.size(); i++) { // 逐一比对包名
                if (appPackageName.equals(info.get(i).packageName)) { // 判断是否存在指定包名的APP
                    return true;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false; //直接返回false
    }

    /**
     * 检测外部存储是否可写
     */
    public static boolean verifyStoragePermissions() {

        // Checks writability by actually creating test.txt at the external storage root and
        // writing to it. Returns true only if open, write and close all succeed, and the test file
        // is left in place.
        try {
            //检测是否有写的权限
            File sdcardDir = Environment.getExternalStorageDirectory();
            File file = new File(sdcardDir, "test.txt");
            FileOutputStream outStream = new FileOutputStream(file);
            outStream.write("test".getBytes());
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
