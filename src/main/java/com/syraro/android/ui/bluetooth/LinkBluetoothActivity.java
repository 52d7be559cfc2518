/*
 * Drives a Bluetooth device linking screen from search to connection. When opened with no live
 * link, it scans on a 30 s timer while looping a wave and three-image animation, and it lists each
 * scan result matched against the account's saved devices. Tapping a row stores the choice in
 * linkedDevice; a device that still has its factory name goes through meet and name dialogs first,
 * then it is bound to the account over HTTP and connected with linkListener. On connection the
 * screen shows the connected layout, asks for battery data after short delays, and on the first
 * battery reading registers a firmware version check that can start the upgrade flow at most once
 * per day. When opened with a link already live, it skips the search and shows the connected
 * layout and cached battery level at once.
 */
package com.syraro.android.ui.bluetooth;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.clj.fastble.data.BleDevice;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.syraro.android.App;
import com.syraro.android.R;
import com.syraro.android.base.ErrorModel;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.models.ChengjiuGet;
import com.syraro.android.models.ChengjiuModel;
import com.syraro.android.models.DeviceLinkModel;
import com.syraro.android.models.DeviceModel;
import com.syraro.android.models.DevicesModel;
import com.syraro.android.models.LogBean;
import com.syraro.android.models.SignModel;
import com.syraro.android.models.UserCheckBean;
import com.syraro.android.models.UserInfo;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.net.SignedCallback;
import com.syraro.android.utils.BleController;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.JsonUtils;
import com.syraro.android.utils.PrefsUtils;
import com.syraro.android.views.ScaleImage;
import com.syraro.android.views.ScaleImageLoadingButton;

import lib.log.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.json.JSONObject;

public class LinkBluetoothActivity extends SuperBaseActivity {


    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ivNuLinkBle)
    ImageView ivNuLinkBle;
    @BindView(R.id.ivRightAction)
    ImageView ivRightAction;
    @BindView(R.id.deviceRecyclerView)
    RecyclerView deviceRecyclerView;
    @BindView(R.id.ivBlueFindList)
    ImageView ivBlueFindList;
    @BindView(R.id.rlSearchLayout)
    RelativeLayout rlSearchLayout;
    @BindView(R.id.rlConnectLayout)
    RelativeLayout rlConnectLayout;
    @BindView(R.id.llBottom)
    LinearLayout llBottom;
    @BindView(R.id.ivStartRemoteControl)
    ImageView ivStartRemoteControl;
    @BindView(R.id.ivLinkSuccessDeviceImage)
    ImageView ivLinkSuccessDeviceImage;
    @BindView(R.id.ivInstruction)
    ImageView ivInstruction;

    @BindView(R.id.ivAnimWave)
    ImageView ivAnimWave;

    @BindView(R.id.ivImage1)
    ImageView ivImage1;
    @BindView(R.id.ivImage2)
    ImageView ivImage2;
    @BindView(R.id.ivImage3)
    ImageView ivImage3;
    @BindView(R.id.ivCenterRed)
    ImageView ivCenterRed;
    @BindView(R.id.rlBattery)
    RelativeLayout rlBattery;
    /**
     * Battery gauge: updateBattery reads children 0 to 3 by index, so the layout must hold at
     * least four segment views.
     */
    @BindView(R.id.llBatteryLayout)
    LinearLayout llBatteryLayout;
    @BindView(R.id.ivBatteryKuang)
    ImageView ivBatteryKuang;
    /**
     * initViews gives this its top margin so that it sits 75 mm-units above the bottom of
     * scaleLayout.
     */
    @BindView(R.id.rlTopM)
    RelativeLayout rlTopM;
    /**
     * initViews resizes this to full width and 72% of the screen height.
     */
    @BindView(R.id.scaleLayout)
    ScaleImage scaleLayout;
    @BindView(R.id.ivSearchText)
    TextView ivSearchText;
    /**
     * Shows the seconds left on searchTimer, such as "29s".
     */
    @BindView(R.id.ivSearchTextMore)
    TextView ivSearchTextMore;
    @BindView(R.id.rlNotFound)
    RelativeLayout rlNotFound;
    @BindView(R.id.tvNotFound)
    TextView tvNotFound;
    /**
     * rlReportLog and rlLinkService are only revealed or hidden by showDisconnectedState; there
     * the report button is shown and the service button is removed from layout with GONE.
     */
    @BindView(R.id.rlReportLog)
    ScaleImageLoadingButton rlReportLog;
    @BindView(R.id.rlLinkService)
    ScaleImageLoadingButton rlLinkService;

    /**
     * Name saved under "DEVICE_NAME" by the last bind. showConnectedState reloads it each time and
     * prefers it over a type-based title.
     */
    String deviceName;
    /**
     * Starts true, is cleared when a scan returns devices, and is set again by onScanEmpty. The
     * search timer's finish handler reads it to decide whether to show the not-found view.
     */
    boolean isSearching = true;
    /**
     * Kept in a field so that onScanEmpty can restart the scan with the same callback object.
     */
    BleController.ScanCallback scanCallback;
    Intent instructionIntent;
    DeviceListAdapter deviceAdapter;
    /**
     * Link button of the row last tapped. It is set to loading on tap and returned to its label
     * when the connection succeeds or fails; it stays null until a row is tapped.
     */
    ScaleImageLoadingButton linkingButton;

    /**
     * Account devices from loadDevices, in reversed server order. It starts empty, so scan results
     * that arrive before the response match nothing.
     */
    List<UserInfo.AccountBean.DeviceBean> savedDevices = new ArrayList<>();
/**
 * Device the screen is linking or showing. It is set when a row is tapped, or in initViews by
 * wrapping the current BLE device when a link already exists. The connect callbacks, bindDevice
 * and the instruction button all read it.
 */
DeviceLinkModel linkedDevice;
    /**
     * Blinking alpha animator for a low battery. It is reused while it runs, cancelled when the
     * level rises, and cancelled in onDestroy.
     */
    ObjectAnimator batteryAnimator;
    /**
     * Taken from the "FORM" intent extra and passed unchanged to startUpgradeFlow.
     */
    boolean fromSettings;
