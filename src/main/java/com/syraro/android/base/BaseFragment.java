/*
 * Base fragment that inflates the subclass layout, binds its views with ButterKnife, registers on
 * the default EventBus and runs lazy loading through loadData. loadData is called from
 * onViewCreated when the user-visible hint is already set, or later from setUserVisibleHint once
 * viewCreated is true and dataLoaded is false. onDestroy cancels OkGo requests tagged with this
 * fragment and unregisters from the bus, while onDestroyView releases the view bindings.
 * showProgress and hideProgress share one spinner HUD that is created on first use, and showToast
 * hides it before posting a toast to the UI thread.
 */
package com.syraro.android.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.OkGo;
import com.syraro.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment base class
 */

public abstract class BaseFragment extends Fragment {

    /**
     * Log tag taken from the runtime subclass, so log lines name the concrete fragment rather than
     * BaseFragment.
     */
    protected String tag = getClass().getSimpleName();
    /**
     * Assigned in onAttach and null before then, so showProgress, showToast and displayToast need
     * the fragment to be attached.
     */
    public FragmentActivity activity;
    public boolean dataLoaded = false;
    public View rootView;
    /**
     * Created on the first showProgress call and reused after that; hideProgress does nothing
     * while it is still null.
     */
    KProgressHUD progressHud;

    protected abstract int getLayoutId();

    /**
     * 这里懒加载，必须放在onViewCreated里，否则视图会空指针
     */
    protected abstract void loadData();

    /**
     * Set in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;

    public void hideProgress() {
        if (progressHud != null) {
            progressHud.dismiss();
        }
    }

    public void showProgress() {
        // The HUD is built only once; later calls show the same instance again instead of stacking
        // new spinners.
        if (progressHud == null) {
            progressHud = KProgressHUD.create(activity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .show();
        } else {
            progressHud.show();
        }
    }

    public void showToast(final String msg) {
        // The spinner is dismissed even when the message is empty, so a call with an empty message
        // still ends the progress state.
        hideProgress();
        // A null or empty message shows no toast.
        if (TextUtils.isEmpty(msg)) return;
        // Posting to the UI thread lets network callbacks running on other threads call showToast.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                displayToast(msg);

            }
        });
    }

    public void displayToast(String msg) {
        // Any exception from inflating the toast layout or showing the toast is printed and
        // swallowed; the toast sits at the top centre, 300 pixels down.
        try {
            com.dovar.dtoast.DToast.make(activity)
                    .setView(View.inflate(activity, R.layout.toast_view, null))
                    .setText(R.id.message, msg)
                    .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,300)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is cached for the HUD and toast helpers.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // The guard is needed because the view can be created again while the fragment lives on,
        // and unregistering only happens in onDestroy; registering the same subscriber twice makes
        // EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(BaseFragment.this);
        }
        // Lets setUserVisibleHint know that views exist before it calls loadData.
        viewCreated = true;
        return rootView;
    }

    protected boolean viewCreated;

    /**
     * Gives EventBus at least one subscriber method, without which registering this class fails;
     * subclasses override it to handle MessageEvent.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(tag, "onDestroy");
        // Cancels every OkGo request that was tagged with this fragment, so its callbacks do not
        // run after destruction.
        OkGo.getInstance().cancelTag(this);
        EventBus.getDefault().unregister( BaseFragment.this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is non-null here because onCreateView has run before the view can be destroyed.
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Covers the case where the fragment is already visible when its view is built; otherwise
        // loading waits for setUserVisibleHint(true).
        super.onViewCreated(view, savedInstanceState);
        //当视图被创建、并且用户可见（fragment可见）时，加载数据
        if (getUserVisibleHint()) {
            //加载数据
            loadData();
        }
    }

    /**
     * 这里同样懒加载，在两个条件都满足时才会加载数据，注意这里一定要用dataLoaded
     * 来判断数据是否已经加载过，否则每次都会重新加载。
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i(tag, "isVisibleToUser: " + isVisibleToUser);
        if (isVisibleToUser) {
            // Both the view and the dataLoaded check must pass, so a visibility change that
            // arrives before onCreateView loads nothing.
            if (!dataLoaded && viewCreated) {
                //加载数据
                loadData();
            }
        }
    }
}
