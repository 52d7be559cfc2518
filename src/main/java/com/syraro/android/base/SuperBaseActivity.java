/*
 * Base for the app's screens: it sets up locale and view-inflation wrapping, window flags, layout
 * binding and EventBus registration in a fixed order, then hands layout and view setup to
 * subclasses through getLayoutId and initViews. It keeps one shared message-dialog slot and one
 * update-dialog slot, so most message helpers replace whatever the slot held, while the confirm
 * and fail dialogs live in locals and can stack. A single lazily built progress HUD is reused, and
 * the toast helpers dismiss it first. isActive spans start to stop, which also bounds the floating
 * view's life.
 */
package com.syraro.android.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dovar.dtoast.DToast;
import com.gyf.immersionbar.ImmersionBar;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.OkGo;
import com.syraro.android.App;
import com.syraro.android.R;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.LocaleHelper;
import com.syraro.android.views.FloatingView;
import com.syraro.android.views.ScaleImageLoadingButton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import me.jessyan.autosize.internal.CustomAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import lib.log.util.Logger;

public abstract class SuperBaseActivity extends AppCompatActivity implements CustomAdapt {
    /**
     * Holds the runtime subclass's simple name, because getClass is resolved on the actual
     * instance, so log lines name the concrete screen.
     */
    protected String TAG = this.getClass().getSimpleName();

    /**
     * Set to this in onCreate only after the launcher check passes, so it stays null in an
     * instance that finished early; every dialog, toast and HUD helper builds against it.
     */
    public SuperBaseActivity currentActivity;
    public ImmersionBar immersionBar;

    /**
     * True from onStart, onRestart or onResume until onStop; onEvent checks it to ignore events
     * while the screen is not started.
     */
    public boolean isActive = false;

    /**
     * Single slot shared by the one-button, big-button, max-button, min, titled and new-listener
     * dialogs: each dismisses the current one if it is showing before reusing the field.
     */
    Dialog messageDialog;

    /**
     * Holds the update-progress dialog; most one-button message helpers dismiss and null it, so
     * the next showUpdateProgress call builds a fresh one.
     */
    Dialog updateDialog;


    /**
     * Returns the framework's content container, android.R.id.content, the parent of the layout
     * set by setContentView.
     */
    protected static ViewGroup findContentRoot(Activity act) {
        return act.findViewById(android.R.id.content);
    }


    /**
     * 弹出浮层
     */
    private FloatingView floatingView;

    Unbinder butterKnifeUnbinder;