/**
 * Guards the version callback so it is registered on the first battery update only. initViews
 * presets it to true on the already-connected path, so no version check runs there.
 */
boolean versionRequested = false;
int lastPosition;
boolean connected = false;
    /**
     * Connection callback passed to connectDevice both from the name dialog and from a direct row
     * tap.
     */
    BleController.ConnectCallback linkListener = new BleController.ConnectCallback() {
        @Override
        public void onConnected() {
            if (linkingButton != null) {
                linkingButton.showLabel();
            }
            // The connected layout is shown before the achievement request and the battery
            // requests are queued.
            showConnectedState();
            loadAchievement();
            // The battery requests are posted on tvTitle, so they run on the UI thread after a
            // delay: a notify request at 200 ms and a read at 1200 ms, plus an extra read at 600
            // ms for one device type. That type gets three requests; every other type gets two.
            tvTitle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BleController.getInstance().requestBatteryNotify();
                }
            }, 200);
            if (linkedDevice.type.equals("SyraRo_Peachu")) {
                tvTitle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BleController.getInstance().requestBatteryRead();
                    }
                }, 600);
            }
            tvTitle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BleController.getInstance().requestBatteryRead();
                }
            }, 1200);
        }

        @Override
        public void onConnecting() {
            // Unlike onConnectFailed, this sets the title directly without posting to the UI
            // thread.
            tvTitle.setText(getText(R.string.connecting));
        }

        @Override
        public void onDisconnected() {
            // The unlink button clears isActive before it resets the device, so a disconnect the
            // user asked for does not raise this dialog. Any other drop shows it, and confirming
            // closes the screen.
            if (!isFinishing() && isActive) {
                showNewDialogWithListener(getString(R.string.warm_tips), getString(R.string.ble_unlink), getString(R.string.determine), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

        }

        @Override
        public void onConnectFailed() {

            if (isFinishing()) {
                return;
            }
            // View changes are posted to the UI thread. The failure dialog offers a log upload
            // through startLogReport, and the row's link button goes back to its label.
            runOnUiThread(() -> {
                tvTitle.setText(getString(R.string.connection_failed));
                showBigButtonDialog(getString(R.string.connection_failed), getString(R.string.report_log), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startLogReport();

                    }
                });
                if (linkingButton != null) {
                    linkingButton.showLabel();

                }
            });

        }
    };

    /**
     * Search deadline of 30 s with a tick each second. A tick with 29999 ms left shows 29999 /
     * 1000 = 29, as "29s". Skipped ticks guard against a finishing activity.
     */
    CountDownTimer searchTimer = new CountDownTimer(30 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (isFinishing()) {
                return;
            }
            ivSearchTextMore.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // The not-found view is shown only when no scan result has arrived since the last
            // empty scan. onScanResult also cancels this timer, so in that case onFinish is not
            // normally reached.
            if (isSearching) {
                showDisconnectedState();

            }
        }
    };

    /**
     * Posts one log entry (date plus text) for the account's current device. Success shows a
     * dialog whose button closes the screen. Failure shows a two-button dialog: the tvDetermine
     * button restarts startLogReport, and any other button closes the screen.
     */
    private void uploadLog(String date, String log) {
        boolean simple = false;
        boolean isDebug = false;
        LogBean logBean = new LogBean(date, log);
        // The "log" field is the LogBean serialized to JSON, and "did" is the deviceId of the
        // device stored in the app's user info.
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/bluetooth/logtrack"), simple, isDebug,
                "did", App.getInstance().getUserInfo().account.device.deviceId
                , "log", JsonUtils.toJson(logBean));
        Logger.d(signModel.toString());
        // Requests are tagged with this activity, so OkGo can cancel them by that tag.
        PostRequest<UserCheckBean> postRequest
                = OkGo.<UserCheckBean>post(signModel.url)
                .tag(this).upJson(signModel.params);

        postRequest.execute(new SignedCallback<UserCheckBean>(signModel) {

            @Override
            public void onDataParsed(UserCheckBean userCheckBean) {
                showOneButtonDialog(getString(R.string.fix_doing), getString(R.string.back_home), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(ErrorModel badModel) {
                showUpdateFailDialog(getString(R.string.lost_msg), getString(R.string.rep_log), getString(R.string.back_home), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.tvDetermine) {
                            startLogReport();
                        } else {
                            finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Binds the device to the account in two steps. First it puts linkedDevice.deviceBean into the
     * app's user info as the current device. Then it posts binddevice; when the reply has code 0,
     * it posts updatedevice with the theme name of the type, and it replaces the user info device
     * with the server's data. Server failures change nothing beyond the first step.
     */
    private void bindDevice(String name, String deviceId) {
        UserInfo userInfo = App.getInstance().getUserInfo();
        userInfo.account.device=linkedDevice.deviceBean;
        App.getInstance().setUserInfo(userInfo);

        boolean simple = false;
        boolean isDebug = false;
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/device/binddevice"), simple, isDebug,
                "name", name
                , "deviceId", deviceId);
        PostRequest<DeviceModel> postRequest
                = OkGo.<DeviceModel>post(signModel.url)
                .tag(this).upJson(signModel.params);

        postRequest.execute(new SignedCallback<DeviceModel>(signModel) {

            @Override
            public void onDataParsed(DeviceModel deviceModel) {
                // A code of 0 is success. Any other code leaves the device set in the first step
                // in place.
                if (deviceModel.code==0) {
                    boolean simple = false;
                    boolean isDebug = false;
                    // Follow-up request whose reply is ignored either way. It runs alongside the
                    // changes to userInfo below and does not wait for them.
                    SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/device/updatedevice"), simple, isDebug,
                            "name", name
                            , "deviceId", deviceId
                            ,"type", BleController.getInstance().getThemeName(linkedDevice.type));
                    PostRequest<DeviceModel> postRequest
                            = OkGo.<DeviceModel>post(signModel.url)
                            .tag(this).upJson(signModel.params);

                    postRequest.execute(new SignedCallback<DeviceModel>(signModel) {

                        @Override
                        public void onDataParsed(DeviceModel deviceModel) {
                        }

                        @Override
                        public void onFailure(ErrorModel badModel) {
                        }
                    });
                    // The object fetched at the start of bindDevice is changed again here. Its
                    // type is normalised to a short form: each of taozi and tuzi is reached from
                    // its factory name or from the short type itself, and every other type,
                    // including an unknown one, becomes mogu.
                    userInfo.account.device=deviceModel.data;
                  if (linkedDevice.type.equals("SyraRo_Peachu") || linkedDevice.type.equals("taozi")) {
                        userInfo.account.device.type="taozi";
                    } else  if (linkedDevice.type.equals("SyraRo_DreamBunny") || linkedDevice.type.equals("tuzi")) {
                      userInfo.account.device.type="tuzi";
                  } else {
                      userInfo.account.device.type="mogu";
                  }
                }
            }

            @Override
            public void onFailure(ErrorModel badModel) {

            }
        });

        Logger.d(linkedDevice.type);

    }

    /**
     * Routes clicks on the bound views. Each case either closes the screen, opens another screen
     * or shows a dialog; ids with no case do nothing.
     */
    @OnClick({R.id.ivBack, R.id.ivInstruction, R.id.ivNuLinkBle, R.id.ivStartRemoteControl, R.id.ivStart, R.id.rlReportLog, R.id.rlLinkService, 2131230990, 2131231378})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivStart:
                // Opens the control screen with the device name reported by BleController.
                App.getInstance().getRouter().startControl(currentActivity, BleController.getInstance().getDeviceName());
                break;
            case R.id.ivBack: {
                finish();
            }
            break;
            case R.id.ivInstruction: {
                // The instruction screen gets the linked device's type under "EXTRA_STRING".
                instructionIntent = new Intent(currentActivity, InstructionActivity.class);
                instructionIntent.putExtra("EXTRA_STRING", linkedDevice.type);
                startActivity(instructionIntent);
            }
            break;
            case R.id.ivNuLinkBle: {
                // Unlink flow. isActive is cleared first so that onDisconnected stays silent. The
                // device is then reset, and a progress indicator is shown for 1500 ms before the
                // screen closes.
                showConfirmDialogNew(getString(R.string.warm_tips), getString(R.string.close_ble), getString(R.string.determine), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isActive = false;
                        BleController.getInstance().resetDevice();
                        showProgress();
                        ivAnimWave.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                finish();
                            }
                        }, 1500);
                    }
                });
            }
            break;


            case R.id.ivStartRemoteControl: {

                App.getInstance().getRouter().startRemoteControl(currentActivity, null);

            }
            break;
            case R.id.rlReportLog: {
                startLogReport();
            }
            break;
            case R.id.rlLinkService:{
                CommonUtils.showServiceDialog(currentActivity);
            }
            break;
        }
    }

    /**
     * True when the date saved under "checkTimeData2" equals today's date string from CommonUtils.
     * onVersionReceived writes that date before it starts the upgrade flow, so the check runs at
     * most once per day as CommonUtils formats days.
     */
    private boolean isCheckedToday() {
        String checkTime = PrefsUtils.getString("checkTimeData2", "");
        if (checkTime.equals(CommonUtils.getTodayDate())) {
            Logger.e("同一天不做检测");
            return true;
        } else {
            return false;
        }
    }
    /**
     * Switches to the connected layout on the UI thread. It stops the search timer, hides the
     * search, not-found and bottom views, picks the device image from the type, and builds the
     * title.
     */
    private void showConnectedState() {

        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchTimer.cancel();
                rlSearchLayout.setVisibility(View.INVISIBLE);
                rlNotFound.setVisibility(View.INVISIBLE);
                llBottom.setVisibility(View.INVISIBLE);
                rlConnectLayout.setVisibility(View.VISIBLE);
                // Three image branches: any type other than the two named ones gets the third
                // image.
                if (linkedDevice != null) {
                    if (linkedDevice.type.equals("SyraRo_Peachu")) {
                        ivLinkSuccessDeviceImage.setImageResource(R.mipmap.ic_linked_taozi);
                    } else if (linkedDevice.type.equals("SyraRo_DreamBunny")) {
                        ivLinkSuccessDeviceImage.setImageResource(R.mipmap.a_lanya_tuzi);
                    } else {
                        ivLinkSuccessDeviceImage.setImageResource(R.mipmap.ic_linked_mogu);
                    }
                }


                // A name saved by an earlier bind wins, giving "name  connected". Without one, one
                // type gets the taozi string and every other type the sunset_shroom string;
                // without a linked device, the title is just "connected".
                deviceName = PrefsUtils.getString("DEVICE_NAME", null);
                if (deviceName == null) {
                    if (linkedDevice != null) {
                        if (linkedDevice.type.equals("SyraRo_Peachu")) {
                            tvTitle.setText(getString(R.string.taozi) + "  " + getString(R.string.connected));
                        } else {
                            tvTitle.setText(getString(R.string.sunset_shroom) + "  " + getString(R.string.connected));
                        }
                    } else {
                        tvTitle.setText(getString(R.string.connected));
                    }

                } else {
                    tvTitle.setText(deviceName + "  " + getString(R.string.connected));
                }
                Logger.e(getString(R.string.device_id) + " DX-" + BleController.getInstance().getDeviceMac());
            }
        });
    }


    /**
     * Fakes a one-second upload progress and then sends the log. Ticks every 100 ms show progress
     * = elapsed / 100; with 700 ms left that is (1000 − 700) / 100 = 3. On finish, uploadLog is
     * called with the current date and a fixed message.
     */
    private void startLogReport() {
        new CountDownTimer(1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isFinishing()) {
                    return;
                }
                int progress = (int) ((1000 - millisUntilFinished) / 100);
                Logger.e(progress);
                showUpdateProgressWithTitle(progress, getString(R.string.upload_log), getString(R.string.soon_report));
            }

            @Override
            public void onFinish() {

                String currentDate = CommonUtils.getCurrentDate();
                uploadLog(currentDate, "未搜索到蓝牙设备");

            }

        }.start();
    }

    /**
     * Draws the battery gauge from a fraction, where 1 is full. Values up to 0.25, negatives
     * included, show one red blinking segment; values above 0.25 and below 0.5 show two yellow
     * ones; from 0.5 up to but not including 0.75 show three green ones; anything higher shows
     * four. For example, 0.6 shows three segments, and 0.5 exactly also shows three.
     */
    private void updateBattery(float percent) {
        Logger.d("电量： " + percent);
        if (tvTitle == null || isFinishing()) {
            return;
        }
        if (llBatteryLayout == null) {
            return;
        }
        // Values above 1 are clamped so they land in the four-segment branch.
        if (percent > 1) {
            percent = 1;
        }
        // Every segment is hidden first, so a drop from four segments to two leaves no stale
        // segments visible.
        for (int i = 0; i < llBatteryLayout.getChildCount(); i++) {
            View child = llBatteryLayout.getChildAt(i);
            child.setVisibility(View.INVISIBLE);
        }
        int showCount = 4;
        if (percent <= 0.25) {
            showCount = 1;
            llBatteryLayout.getChildAt(0).setBackgroundResource(R.mipmap.ic_red_first);
            // A blink already running is left alone, so repeated low readings keep a single
            // animator.
            if (batteryAnimator != null && batteryAnimator.isRunning()) {
            } else {
                batteryAnimator = ObjectAnimator.ofFloat(llBatteryLayout, "alpha", 0, 1);
                batteryAnimator.setRepeatMode(ValueAnimator.REVERSE);
                batteryAnimator.setRepeatCount(ValueAnimator.INFINITE);
                batteryAnimator.setDuration(600);
                batteryAnimator.start();
            }
        } else if (percent > 0.25 && percent < 0.5) {
            showCount = 2;
            if (batteryAnimator != null && batteryAnimator.isRunning()) {
                batteryAnimator.cancel();
            }
            // Cancelling leaves the alpha wherever the blink stopped, so it is reset to fully
            // opaque.
            llBatteryLayout.setAlpha(1);
            llBatteryLayout.getChildAt(0).setBackgroundResource(R.mipmap.ic_linked_battery_yellow_first);
            llBatteryLayout.getChildAt(1).setBackgroundResource(R.mipmap.ic_linked_battery_yellow_middle);

        } else if (percent >= 0.5 && percent < 0.75) {
            showCount = 3;
            if (batteryAnimator != null && batteryAnimator.isRunning()) {
                batteryAnimator.cancel();
            }
            llBatteryLayout.setAlpha(1);
            llBatteryLayout.getChildAt(0).setBackgroundResource(R.mipmap.ic_linked_battery_green_first);
            llBatteryLayout.getChildAt(1).setBackgroundResource(R.mipmap.ic_linked_battery_green_middle);
            llBatteryLayout.getChildAt(2).setBackgroundResource(R.mipmap.ic_linked_battery_green_middle);
            llBatteryLayout.getChildAt(3).setBackgroundResource(R.mipmap.ic_linked_green_end);

        } else {
            showCount = 4;
            if (batteryAnimator != null && batteryAnimator.isRunning()) {
                batteryAnimator.cancel();
            }
            llBatteryLayout.setAlpha(1);
            llBatteryLayout.getChildAt(0).setBackgroundResource(R.mipmap.ic_linked_battery_green_first);
            llBatteryLayout.getChildAt(1).setBackgroundResource(R.mipmap.ic_linked_battery_green_middle);
            llBatteryLayout.getChildAt(2).setBackgroundResource(R.mipmap.ic_linked_battery_green_middle);
            llBatteryLayout.getChildAt(3).setBackgroundResource(R.mipmap.ic_linked_green_end);
        }
        // Only the first showCount segments are shown again.
        for (int i = 0; i < showCount; i++) {
            View child = llBatteryLayout.getChildAt(i);
            child.setVisibility(View.VISIBLE);
        }

        // the firmware version is read only once per page
        if (!versionRequested) {
            versionRequested = true;
        // The callback is registered before the version subscription is made, so a reply arriving
        // right after subscribing finds it in place.
        BleController.getInstance().setVersionCallback(new BleController.VersionCallback() {
            @Override
            public void onVersionError(String s) {
                Logger.d(s);
            }

            @Override
            public void onVersionReceived(int version) {
                Logger.d("蓝牙版本：" + version);

                try {
                    // Builds the tracking extra from the user id, nickname and deviceId. Any
                    // exception is caught and printed, so the daily upgrade check below still
                    // runs.
                    UserInfo userInfo = App.getInstance().getUserInfo();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user", userInfo.account._id);
                    jsonObject.put("name", userInfo.account.nickname);
                    jsonObject.put("deviceId", userInfo.account.device.deviceId);

                    trackBluetooth(BleController.getInstance().getDeviceMac(), BleController.getInstance().getFirmwareVersion() + "", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The date is saved before the flow starts, so a second version reply on the same
                // day finds isCheckedToday true.
                if (!isFinishing()) {
                    if (!isCheckedToday()) {
                        PrefsUtils.putString("checkTimeData2", CommonUtils.getTodayDate());
                        BleController.getInstance().startUpgradeFlow(LinkBluetoothActivity.this, fromSettings);
                    }
                }
            }
        });
        BleController.getInstance().subscribeOtaVersion();
        }
    }

    /**
     * Non-cancellable dialog that asks for a device name, prefilled per factory name. For an
     * unmatched type the image, title and text keep their layout defaults. Confirming is the only
     * way out.
     */
    private void showNameDialog(final String type) {
        Dialog dialog = new Dialog(currentActivity, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_new_device_set_name_layout);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.model_anim);

        EditText nameInput = dialog.findViewById(R.id.edtDeviceName);
        TextView nameTitle =dialog.findViewById(R.id.tvEditName);
        ImageView deviceImage = dialog.findViewById(R.id.ivDeviceImage2);
        if (type.equals("Pink_Punch")) {
            deviceImage.setImageResource(R.mipmap.a_mogu_shezhi);
            nameTitle.setText(R.string.edit_device_name);
            nameInput.setText(R.string.tongyong_mogu);
        } else if (type.equals("SyraRo_Peachu")) {
            deviceImage.setImageResource(R.mipmap.v2_device_taozi);
            nameTitle.setText(R.string.edit_device_name_taozi);
            nameInput.setText(R.string.taozi);
        } else if (type.equals("SyraRo_DreamBunny")) {
            deviceImage.setImageResource(R.mipmap.tuzi_setting_icon);
            nameTitle.setText(R.string.edit_device_name_tuzi);
            nameInput.setText(R.string.tuzi);
        }
        dialog.findViewById(R.id.sbDetermine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Connection starts first. The new name is then written into the device bean before
            // bindDevice runs, so the bound bean and the stored "DEVICE_NAME" both carry the typed
            // name. Without a linked device, the dialog just closes.
            if (linkedDevice!=null) {
                BleController.getInstance().connectDevice(linkedDevice.bleDevice, linkListener);
                linkedDevice.deviceBean.name = nameInput.getText().toString();
                bindDevice(nameInput.getText().toString(), BleController.getInstance().formatMac(linkedDevice.bleDevice.getMac()));
                PrefsUtils.putString("DEVICE_NAME",  linkedDevice.deviceBean.name);
            }
                dialog.dismiss();
            }
        });


    }

    /**
     * First step for a device that still has its factory name: a non-cancellable greeting with
     * today's date. Confirming opens showNameDialog with the same type, so the order is greeting,
     * then name, then connect and bind.
     */
    private void showMeetDialog(final String type) {
        Dialog dialog = new Dialog(currentActivity, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_new_device_layout);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.model_anim);
        TextView tvTodayTime = dialog.findViewById(R.id.tvTodayTime);
        // Pattern of year, two-digit month and two-digit day, separated by dots, using the default
        // locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        Date date = new Date(System.currentTimeMillis());
        tvTodayTime.setText(dateFormat.format(date));
        ImageView deviceImage = dialog.findViewById(R.id.ivDeviceImage2);
        TextView meetTv=dialog.findViewById(R.id.tvDeviceMeet);
        if (type.equals("Pink_Punch")) {
            meetTv.setText(R.string.meet_at);
            deviceImage.setImageResource(R.mipmap.a_mogu_shezhi);
        } else if (type.equals("SyraRo_Peachu")) {
            meetTv.setText(R.string.meet_at_taozi);
            deviceImage.setImageResource(R.mipmap.v2_device_taozi);
        } else if (type.equals("SyraRo_DreamBunny")) {
            meetTv.setText(R.string.meet_at_tuzi);
            deviceImage.setImageResource(R.mipmap.bluetool_lists_tuzi);
        }
        dialog.findViewById(R.id.sbDetermine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            dialog.dismiss();
                showNameDialog(type);
            }
        });


    }

    /**
     * Switches to the not-found view with the report button shown and the service button removed.
     * It also cancels the timer, which is harmless when the timer has already finished.
     */
    private void showDisconnectedState() {
        if (isFinishing()) {
            return;
        }
        tvTitle.setText(getString(R.string.disconnected));

        rlSearchLayout.setVisibility(View.INVISIBLE);
        rlNotFound.setVisibility(View.VISIBLE);
        tvNotFound.setVisibility(View.VISIBLE);
        rlReportLog.setVisibility(View.VISIBLE);
        rlLinkService.setVisibility(View.GONE);
        searchTimer.cancel();
    }

    /**
     * Looks up the platform's status_bar_height dimension and returns its pixel size, or 0 when
     * the resource id is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @NonNull
    private BleController.ScanCallback createScanCallback() {
        return new BleController.ScanCallback() {

            @Override
            public void onScanEmpty() {
                Logger.d("==========not find devices ============");
                // The rescan continues only while the search layout is visible. Once the timeout
                // or a connection hides that layout, an empty scan ends the loop.
                isSearching = true;
                if (rlSearchLayout != null && rlSearchLayout.getVisibility() == View.VISIBLE) {
                    BleController.getInstance().scanDevices(scanCallback);
                }
            }

            @Override
            public void onScanResult(List<BleDevice> scanResultList) {
                if (isFinishing()) {
                    return;
                }
                // Marks that results arrived, swaps the search animation views for the
                // found-device image, and stops the countdown.
                isSearching = false;
                ivBlueFindList.setVisibility(View.VISIBLE);
                ivAnimWave.setVisibility(View.INVISIBLE);
                ivCenterRed.setVisibility(View.INVISIBLE);
                ivImage1.setVisibility(View.INVISIBLE);
                ivImage2.setVisibility(View.INVISIBLE);
                ivImage3.setVisibility(View.INVISIBLE);
                ivSearchText.setVisibility(View.INVISIBLE);
                ivSearchTextMore.setVisibility(View.INVISIBLE);
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
                // A fresh list is built for each result batch. Every device gets a bean chosen by
                // its advertised name. Each device also sets the shared found image and its size
                // (260 mm-units for the two named kinds, 333 for the rest), so with several
                // devices the last one's image wins.
                List<DeviceLinkModel> tempDevices = new ArrayList<>();
                for (int i = 0; i < scanResultList.size(); i++) {
                    BleDevice bleDevice = scanResultList.get(i);
                    String deviceId = BleController.getInstance().formatMac(bleDevice.getMac());
                    DeviceLinkModel deviceLinkModel = new DeviceLinkModel(bleDevice);

                    if (bleDevice.getName().equals("SyraRo_Peachu")) {
                        deviceLinkModel.deviceBean = new UserInfo.AccountBean.DeviceBean("SyraRo_Peachu", "taozi");
                        ivBlueFindList.setImageResource(R.mipmap.bluetool_taozi);
                        int deviceW = AutoSizeUtils.mm2px(currentActivity, 260);
                        int deviceH = deviceW;
                        RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) ivBlueFindList.getLayoutParams();
                        linearParams.width = deviceW;
                        linearParams.height = deviceH;
                        ivBlueFindList.setLayoutParams(linearParams);
                    } else if (bleDevice.getName().equals("SyraRo_DreamBunny")) {
                        deviceLinkModel.deviceBean = new UserInfo.AccountBean.DeviceBean("SyraRo_DreamBunny", "tuzi");
                        ivBlueFindList.setImageResource(R.mipmap.bluetool_lists_tuzi);
                        int deviceW = AutoSizeUtils.mm2px(currentActivity, 260);
                        int deviceH = deviceW;
                        RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) ivBlueFindList.getLayoutParams();
                        linearParams.width = deviceW;
                        linearParams.height = deviceH;
                        ivBlueFindList.setLayoutParams(linearParams);
                    } else {
                        deviceLinkModel.deviceBean = new UserInfo.AccountBean.DeviceBean("Pink_Punch", "mogu");
                        ivBlueFindList.setImageResource(R.mipmap.bluetool_mogu);
                        int deviceW = AutoSizeUtils.mm2px(currentActivity, 333);
                        int deviceH = deviceW;
                        RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) ivBlueFindList.getLayoutParams();
                        linearParams.width = deviceW;
                        linearParams.height = deviceH;
                        ivBlueFindList.setLayoutParams(linearParams);
                    }
                    // The formatted MAC becomes the bean's deviceId, and that is the key matched
                    // against savedDevices.
                    deviceLinkModel.deviceBean.deviceId = deviceId;
                    tempDevices.add(deviceLinkModel);
                    // prefer the device already bound to the account
                    if (savedDevices != null) {
                        for (int p = 0; p < savedDevices.size(); p++) {
                            UserInfo.AccountBean.DeviceBean listDeviceBean = savedDevices.get(p);
                            Logger.e(listDeviceBean.toString());
                            Logger.e(deviceLinkModel.deviceBean.toString());
                            // A saved device matches when its id contains the formatted MAC and
                            // its type is equal. The saved bean, with its stored name, then
                            // replaces the scanned one. The loop does not break and the list is
                            // reversed, so the server's first matching entry is the one that ends
                            // up kept.
                            if (listDeviceBean.deviceId.contains(deviceLinkModel.deviceBean.deviceId)
                                    && listDeviceBean.type.equals(deviceLinkModel.deviceBean.type)) {
                                deviceLinkModel.deviceBean = listDeviceBean;
                                listDeviceBean.updateDeviceType();
                                Logger.d(deviceLinkModel.deviceBean.toString());
                            }
                        }
                    }
                }
                // Replaces the adapter's whole list on each batch, so devices from earlier batches
                // drop out.
                deviceAdapter.setNewInstance(tempDevices);
            }
        };
    }

    /**
     * Fades the three images in and out in a staggered pattern: image3 over 0–1000 ms, image2 over
     * 500–2000 ms, image1 over 1000–2000 ms. When image1 ends the wave starts, and the wave's end
     * calls this again, so the two methods loop until the screen closes.
     */
    private void startImageAnimation() {
        ObjectAnimator ivImageAnimAlpha = ObjectAnimator.ofFloat(ivImage1, "alpha", 0, 1, 0);
        ObjectAnimator ivImageAnimAlpha2 = ObjectAnimator.ofFloat(ivImage2, "alpha", 0, 1, 0);
        ObjectAnimator ivImageAnimAlpha3 = ObjectAnimator.ofFloat(ivImage3, "alpha", 0, 1, 0);
        ivImageAnimAlpha.setDuration(1000);
        ivImageAnimAlpha2.setDuration(1500);
        ivImageAnimAlpha3.setDuration(1000);
        ivImageAnimAlpha.setInterpolator(new LinearInterpolator());
        ivImageAnimAlpha2.setInterpolator(new LinearInterpolator());
        ivImageAnimAlpha3.setInterpolator(new LinearInterpolator());
        ivImageAnimAlpha.setRepeatMode(ValueAnimator.RESTART);
        ivImageAnimAlpha2.setRepeatMode(ValueAnimator.RESTART);
        ivImageAnimAlpha3.setRepeatMode(ValueAnimator.RESTART);
        // image3 starts at once, image2 after 500 ms and image1 after 1000 ms.
        ivImageAnimAlpha3.start();
        ivImageAnimAlpha2.setStartDelay(500);
        ivImageAnimAlpha2.start();
        ivImageAnimAlpha.setStartDelay(1000);
        // Only image1 continues the loop. image2 ends at the same 2000 ms mark (500 + 1500), so
        // one listener is enough.
        ivImageAnimAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // This check is what ends the loop once the activity is finishing or destroyed.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                startWaveAnimation();
            }
        });
        ivImageAnimAlpha.start();

    }

    /**
     * Grows the wave from nothing to full size over 1500 ms with deceleration. It fades in for 200
     * ms at the start and out for 200 ms at the end, then hands off to startImageAnimation. One
     * full cycle is 1500 ms of wave plus 2000 ms of images, which is 3.5 s.
     */
    private void startWaveAnimation() {

        ObjectAnimator ivAnimWaveAnimScaleX = ObjectAnimator.ofFloat(ivAnimWave, "scaleX", 0, 1);
        ObjectAnimator ivAnimWaveAnimScaleY = ObjectAnimator.ofFloat(ivAnimWave, "scaleY", 0, 1);
        ivAnimWaveAnimScaleX.setDuration(1500);
        ivAnimWaveAnimScaleY.setDuration(1500);
        ivAnimWaveAnimScaleX.setRepeatMode(ValueAnimator.RESTART);
        ivAnimWaveAnimScaleY.setRepeatMode(ValueAnimator.RESTART);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ivAnimWaveAnimScaleX).with(ivAnimWaveAnimScaleY);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(ivAnimWave, "alpha", 0, 1);
                alphaAnim.setDuration(200);
                alphaAnim.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(ivAnimWave, "alpha", 1, 0);
                alphaAnim.setDuration(200);
                alphaAnim.start();
                // This end handler does no finishing check; the loop is stopped in
                // startImageAnimation's end listener instead.
                startImageAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Posts with no extra parameters. When the code is 0 and data is present, an achievement
     * dialog is shown; any other outcome is ignored.
     */
    private void loadAchievement() {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/chengjiu25"), false, false
        );
        PostRequest<ChengjiuGet> postRequest
                = OkGo.<ChengjiuGet>post(signModel.url).tag(this)
                .upJson(signModel.params);
        postRequest.execute(new SignedCallback<ChengjiuGet>(signModel) {
            @Override
            public void onDataParsed(ChengjiuGet chengjiuGet) {
                if (chengjiuGet.code == 0) {
                    ChengjiuModel.DataBean.AchBean chengjiuBean = chengjiuGet.data;
                    if (chengjiuBean == null) {
                        return;
                    }
                    CommonUtils.showChengjiuDialog(currentActivity, chengjiuBean);
                }
            }

            @Override
            public void onFailure(ErrorModel badModel) {
            }
        });
    }

    /**
     * Loads the account's devices for matching against scan results. The list is reversed so the
     * match loop in onScanResult ends on the server's first entry. A failure leaves the current list
     * unchanged.
     */
    private void loadDevices() {
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/device/getdevicesbyuid"));
        PostRequest<DevicesModel> postRequest
                = OkGo.<DevicesModel>post(signModel.url)
                .tag(this).upJson(signModel.params);
        postRequest.execute(new SignedCallback<DevicesModel>(signModel) {

            @Override
            public void onDataParsed(DevicesModel devicesModel) {
                if (devicesModel.code == 0) {
                    // The field is replaced, not merged. Later scan results match against this
                    // reversed list.
                    savedDevices = devicesModel.data;
                    Collections.reverse(savedDevices);
                }
            }

            @Override
            public void onFailure(ErrorModel badModel) {
            }
        });
    }

    /**
     * Reports the device MAC as "did", the firmware version and a JSON extra. The server reply is
     * ignored whether it succeeds or fails.
     */
    private void trackBluetooth(String did, String version, String extra) {
        boolean simple = false;
        boolean isDebug = false;
        SignModel signModel = new SignModel(ApiConfig.getInstance().buildUrl("v1/system/trackbluetooth"), simple, isDebug,
                "did", did
                , "version", version
                , "extra", extra);
        PostRequest<ErrorModel> postRequest
                = OkGo.<ErrorModel>post(signModel.url)
                .tag(this).upJson(signModel.params);

        postRequest.execute(new SignedCallback<ErrorModel>(signModel) {
            @Override
            public void onFailure(ErrorModel badModel) {
            }

            @Override
            public void onDataParsed(ErrorModel baseModel) {
            }
        });
    }

    /**
     * Lists scanned devices by their bean name. The three factory names are shown as localized
     * strings; any other name, such as one the user typed, is shown as is.
     */
    private class DeviceListAdapter extends BaseQuickAdapter<DeviceLinkModel, BaseViewHolder> {


        public DeviceListAdapter(int layoutResId, @Nullable List<DeviceLinkModel> data) {
            super(layoutResId, data);

        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, DeviceLinkModel item) {
            String deviceName = item.deviceBean.name;
            if (deviceName.equals("Pink_Punch")) {
                deviceName = getString(R.string.sunset_shroom);
            } else if (item.deviceBean.name.equals("SyraRo_Peachu")) {
                deviceName = getString(R.string.taozi);
            } else if (item.deviceBean.name.equals("SyraRo_DreamBunny")) {
                deviceName = getString(R.string.tuzi);
            }
            baseViewHolder.setText(R.id.tvDeviceName, deviceName);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_bluetooth_v1;
    }

    /**
     * Sets up the screen. It registers the battery listener, sizes the top area, picks images for
     * the language, then either starts a search or shows the existing link, and finally wires the
     * device list.
     */
    @Override
    protected void initViews() {
        BleController.getInstance().setBatteryCallback(new BleController.BatteryCallback() {
            @Override
            public void onBatteryChanged(float percent) {
                // On every battery report, saves the current device's MAC under "device_mac", then
                // moves the gauge update onto the UI thread.
                PrefsUtils.putString("device_mac", BleController.getInstance().getDevice().getMac());
                runOnUiThread(() -> {
                    updateBattery(percent);
                });
            }
        });
        fromSettings = getIntent().getBooleanExtra("FORM", false);

        // On a 2400 px tall screen, targetHeight is (int)(2400 × 0.72) = 1728. rlTopM's top margin
        // is then 1728 minus 75 mm-units in pixels.
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int targetHeight = (int) (screenHeight * 0.72);
        RelativeLayout.LayoutParams linearParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, targetHeight);
        scaleLayout.setLayoutParams(linearParams);
        linearParams = (RelativeLayout.LayoutParams) rlTopM.getLayoutParams();
        linearParams.topMargin = targetHeight - AutoSizeUtils.mm2px(currentActivity, 75);
        rlTopM.setLayoutParams(linearParams);
        // Language tags that match none of these fall back to English images. ja-JP also stacks
        // two rows vertically and shrinks six labels to 13 mm-units.
        String language = CommonUtils.getMyLanguage();
        if (language.equals("zh-CN")) {
            ivNuLinkBle.setImageResource(R.mipmap.ic_connect_zh);
            ivInstruction.setImageResource(R.mipmap.ic_shuomingshu_zh);
            ivStartRemoteControl.setImageResource(R.mipmap.ic_remote_zh);
        } else if (language.equals("zh-TW")) {
            ivNuLinkBle.setImageResource(R.mipmap.ic_connect_tw);
            ivInstruction.setImageResource(R.mipmap.ic_shuomingshu_tw);
            ivStartRemoteControl.setImageResource(R.mipmap.ic_remote_tw);
        } else if (language.equals("ru-RU")) {
            ivNuLinkBle.setImageResource(R.mipmap.ic_connect_ru);
            ivInstruction.setImageResource(R.mipmap.ic_shuomingshu_ru);
            ivStartRemoteControl.setImageResource(R.mipmap.ic_remote_ru);
        } else if (language.equals("ja-JP")) {
            ivNuLinkBle.setImageResource(R.mipmap.ic_connect_jp);
            ivInstruction.setImageResource(R.mipmap.ic_shuomingshu_jp);
            ivStartRemoteControl.setImageResource(R.mipmap.ic_remote_jp);
            ((LinearLayout) findViewById(R.id.llLine1)).setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) findViewById(R.id.llLine3)).setOrientation(LinearLayout.VERTICAL);
            ((TextView) findViewById(R.id.tvLine1Text1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.mm2px(currentActivity, 13));
            ((TextView) findViewById(R.id.tvLine1Text2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.mm2px(currentActivity, 13));
            ((TextView) findViewById(R.id.tvLine2Text1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.mm2px(currentActivity, 13));
            ((TextView) findViewById(R.id.tvLine2Text2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.mm2px(currentActivity, 13));
            ((TextView) findViewById(R.id.tvLine3Text1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.mm2px(currentActivity, 13));
            ((TextView) findViewById(R.id.tvLine3Text2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.mm2px(currentActivity, 13));
        } else {
            ivNuLinkBle.setImageResource(R.mipmap.ic_connect_en);
            ivInstruction.setImageResource(R.mipmap.ic_shuomingshu_en);
            ivStartRemoteControl.setImageResource(R.mipmap.ic_remote_en);
        }
        // Not connected: clear any stale link state, show only the search view, start the scan,
        // the 30 s timer and the wave loop, and fetch saved devices. Connected: set
        // versionRequested so no version check runs, wrap the current device and show its stored
        // battery level.
        if (!BleController.getInstance().isConnected()) {
            BleController.getInstance().clearConnection();
            rlSearchLayout.setVisibility(View.VISIBLE);
            rlNotFound.setVisibility(View.INVISIBLE);
            rlConnectLayout.setVisibility(View.INVISIBLE);
            ivBlueFindList.setVisibility(View.INVISIBLE);
            tvTitle.setText("");
            // The callback is created before scanDevices is called because onScanEmpty rescans
            // through this field.
            scanCallback = createScanCallback();
            Logger.d("之前有连接过： " + PrefsUtils.getString("device_mac", null));
            BleController.getInstance().scanDevices(scanCallback);
            searchTimer.start();
            startWaveAnimation();
            loadDevices();
        } else {
            versionRequested=true;
            linkedDevice = new DeviceLinkModel(BleController.getInstance().getDevice());
            showConnectedState();
            updateBattery(BleController.getInstance().getBatteryLevel());
        }


        // Russian uses a separate row layout; every other language uses the default.
        int adapterLayout = R.layout.item_device_layout;
        if (language.equals("ru-RU")) {
            adapterLayout = R.layout.item_device_layout_ru;
        }
        // Starts empty; onScanResult fills it.
        deviceAdapter = new DeviceListAdapter(adapterLayout, null);
        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(currentActivity, LinearLayoutManager.VERTICAL, false));
        // Only taps on a row's sbLink child are delivered to the listener below.
        deviceAdapter.addChildClickViewIds(R.id.sbLink);
        deviceAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // The row's button may not be available by position, hence the null check before
                // the loading state is shown.
                linkingButton = (ScaleImageLoadingButton) deviceAdapter.getViewByPosition(position, R.id.sbLink);
                if (linkingButton != null) {
                    linkingButton.showLoading();
                }
                // The chosen device's type, id and deviceType are copied into the app's user info
                // before connecting. resetDevice drops any current link first.
                linkedDevice = deviceAdapter.getItem(position);
                linkedDevice.deviceBean.updateDeviceType();
                App.getInstance().getUserInfo().account.device.type=linkedDevice.deviceBean.type;
                App.getInstance().getUserInfo().account.device.deviceId=linkedDevice.deviceBean.deviceId;
                App.getInstance().getUserInfo().account.device.deviceType=linkedDevice.deviceBean.deviceType;
                BleController.getInstance().resetDevice();
            Logger.d("用户设备"+App.getInstance().getUserInfo().account.device.toString());
                Logger.d("设备"+linkedDevice.deviceBean.toString());
                // devices still carrying a default name are asked for a name first
                if (linkedDevice.deviceBean.name.equals("Pink_Punch")
                        || linkedDevice.deviceBean.name.equals("SyraRo_Peachu")
                        ||linkedDevice.deviceBean.name.equals("SyraRo_DreamBunny")){
                    // A factory-named device goes through the greeting and name dialogs, and the
                    // name dialog does the bind and connect. A device with any other name is
                    // bound, saved and connected right away.
                    showMeetDialog(linkedDevice.deviceBean.name);
                }else {
                    bindDevice(linkedDevice.deviceBean.name, BleController.getInstance().formatMac(linkedDevice.bleDevice.getMac()));
                    PrefsUtils.putString("DEVICE_NAME",  linkedDevice.deviceBean.name);
                    BleController.getInstance().connectDevice(linkedDevice.bleDevice, linkListener);
                }
            }
        });
        deviceRecyclerView.setAdapter(deviceAdapter);
        // Selecting the title lets a marquee ellipsize, if the layout sets one, scroll the text.
        tvTitle.setSelected(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the low-battery blink and cancels pending BLE operations when the screen is
        // destroyed.
        if (batteryAnimator != null) {
            batteryAnimator.cancel();
        }
        BleController.getInstance().cancelBleOperations();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Closes the screen if the connection was lost while it was in the background; a search
        // that never connected carries on.
        if (rlConnectLayout.getVisibility() == View.VISIBLE && !BleController.getInstance().isConnected()) {
            // A search that never connected keeps the connected layout hidden, so it is not closed
            // here.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // BleController's cleanup runs on every resume of this screen.
        BleController.getInstance().cleanup();
    }

}