    /**
     * 二次确认弹框
     */
    public void showConfirmDialogJp(String title, String msg, String action, View.OnClickListener listener) {
        // Builds a two-button dialog held in a local rather than messageDialog, so later message
        // helpers do not dismiss it; it differs from showConfirmDialog only in its layout
        // resource.
        final Dialog dialog = CommonUtils.getDefaultMiddleDialog(currentActivity, R.layout.dialog_ios_msg_layout_2_jp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvMsgTitle = dialog.findViewById(R.id.tvMsgTitle);
        TextView tvMsg = dialog.findViewById(R.id.tvMsg);
        ScaleImageLoadingButton tvCancel = dialog.findViewById(R.id.tvCancel);
        ScaleImageLoadingButton tvDetermine = dialog.findViewById(R.id.tvDetermine);


        // Dismissing before the callback means the listener runs with this dialog already gone;
        // listener must be non-null, since it is called unconditionally.
        tvDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                listener.onClick(view);
            }
        });

        // A null or empty title hides the title view instead of leaving a blank header, as
        // TextUtils.isEmpty treats both the same.
        if (TextUtils.isEmpty(title)) {
            tvMsgTitle.setVisibility(View.GONE);
        } else {
            tvMsgTitle.setText(title);
        }

        tvMsg.setText(msg);
        tvDetermine.setText(action);

        // Cancel only dismisses and never reaches the listener.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public void showBigButtonDialog(String msg, String action, final View.OnClickListener listener) {
        // The update dialog is dismissed and forgotten and a showing message dialog is dismissed,
        // so at most one of these helper dialogs is on screen; setCancelable(false) leaves the
        // button as the only way to close it.
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }

        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }

        messageDialog = CommonUtils.getDefaultMiddleDialog(currentActivity, R.layout.dialog_ios_msg_one_big_button);
        messageDialog.setCancelable(false);
        messageDialog.setCanceledOnTouchOutside(false);

        TextView tvMsg = messageDialog.findViewById(R.id.tvMsg);
        ScaleImageLoadingButton tvFinish = messageDialog.findViewById(R.id.tvFinish);

        tvMsg.setText(msg);
        tvFinish.setText(action);

        // The button closes the dialog before the optional listener runs; with a null listener it
        // just closes.
        tvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

    }

    /**
     * Same replacement rules and button flow as showBigButtonDialog, using the
     * dialog_ios_msg_one_max layout.
     */
    public void showMaxButtonDialog(String msg, String action, final View.OnClickListener listener) {
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }

        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }

        messageDialog = CommonUtils.getDefaultMiddleDialog(currentActivity, R.layout.dialog_ios_msg_one_max);
        messageDialog.setCancelable(false);
        messageDialog.setCanceledOnTouchOutside(false);

        TextView tvMsg = messageDialog.findViewById(R.id.tvMsg);
        ScaleImageLoadingButton tvFinish = messageDialog.findViewById(R.id.tvFinish);

        tvMsg.setText(msg);
        tvFinish.setText(action);

        tvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

    }


    /**
     * Same replacement rules as the other one-button helpers, but it takes no listener, so its
     * button only dismisses.
     */
    public void showMinDialog(String msg, String action) {
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }

        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }

        messageDialog = CommonUtils.getDefaultMiddleDialog(currentActivity, R.layout.dialog_ios_msg_min);
        messageDialog.setCancelable(false);
        messageDialog.setCanceledOnTouchOutside(false);

        TextView tvMsg = messageDialog.findViewById(R.id.tvMsg);
        ScaleImageLoadingButton tvFinish = messageDialog.findViewById(R.id.tvFinish);

        tvMsg.setText(msg);
        tvFinish.setText(action);

        tvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });

    }

    /**
     * Built once in showProgress and reused; dismissProgress hides it but keeps the instance for
     * the next show.
     */
    KProgressHUD progressHud;


    /**
     * Returns without showing while finishing. The first call creates a cancellable spinner at
     * animation speed 2; later calls reshow the same HUD, so repeated calls never stack spinners.
     */
    public void showProgress() {
        if (isFinishing()) return;
        if (progressHud == null) {
            progressHud = KProgressHUD.create(currentActivity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .show();
        } else {
            progressHud.show();
        }

    }

    /**
     * Dismisses the progress HUD even when msg is empty, then posts showTopToast to the UI thread
     * so callers on worker threads can use it; null or empty msg shows nothing.
     */
    public void postTopToast(final String msg) {
        dismissProgress();
        if (!TextUtils.isEmpty(msg)) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTopToast(msg);
                }
            });
        }
    }

    public void showTopToast(String msg) {
        if (isFinishing()) return;
        // Inflates toast_view, shows for 3500 ms and places it top-centred with a y offset of 300.
        DToast.make(currentActivity)
                .setView(View.inflate(currentActivity, R.layout.toast_view, null))
                .setText(R.id.message, msg)
                .setDuration(3500)
                .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 300)
                .show();
    }

    /**
     * Same flow as postTopToast but routes to showTopToastSafe, whose exceptions are caught and
     * printed.
     */
    public void postTopToastSafe(final String msg) {
        dismissProgress();
        if (TextUtils.isEmpty(msg)) return;
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showTopToastSafe(msg);
            }
        });
    }

    public void showMiddleToastSafe(String msg) {
        try {
            if (SuperBaseActivity.this.isFinishing()) return;
            // Centred toast from middle_toast_view with DToast's default duration; any exception
            // from building or showing it is printed rather than thrown.
            DToast.make(currentActivity)
                    .setView(View.inflate(currentActivity, R.layout.middle_toast_view, null))
                    .setText(R.id.message, msg)
                    .setGravity(Gravity.CENTER, 0, 0)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showTopToastSafe(String msg) {
        try {
            if (SuperBaseActivity.this.isFinishing()) return;
            // Like showTopToast but without the 3500 ms duration, and with the finishing check and
            // the show both inside the try.
            DToast.make(currentActivity)
                    .setView(View.inflate(currentActivity, R.layout.toast_view, null))
                    .setText(R.id.message, msg)
                    .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 300)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissProgress() {
        // Does nothing before the first showProgress call, since the HUD is only dismissed when it
        // exists.
        if (progressHud != null) {
            progressHud.dismiss();
        }
    }

    /**
     * Unlike the other message helpers it leaves updateDialog alone and keeps the dialog's default
     * cancel behaviour, and it returns the dialog so the caller can adjust it; listener must be
     * non-null because the button calls it unconditionally.
     */
    public Dialog showNewDialogWithListener(String title, String msg, String action, final View.OnClickListener listener) {

        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }


        messageDialog = CommonUtils.getDefaultMiddleDialog(currentActivity, R.layout.dialog_ios_msg_new);

        TextView tvMsgTitle = messageDialog.findViewById(R.id.tvMsgTitle);
        TextView tvMsg = messageDialog.findViewById(R.id.tvMsg);
        ScaleImageLoadingButton tvFinish = messageDialog.findViewById(R.id.tvFinish);
        tvMsgTitle.setText(title);
        tvMsg.setText(msg);
        tvFinish.setText(action);

        tvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
                listener.onClick(v);
            }
        });

        return messageDialog;
    }

    public void showSimpleDialog(String msg, String action) {
        // Passes a no-op listener, so the button only closes the dialog.
        showOneButtonDialog(msg, action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void showOneButtonDialog(String msg, String action, final View.OnClickListener listener) {
        // Same flow as showBigButtonDialog with the dialog_ios_msg_one layout; showSimpleDialog
        // reaches here.
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }

        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }

        messageDialog = CommonUtils.getDefaultMiddleDialog(currentActivity, R.layout.dialog_ios_msg_one);
        messageDialog.setCancelable(false);
        messageDialog.setCanceledOnTouchOutside(false);

        TextView tvMsg = messageDialog.findViewById(R.id.tvMsg);
        ScaleImageLoadingButton tvFinish = messageDialog.findViewById(R.id.tvFinish);

        tvMsg.setText(msg);
        tvFinish.setText(action);

        tvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

    }


    public void showTitledDialog(String title, String msg, String action) {
        // Titled one-button dialog that shares messageDialog but, unlike the other one-button
        // helpers, leaves updateDialog in place; its button only dismisses.
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }


        messageDialog = CommonUtils.getDefaultMiddleDialog(currentActivity, R.layout.dialog_ios_msg_new);
        messageDialog.setCancelable(false);
        messageDialog.setCanceledOnTouchOutside(false);

        TextView tvMsgTitle = messageDialog.findViewById(R.id.tvMsgTitle);
        TextView tvMsg = messageDialog.findViewById(R.id.tvMsg);
        ScaleImageLoadingButton tvFinish = messageDialog.findViewById(R.id.tvFinish);

        tvMsgTitle.setText(title);
        tvMsg.setText(msg);
        tvFinish.setText(action);

        tvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });

    }


    public void showConfirmDialogNew(String title, String msg, String action, View.OnClickListener listener) {
        final Dialog dialog = CommonUtils.getDefaultMiddleDialog(currentActivity, R.layout.dialog_ios_msg_layout_new);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvMsgTitle = dialog.findViewById(R.id.tvMsgTitle);
        TextView tvMsg = dialog.findViewById(R.id.tvMsg);
        ScaleImageLoadingButton tvCancel = dialog.findViewById(R.id.tvCancel);
        ScaleImageLoadingButton tvDetermine = dialog.findViewById(R.id.tvDetermine);


        tvDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                listener.onClick(view);
            }
        });

        // The title view is hidden when empty, yet setText below still runs either way; otherwise
        // this behaves as showConfirmDialog with the dialog_ios_msg_layout_new layout.
        if (TextUtils.isEmpty(title)) {
            tvMsgTitle.setVisibility(View.GONE);
        }

        tvMsgTitle.setText(title);
        tvMsg.setText(msg);
        tvDetermine.setText(action);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    /**
     * 二次确认弹框
     */
    public void showConfirmDialog(String title, String msg, String action, View.OnClickListener listener) {
        // Kept in a local rather than messageDialog, so message helpers called later do not
        // dismiss it and several confirm dialogs can be open at once.
        final Dialog dialog = CommonUtils.getDefaultMiddleDialog(currentActivity, R.layout.dialog_ios_msg_layout_2);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvMsgTitle = dialog.findViewById(R.id.tvMsgTitle);
        TextView tvMsg = dialog.findViewById(R.id.tvMsg);
        ScaleImageLoadingButton tvCancel = dialog.findViewById(R.id.tvCancel);
        ScaleImageLoadingButton tvDetermine = dialog.findViewById(R.id.tvDetermine);


        tvDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                listener.onClick(view);
            }
        });

        if (TextUtils.isEmpty(title)) {
            tvMsgTitle.setVisibility(View.GONE);
        } else {
            tvMsgTitle.setText(title);
        }

        tvMsg.setText(msg);
        tvDetermine.setText(action);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public void showUpdateProgress(int index) {
        // When no update dialog is showing, this call only creates one and its index is not
        // applied; a later call reveals child index of llProgress. For calls with 0 then 1, the
        // first builds the dialog and the second shows child 1 only.
        if (updateDialog == null || !updateDialog.isShowing()) {
            int layout;
            // Picks the layout from CommonUtils' language string; only an exact "ja-JP" match
            // selects the _jp layout.
            if (CommonUtils.getMyLanguage().equals("ja-JP")) {
                layout = R.layout.dialog_ios_update_jp;
            } else {
                layout = R.layout.dialog_ios_update;
            }
            updateDialog = CommonUtils.getDefaultMiddleDialog(currentActivity, layout);
        } else {
            LinearLayout llProgress = updateDialog.findViewById(R.id.llProgress);
            // Indexes at or past the number of progress children are ignored.
            if (index >= llProgress.getChildCount()) return;
            llProgress.getChildAt(index).setVisibility(View.VISIBLE);
        }
    }

    public void showUpdateProgressWithTitle(int index, String title, String sub) {
        // Unlike showUpdateProgress, the creating call also sets title and sub and reveals child
        // index, so the first call's step is shown too.
        if (updateDialog == null || !updateDialog.isShowing()) {
            int layout;
            if (CommonUtils.getMyLanguage().equals("ja-JP")) {
                layout = R.layout.dialog_ios_update_jp;
            } else {
                layout = R.layout.dialog_ios_update;
            }
            updateDialog = CommonUtils.getDefaultMiddleDialog(currentActivity, layout);

            TextView tvMsg = updateDialog.findViewById(R.id.tvMsg);
            TextView tvTips = updateDialog.findViewById(R.id.tvTips);

            tvMsg.setText(title);
            tvTips.setText(sub);

            LinearLayout llProgress = updateDialog.findViewById(R.id.llProgress);
            if (index >= llProgress.getChildCount()) return;
            llProgress.getChildAt(index).setVisibility(View.VISIBLE);
        } else {
            LinearLayout llProgress = updateDialog.findViewById(R.id.llProgress);
            if (index >= llProgress.getChildCount()) return;
            llProgress.getChildAt(index).setVisibility(View.VISIBLE);
        }
    }


    public Dialog showUpdateFailDialog(String msg, String action, String cancel, final View.OnClickListener listener) {
        // Dismisses a showing update dialog but keeps the reference, so a later showUpdateProgress
        // finds it not showing and builds a new one.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }

        final Dialog failDialog = CommonUtils.getDefaultMiddleDialog(currentActivity, R.layout.dialog_ios_update_fail);

        TextView tvMsg = failDialog.findViewById(R.id.tvMsg);
        ScaleImageLoadingButton tvDetermine = failDialog.findViewById(R.id.tvDetermine);
        ScaleImageLoadingButton tvCancel = failDialog.findViewById(R.id.tvCancel);

        tvMsg.setText(msg);
        tvDetermine.setText(action);
        tvCancel.setText(cancel);

        // Both buttons call the same non-null listener before dismissing, so the listener must
        // tell them apart by the clicked view.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                failDialog.dismiss();
            }
        });

        tvDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                failDialog.dismiss();
            }
        });

        return failDialog;
    }


    /**
     * 获取id
     */
    protected abstract int getLayoutId();


    /**
     * Called in onCreate after setContentView and ButterKnife binding, so bound views are ready,
     * and before EventBus registration, so events posted meanwhile are not delivered here.
     */
    protected abstract void initViews();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Reads the "language" key from the "language" preferences file, wraps the base context
        // with that locale, then wraps the result with ViewPump so inflation through this activity
        // passes ViewPump's interceptors.
        Context context = LocaleHelper.wrapContext(
                newBase,
                newBase.getSharedPreferences("language", Context.MODE_PRIVATE)
                        .getString("language", ""));
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        // Ignores nonRoot and always passes true, so even a non-root activity sends its whole task
        // to the back instead of returning false.
        return super.moveTaskToBack(true);
    }

    /**
     * Hook that runs after the window flag and status bar setup but before super.onCreate and
     * setContentView; empty by default.
     */
    protected void onPreCreate() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Keep-screen-on is set for every screen here and cleared again in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .statusBarColor(R.color.black).init();
        onPreCreate();
        super.onCreate(savedInstanceState);

        // When this instance came from the launcher's MAIN intent but is not the task root, the
        // task already exists, so it finishes instead of stacking a second copy; returning here
        // skips currentActivity, App registration, layout binding and EventBus.
        if (!isTaskRoot() && (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER))
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }

        currentActivity = this;

        // Added to App's activity list here and removed in onDestroy.
        App.addActivity(SuperBaseActivity.this);

        //注入黄油刀
        immersionBar = ImmersionBar.with(this);
        // getLayoutId must return a valid layout before ButterKnife.bind, which looks up the
        // annotated views in it.
        setContentView(getLayoutId());
        butterKnifeUnbinder = ButterKnife.bind(this);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        initViews();

        // 底部虚拟导航栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(
                    ContextCompat.getColor(SuperBaseActivity.this, R.color.grey_0));
        }

        // Forces portrait on every SDK level except API 26, where the orientation from the
        // manifest is left as is.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            //强制竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //注册EventBus
        if (!EventBus.getDefault().isRegistered(SuperBaseActivity.this)) {
            // Guarded because EventBus throws when the same subscriber registers twice.
            EventBus.getDefault().register(SuperBaseActivity.this);
        }
    }


    @Override
    protected void onDestroy() {
        // super.onDestroy runs first; the cleanup below also runs when onCreate returned early,
        // which is why the unbinder is null-checked.
        super.onDestroy();

        // 常亮锁
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //解绑 (null when onCreate returned early, before ButterKnife bound the views)
        if (butterKnifeUnbinder != null) {
            butterKnifeUnbinder.unbind();
        }

        //取消网络请求
        OkGo.getInstance().cancelTag(this);

        //解绑EventBus
        EventBus.getDefault().unregister(SuperBaseActivity.this);

        Log.i(TAG, "onDestroy");

        // Removes the entry added in onCreate, so App's list drops this screen once it is
        // destroyed.
        App.removeActivity(SuperBaseActivity.this);
    }

    /*
     *  EventBus 回调方法
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        // Declaring a @Subscribe method here gives every subclass one, so the register call in
        // onCreate does not throw for screens that declare none; it reads events only while
        // isActive and not finishing.
        if (isActive && !isFinishing()) {
            int eventType = messageEvent.eventType;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    protected void onRestart() {
        // Sets isActive before super, as onStart and onResume also do.
        isActive = true;
        super.onRestart();
        Log.i(TAG, "onRestart");


    }

    private int resumeCount;

    @Override
    protected void onResume() {
        isActive = true;
        super.onResume();

        // Built only when App's showFloatingView flag is set and none exists; onStop hides and
        // clears it, so each start gets a fresh one, and its click only logs.
        if (floatingView == null) {
            if (App.getInstance().showFloatingView) {
                floatingView = new FloatingView(this);
                floatingView.show();
                floatingView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.log("点击");
                    }
                });
            }
        }

    }

    @Override
    protected void onStart() {
        isActive = true;
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isActive turns false after super.onStop, closing the window in which onEvent reads
        // events.
        isActive = false;
        Log.i(TAG, "onStop");

        if (floatingView != null) {
            floatingView.hide();
            floatingView = null;
        }
    }


    @Override
    public float getSizeInDp() {
        // Returning 0 with isBaseOnWidth true makes AndroidAutoSize adapt by screen width using
        // the globally configured design width rather than a per-activity size.
        return 0;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }
}
