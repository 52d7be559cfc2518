package com.syraro.android.utils;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import lib.log.util.Logger;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.syraro.android.AppConstants;
import com.syraro.android.App;
import com.syraro.android.R;
import com.syraro.android.base.ErrorModel;
import com.syraro.android.base.MessageEvent;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.models.ActModel;
import com.syraro.android.models.BleCodeModel;
import com.syraro.android.models.ChatMessageInfo;
import com.syraro.android.models.MovePoint;
import com.syraro.android.models.OTAModel;
import com.syraro.android.models.SignModel;
import com.syraro.android.models.UserInfo;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.net.SignedCallback;
import com.syraro.android.ui.bluetooth.LinkBluetoothActivity;
import com.syraro.android.ui.home.InvitationActivity;
import com.syraro.android.views.ScaleImageLoadingButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class BleController {
    /**
     * volatile is what lets the unlocked read in getInstance see a fully constructed object rather
     * than a reference published before the constructor finished.
     */
    private static volatile BleController instance = null;

    /**
     * The OTA service has two characteristics: CHARA1 receives the 16-byte image header and the
     * version request and sends version notifications back, while CHARA2 receives the 18-byte data
     * packets built in transferNextBlock.
     */
    public static final String APP_OTA_SERVICE = "f000ffc0-0451-4000-b000-000000000000";
    public static final String APP_OTA_CHARA1 = "f000ffc1-0451-4000-b000-000000000000";
    public static final String APP_OTA_CHARA2 = "f000ffc2-0451-4000-b000-000000000000";
    /**
     * SERIAL_SERVICE_UUID and SERIAL_SERVICE_UUID_ALT hold the same string, so writeSerialHex and
     * writeData reach the same service and write characteristic; SERIAL_NOTIFY_UUID is the
     * characteristic read or subscribed for battery data.
     */
    public static final String SERIAL_SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String SERIAL_WRITE_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String SERIAL_SERVICE_UUID_ALT = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String SERIAL_NOTIFY_UUID = "0000ffe2-0000-1000-8000-00805f9b34fb";

    private BleController() {
    }

    /**
     * Creates the instance lazily: the outer null check avoids taking the lock on every call, and
     * the inner one stops two threads that both saw null from each building an object.
     */
    public static BleController getInstance() {
        if (instance == null) {
            synchronized (BleController.class) {
                if (instance == null) {
                    instance = new BleController();
                }
            }
        }
        return instance;
    }

    private void release() {
    }
    /**
     * Maps p linearly as (p / 6 + 0.15) * 7: p = 0 gives 1.05 and p = 6 gives 8.05, so the result
     * is not confined to 0..1.
     */
    public static float toPercent(float p) {
        return ((p / 6f) + 0.15f) * 7f;
    }

    /**
     * Signs in to the chat SDK; on success it loads groups and conversations into the SDK so later
     * message lookups find them. Failures are only logged, together with the app uid, and nothing
     * is reported to the caller.
     */
    public void loginChat(String userName, String password) {
        EMClient.getInstance().login(userName, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                Logger.d("登录聊天服务器成功！");
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                Logger.d("当前用户id:" + App.getInstance().getUid());
                Logger.d(EMClient.getInstance().getCurrentUser() + "登录聊天服务器失败！" + code + message);
            }
        });
    }

    /**
     * Signs out of the chat SDK; the outcome is not reported, since all three callbacks are empty.
     */
    public void logoutChat() {
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    public void cleanup() {

    }

    /**
     * Receives connection state from connectDevice's BleGattCallback: onConnecting when the
     * attempt starts, then onConnected or onConnectFailed, and later onDisconnected.
     */
    public interface ConnectCallback {
        void onConnected();

        void onConnecting();

        void onDisconnected();

        void onConnectFailed();
    }

    /**
     * Holds one listener at a time, replaced by setOtaCallback; startUpgradeFlow installs one
     * bound to an activity. Calls arrive on BLE callback, network or upgrade-loop threads, which
     * is why that listener moves its UI work onto runOnUiThread.
     */
    public interface OtaCallback {
        void onUpdateFailed();

        void onVersionReceived(String version, String romVersion);

        void onProgress(int progress);

        void onFileReady(String filePath, int imgId, String version);

        void onUpgradeSuccess();

        void onReadError();

        void onResetProgress();
    }

    /**
     * scanDevices calls exactly one of these per finished scan whose result list is still in
     * place, after keeping only the accepted device names.
     */
    public interface ScanCallback {
        void onScanEmpty();

        void onScanResult(List<BleDevice> result);
    }

    /**
     * level is a fraction between 0 and 1 computed in handleBatteryData, not a percentage.
     */
    public interface BatteryCallback {
        void onBatteryChanged(float level);
    }

    /**
     * onVersionReceived gets the device firmware version parsed in subscribeOtaVersion;
     * onVersionError gets a text when notification setup, the version request write or the
     * firmware download fails.
     */
    public interface VersionCallback {
        void onVersionError(String message);

        void onVersionReceived(int version);
    }

    /**
     * ProgressTimerTask runs at this period and adds the same 1000 to elapsedTicks, so
     * elapsedTicks counts milliseconds in whole-second steps.
     */
    private static final long TIMER_PERIOD_MS = 1000L;
    /**
     * Set by connectDevice before the connection is made, and cleared by clearConnection or after
     * a finished upgrade; the BleManager reads, writes and notifies in this class all target it.
     */
    BleDevice device;//连接的设备
    private final long startOffsetMs = -15000;
    /**
     * Non-null from scanDevices until clearConnection; onScanFinished drops its results when
     * clearConnection has nulled the list during the scan.
     */
    List<BleDevice> scanResults = null;
    /**
     * Set when a connection succeeds; transferNextBlock, sendPacket and subscribeOtaVersion skip
     * their BLE work while it is null.
     */
    BluetoothGatt gatt = null;
    private byte[] lastData;
    VersionCallback versionCallback;
    /**
     * Created anew by each startTransfer and cancelled by stopTransfer; it drives
     * ProgressTimerTask.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;

    /**
     * Begins sending the image already in firmwareBuffer, so loadFirmware must have run first. The
     * header goes out on CHARA1, then UpgradeLoopRunnable pushes the data blocks once ready is set
     * by that header write's success callback.
     */
    private void startTransfer() {
        transferring = true;
        byte[] headChunk = new byte[BLOCK_SIZE];
        // Only the first 16 bytes of the image form the header sent on CHARA1; BLOCK_SIZE is 16,
        // so the chunk is filled exactly.
        System.arraycopy(firmwareBuffer, 0, headChunk, 0, 16);
        writeOtaPacket(headChunk);
        // reset also derives blockCount from header.dataSize, which loadFirmware filled; the
        // header write's success callback zeroes offset and blockIndex again whenever it arrives.
        transferState.reset();
        // stage above 0 lets the loop call transferNextBlock, and needsWrite = true allows the
        // first data packet to go out.
        stage = 1;
        needsWrite = true;
        Logger.d("get back data blockReq: 0, nBlocks:" + transferState.blockCount);

        new Thread(new UpgradeLoopRunnable()).start();
        if (otaCallback != null) {
            otaCallback.onResetProgress();
        }
        // elapsedTicks, which logTransferStats turns into seconds, grows only through this timer.
        timer = new Timer();
        timerTask = new ProgressTimerTask();
        timer.scheduleAtFixedRate(timerTask, 0L, TIMER_PERIOD_MS);
    }

    /**
     * Clearing transferring makes UpgradeLoopRunnable leave its loop at the next check and makes
     * onWriteAck and transferNextBlock return early; the timer is cancelled so elapsedTicks stops
     * growing.
     */
    private void stopTransfer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = null;
        transferring = false;
    }

    /**
     * Timing and sizes for the block transfer: the loop sleeps SEND_INTERVAL ms per round and
     * tries at most BATCH_SIZE packets in it; each packet is PACKET_SIZE bytes, a 2-byte block
     * index plus BLOCK_SIZE image bytes.
     */
    private static final int SEND_INTERVAL = 10;
    private static final int BATCH_SIZE = 4;
    private static final int PACKET_SIZE = 18;
    private static final int BLOCK_SIZE = 16;
    /**
     * 256 KiB, the largest image loadFirmware reads; at 16 bytes per block that is 16384 blocks,
     * which still fits the short that TransferState.reset narrows blockCount to.
     */
    private static final int FIRMWARE_BUFFER_SIZE = 262144;
    /**
     * true until the first batch reaches onMessagesReceived, which checks only that batch for an
     * invite that was cancelled in the meantime.
     */
    public boolean firstLoad = true;

    /**
     * Delivers an outgoing chat message through the app server rather than the chat SDK: target
     * uid and text go in the signed body and the message attributes are nested under param.ext.
     * Both callbacks ignore the server reply.
     */
    private void sendChatText(String contactTo, String text, Map<String, Object> ext) {

        final SignModel model = new SignModel(
                ApiConfig.getInstance().buildUrl("v1/chat/sendTxt"), false, false,
                new String[]{"target_uid", contactTo, "message", text});
        try {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, Object> entry : ext.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            // If building the ext object fails, the exception is swallowed and the request is
            // still posted without ext.
            model.jsonObjectParams.getJSONObject("param").put("ext", jsonObject);
        } catch (Exception e) {

        }

        OkGo.<ErrorModel>post(model.url)
                .tag(this)
                .upJson(model.jsonObjectParams)
                .execute(new SignedCallback<ErrorModel>(model) {
                    @Override
                    public void onDataParsed(ErrorModel data) {
                    }

                    @Override
                    public void onFailure(ErrorModel badModel) {
                    }
                });
    }

    private String serializeExt(Map<String, Object> ext) {
        return JsonUtils.toJson(ext);
    }

    /**
     * Renders each byte as two uppercase hex digits, adding 256 to negative values first so a byte
     * 0xFF prints as FF rather than a sign-extended int; {0x0A, (byte) 0xFF} gives 0AFF.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer hex = new StringBuffer();
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            String str = Integer.toHexString(digital);
            if (str.length() == 1) {
                str = "0" + str;
            }
            hex.append(str.toUpperCase());
        }
        return hex.toString();
    }

    /**
     * Logs transfer speed once at least one whole second has elapsed; while seconds is 0 it logs
     * nothing, which keeps the divisions below from dividing by zero.
     */
    private void logTransferStats() {
        int seconds = transferState.elapsedTicks / 1000;
        String stats = "";
        if (seconds > 0) {
            final int bytesPerSec = (int) (transferState.offset / seconds);
            // Total bytes are dataSize * 4, and the estimate scales elapsed seconds by total over
            // sent. With dataSize 16384 (65536 bytes), 8 seconds and offset 16384, the rate is
            // 2048 bytes/s and the estimate 4 * 8 = 32 s.
            int timeEstimateSec = (int) (((float) (header.dataSize * 4L) / (float) transferState.offset) * (float) (seconds));
            stats = String.format("Time: %d / %d sec", seconds, timeEstimateSec);
            stats += String.format("    Bytes: %d (%d/sec)", transferState.offset, bytesPerSec);
            Logger.d(stats);
        }
    }

    /**
     * Posts the day's use count and accumulated use time, both as strings, to the usage endpoint;
     * it is called from the disconnect callback in connectDevice, and the reply is ignored.
     */
    private void uploadUsageData(String count, String time) {
        final SignModel model = new SignModel(
                ApiConfig.getInstance().buildUrl("v1/account/setusagedata"), false, true,
                new String[]{"counter", count, "time", time});

        OkGo.<ErrorModel>post(model.url)
                .tag(this)
                .upJson(model.params)
                .execute(new SignedCallback<ErrorModel>(model) {
                    @Override
                    public void onDataParsed(ErrorModel data) {
                    }

                    @Override
                    public void onFailure(ErrorModel badModel) {

                    }
                });
    }

    /**
     * Sends one data packet on CHARA2 and returns at once; the outcome arrives later in the
     * callback. It returns true in both paths, so transferNextBlock clears needsWrite as soon as a
     * write is issued, and the next packet waits for onWriteAck.
     */
    private boolean sendPacket(byte[] packetBytes) {
        Logger.d(" send: " + HexUtil.formatHexString(packetBytes, true));
        if (gatt == null) {
            return true;
        }
        BleManager.getInstance().write(device, APP_OTA_SERVICE, APP_OTA_CHARA2, packetBytes, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Logger.d("write success, current: " + current
                        + " total: " + total
                        + " justWrite: " + HexUtil.formatHexString(justWrite, true));
                // A confirmed write advances the transfer to the next block and re-arms
                // needsWrite.
                onWriteAck(1);
            }

            @Override
            public void onWriteFailure(BleException exception) {
                Logger.d(exception.toString());
                // The transfer is stopped and reported as failed only when a listener is
                // installed.
                if (otaCallback != null) {
                    stopTransfer();
                    otaCallback.onUpdateFailed();
                }
            }
        });

        return true;
    }

    /**
     * Walks the discovered services: for services whose UUID contains ffe0 it logs the ffe1
     * characteristic, and for the OTA service it turns on local notifications for each
     * characteristic through the platform API. connectDevice runs it on a background thread.
     */
    private void subscribeServices(BluetoothGatt gatt) {
        for (BluetoothGattService service : gatt.getServices()) {
            UUID uuid_service = service.getUuid();
            Logger.d(uuid_service.toString());
            if (uuid_service.toString().contains("ffe0")) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    UUID uuid_chara = characteristic.getUuid();
                    if (uuid_chara.toString().contains("ffe1")) {

                        Logger.e("uuid_service: " + uuid_service);
                        Logger.e("uuid_chara: " + uuid_chara);
                    } else if (uuid_chara.toString().contains("ffe2")) {
                    }
                }
            } else if (uuid_service.toString().contains(APP_OTA_SERVICE)) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    gatt.setCharacteristicNotification(characteristic, true);
                }
            }
        }
    }

    /**
     * Holds the whole image: bytes 0..15 are the header parsed by loadFirmware, and
     * transferNextBlock copies 16-byte blocks from offset onward. It is shared between
     * loadFirmware and the loop thread, and a new upgrade overwrites it in place.
     */
    private final byte[] firmwareBuffer = new byte[FIRMWARE_BUFFER_SIZE];

    /**
     * UpgradeLoopRunnable calls this with lock held. It sends the block at transferState.offset if
     * needsWrite allows; once blockIndex reaches blockCount it ends the transfer, resets the
     * device and reports success.
     */
    private void transferNextBlock() {
        if (!transferring) {
            return;
        }
        writing = true;
        if (transferState.blockIndex < transferState.blockCount) {
            packet = new byte[PACKET_SIZE];

            // Bytes 0 and 1 hold ByteUtils.lowByte and highByte of blockIndex, in that order, and
            // bytes 2..17 the 16 image bytes at offset; since offset grows by 16 per acknowledged
            // block, block 300 reads firmwareBuffer[4800..4815].
            packet[0] = ByteUtils.lowByte(transferState.blockIndex);
            packet[1] = ByteUtils.highByte(transferState.blockIndex);
            System.arraycopy(firmwareBuffer, (int) transferState.offset, packet, 2, BLOCK_SIZE);
            try {
                if (gatt != null) {
                    // needsWrite is cleared once a packet is issued and set again only by
                    // onWriteAck, so a round that finds it false sends nothing and only one packet
                    // at a time waits for its acknowledgement.
                    if (needsWrite && sendPacket(packet)) {
                        needsWrite = false;
                    }
                }
            } catch (NullPointerException e) {
                transferring = false;
                Logger.d(e.toString());
            }
        } else {
            // All blockCount blocks have been acknowledged; with 16384 blocks this branch runs
            // when blockIndex reaches 16384.
            finished = true;
            transferring = false;
        }
        writing = false;
        // Runs in the call that cleared transferring: it logs final stats, stops the timer, sends
        // the reset command and disconnects, forgets the device and notifies the listener.
        if (!transferring) {
            try {
                logTransferStats();
                stopTransfer();
                Logger.e("升级完成。。。。。。");
                resetDevice();
                device = null;
                if (otaCallback != null)
                    otaCallback.onUpgradeSuccess();

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the same bytes again after a 100 ms pause on a fresh thread, so the BLE callback
     * thread that reported the failure is not blocked.
     */
    final void retryWrite(byte[] data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(100);
                Logger.d("再次写入数据！！！！");
                writeData(data);
            }
        }).start();
    }

    public void readCharacteristic(String serviceUUID, String charaUUID) {
        BleManager.getInstance().read(device, serviceUUID, charaUUID, new BleReadCallback() {
            @Override
            public void onReadSuccess(byte[] data) {

            }

            @Override
            public void onReadFailure(BleException exception) {
            }
        });
    }

    /**
     * Applies the result of a data-packet write. 1 means the block arrived: under lock it re-arms
     * needsWrite, moves to the next block and advances offset by 16. Any other value only re-arms
     * needsWrite, so the same block is sent again. sendPacket's success callback passes 1.
     */
    public void onWriteAck(int ackValue) {
        if (!transferring) {
            return;
        }
        try {

            if (ackValue == 1) {
                lock.lock();
                needsWrite = true;
                expectedBlock = transferState.blockIndex + 1;
                transferState.blockIndex += 1;
                transferState.offset += BLOCK_SIZE;
                lock.unlock();

                // Integer percent of acknowledged blocks: 8192 of 16384 gives 50. The
                // multiplication is done in long, so it does not overflow.
                int percent = (int) (transferState.blockIndex * 100 / transferState.blockCount);
                if (otaCallback != null) {
                    otaCallback.onProgress(percent);
                }
                Logger.e(percent + "" + "---" + transferState.blockIndex);
            } else {
                lock.lock();
                needsWrite = true;
                lock.unlock();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void writeHexString(String str) {
        writeData(HexUtil.hexStringToBytes(str));
    }

    public void setOtaCallback(OtaCallback otaCallback) {
        this.otaCallback = otaCallback;
    }

    public void setVersionCallback(VersionCallback versionCallback) {
        this.versionCallback = versionCallback;
    }

    OtaCallback otaCallback;
    /**
     * currentType and lastLevel hold the last mode and requested level, which writeTypeAndLevel
     * uses to drop repeats; currentLevel is the mapped intensity last sent.
     */
    private int currentType;
    int currentLevel;
    int lastLevel;
    /**
     * Device firmware version from the last OTA version notification; 0 until one arrives.
     */
    int firmwareVersion;
    /**
     * Time of the last command from writeTypeAndLevel, for its 150 ms throttle.
     */
    private long lastWriteTime;

    /**
     * Background pump for the data blocks. Each round sleeps SEND_INTERVAL, then, while ready and
     * transferring, makes up to BATCH_SIZE calls to transferNextBlock with tickDelayMs pauses
     * between them; needsWrite decides whether a call actually sends. It ends when transferring
     * turns false.
     */
    private class UpgradeLoopRunnable implements Runnable {
        /**
         * Sum of this thread's sleeps, used to log stats about once per second.
         */
        int elapsedMs = 0;

        @Override
        public void run() {
            while (transferring) {
                try {
                    elapsedMs += SEND_INTERVAL;
                    Thread.sleep(SEND_INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int packetsWritten = 0;
                // The single & evaluates all three operands but gives the same truth value as &&
                // here. ready stays false until the header write succeeds, so no block goes out
                // before it.
                while (packetsWritten < BATCH_SIZE & transferring & ready) {
                    if (stage > 0) {
                        lock.lock();
                        transferNextBlock();
                        lock.unlock();
                        packetsWritten++;
                        // tickDelayMs starts at 2 and is decremented only while above 2, so the
                        // pause never drops below 2 ms.
                        if (tickDelayMs > 2) {
                            tickDelayMs--;
                        }
                    }

                    try {
                        elapsedMs += tickDelayMs;
                        Thread.sleep(tickDelayMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Keeps the remainder, so 1004 ms logs once and carries 4 ms into the next second.
                if (elapsedMs >= 1000) {
                    elapsedMs = elapsedMs % 1000;
                    try {
                        logTransferStats();
                    } catch (NullPointerException e) {
                        Logger.d("something wrong 2");
                    }
                }
            }
        }
    }

    /**
     * Runs on the Timer thread once per second and adds 1000 to elapsedTicks, the clock behind the
     * stats in logTransferStats.
     */
    private class ProgressTimerTask extends TimerTask {
        public ProgressTimerTask() {
        }

        @Override
        public void run() {
            transferState.elapsedTicks += 1000L;
        }
    }

    /**
     * Writes data to CHARA1, used for the 16-byte image header. On success it sets ready, which
     * opens UpgradeLoopRunnable's inner loop, and under lock zeroes the block counters so data
     * starts from block 0 at offset 0. A failure is only logged, and ready keeps its value.
     */
    public void writeOtaPacket(byte[] data) {
        BleManager.getInstance().write(device, APP_OTA_SERVICE, APP_OTA_CHARA1, data, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Logger.d("write success, current: " + current
                        + " total: " + total
                        + " justWrite: " + HexUtil.formatHexString(justWrite, true));
                ready = true;
                lock.lock();
                sentBlocks = 0;
                expectedBlock = sentBlocks;
                transferState.offset = 0;
                transferState.blockIndex = 0;
                lock.unlock();
            }

            @Override
            public void onWriteFailure(BleException exception) {
                Logger.d(exception.toString());
            }
        });
    }

    /**
     * expectedBlock tracks the block after the last acknowledged one; both fields are written
     * under lock.
     */
    private long expectedBlock = 0, sentBlocks = 0;
    private FirmwareHeader header = new FirmwareHeader();
    private TransferState transferState = new TransferState();
    private boolean writing = false;
    private boolean finished = false;

    /**
     * volatile because a BLE callback thread sets it and UpgradeLoopRunnable's thread reads it.
     */
    private volatile boolean ready = false;
    /**
     * Guards the block counters and needsWrite, shared between the loop thread, which holds it
     * around transferNextBlock, and the write callbacks in onWriteAck and writeOtaPacket.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * Permits one data packet: startTransfer and onWriteAck set it, transferNextBlock clears it
     * after a send.
     */
    private boolean needsWrite = false;
    private byte[] packet = new byte[PACKET_SIZE];

    /**
     * Subscribes to the serial notify characteristic; each notified value goes to
     * handleBatteryData, so batteryLevel and the battery listener update whenever the device
     * pushes one.
     */
    public void requestBatteryNotify() {
        Logger.e("主动获取电量");
        BleManager.getInstance().notify(device, SERIAL_SERVICE_UUID_ALT, SERIAL_NOTIFY_UUID, new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                Logger.d("电量 notify success");
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                handleBatteryData(data);
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                Logger.d(exception.toString());
            }
        });
    }

    /**
     * One-off read of the same characteristic, handled the same way as a notification.
     */
    public void requestBatteryRead() {
        Logger.e("主动获取电量2");
        BleManager.getInstance().read(device, SERIAL_SERVICE_UUID_ALT, SERIAL_NOTIFY_UUID, new BleReadCallback() {

            @Override
            public void onReadSuccess(byte[] data) {
                handleBatteryData(data);
            }

            @Override
            public void onReadFailure(BleException exception) {
                Logger.d("电量读取失败。。。。。。");
            }
        });
    }

    /**
     * Forgets scan results, GATT and device and puts batteryLevel back to 1 (full); it does not
     * disconnect through BleManager.
     */
    public void clearConnection() {
        scanResults = null;
        gatt = null;
        device = null;
        batteryLevel = 1;
    }

    /**
     * Writes a two-byte command whose first byte is 0x09, or 0x00 for the DreamBunny name, and
     * whose second byte is 0; does nothing when no device is connected.
     */
    public void sendResetCommand() {
        Logger.e("===============设置为0==============");
        if (!isConnected())
            return;
        byte[] cmd = new byte[]{0x01, 0x00};
        cmd[0] = 0x09;
        if (getDeviceName().equals("SyraRo_DreamBunny")) {
            cmd[0] = 0x00;
        }

        writeData(cmd);
        // writeData sends on its own thread, so this 200 ms pause on the caller's thread gives
        // that write time to go out before resetDevice disconnects.
        SystemClock.sleep(200);
    }

    //蓝牙扫描
    public void scanDevices(ScanCallback callback) {
        // A fresh list for each scan; results arrive once, in onScanFinished, after the scan
        // timeout set by initBle (5000 ms when Bluetooth was on at init).
        scanResults = new ArrayList<>();
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onLeScan(BleDevice bleDevice) {
            }

            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                if (scanResults == null)
                    return;
                Logger.d("扫描结束 " + scanResultList.size());

                for (int i = 0; i < scanResultList.size(); i++) {
                    // Only devices whose advertised name equals one of these three strings are
                    // kept; a device with a null name fails all three equals calls.
                    if ("Pink_Punch".equals(scanResultList.get(i).getName())
                            || "SyraRo_Peachu".equals(scanResultList.get(i).getName())
                            || "SyraRo_DreamBunny".equals(scanResultList.get(i).getName())
                    ) {
                        scanResults.add(scanResultList.get(i));
                    }
                }
                if (scanResults.size() == 0) {
                    callback.onScanEmpty();
                } else {

                    callback.onScanResult(scanResults);
                }
            }
        });
    }

    /**
     * Builds a chat-SDK text message only to collect attributes: ChatStatus, key/value pairs from
     * extraAttr and an optional JSON object under jsonKey. The message is not sent through the
     * SDK; its ext map goes to sendChatText, and a ChatMessage is also echoed locally on EventBus
     * so the sender's own view shows it.
     */
    public void sendChatMessage(String notifyStatus, String contactTo, String jsonKey, JSONObject jsonExt, String msgText, String... extraAttr) {
        Logger.d("发送消息：" + notifyStatus + " toUserId " + contactTo + " msg: " + msgText);
        try {
            EMMessage message = EMMessage.createTxtSendMessage(msgText, contactTo);
            message.setAttribute("ChatStatus", notifyStatus);
            if (extraAttr.length > 0) {
                // extraAttr is read as key, value, key, value; an odd last element is ignored, so
                // (a, 1, b) sets only a = 1.
                for (int i = 0; i < extraAttr.length / 2; i++) {
                    message.setAttribute(extraAttr[2 * i], extraAttr[2 * i + 1]);
                }
            }

            if (jsonExt != null)
                message.setAttribute(jsonKey, jsonExt);

            message.setChatType(EMMessage.ChatType.Chat);
            sendChatText(contactTo, msgText, message.ext());
            if (notifyStatus.equals("ChatMessage")) {
                ChatMessageInfo msg = toChatMessageInfo(message);
                EventBus.getDefault().post(new MessageEvent(AppConstants.CHAT_EVENT, AppConstants.CHAT_MESSAGE, msg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like sendChatMessage without a JSON attribute, except that extraAttr[0] is the message
     * text and the pairs start at index 1. extraAttr must hold at least the text, since it is read
     * before the try block.
     */
    public void sendChatMessageWithAttrs(String notifyStatus, String contactTo, String... extraAttr) {
        Logger.d("发送消息：" + notifyStatus + " toUserId " + contactTo + " msg: " + extraAttr[0]);
        try {
            EMMessage message = EMMessage.createTxtSendMessage(extraAttr[0], contactTo);
            message.setAttribute("ChatStatus", notifyStatus);
            if (extraAttr.length > 1) {
                // Pair i uses indices 2i+1 and 2i+2: (text, k1, v1, k2, v2) has length 5, and
                // length / 2 = 2 pairs, at (1,2) and (3,4).
                for (int i = 0; i < extraAttr.length / 2; i++) {
                    message.setAttribute(extraAttr[2 * i + 1], extraAttr[2 * i + 2]);
                }
            }
            message.setChatType(EMMessage.ChatType.Chat);

            sendChatText(contactTo, extraAttr[0], message.ext());

            if (notifyStatus.equals("ChatMessage")) {
                ChatMessageInfo msg = toChatMessageInfo(message);
                EventBus.getDefault().post(new MessageEvent(AppConstants.CHAT_EVENT, AppConstants.CHAT_MESSAGE, msg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes to version notifications on CHARA1 and, once notification is on, asks for the
     * version; does nothing before a GATT connection exists.
     */
    public void subscribeOtaVersion() {
        if (gatt != null) {
            BleManager.getInstance().notify(device, APP_OTA_SERVICE, APP_OTA_CHARA1, new BleNotifyCallback() {
                @Override
                public void onNotifySuccess() {
                    Logger.d("OTA version  notify success");
                    sendVersionRequest();
                }

                @Override
                public void onCharacteristicChanged(byte[] data) {
                    Logger.d(bytesToHex(data));
                    String version = "";
                    String romVersion = "";
                    // The version is two little-endian bytes printed high byte first: data[0] =
                    // 0x05 and data[1] = 0x01 give 0105, which parses to 261. %02X on a byte
                    // prints it unsigned, so 0xFF stays FF.
                    version = String.format("%02X", data[1]) + String.format("%02X", data[0]);
                    // Only a 10-byte notification carries a ROM version, in bytes 8 and 9; any
                    // other length reports FFFF.
                    if (data.length == 10)
                        romVersion = String.format("%02X", data[9]) + String.format("%02X", data[8]);
                    else
                        romVersion = "FFFF";

                    firmwareVersion = Integer.valueOf(version, 16);

                    if (versionCallback != null) {
                        versionCallback.onVersionReceived(firmwareVersion);
                    }
                    if (otaCallback != null) {
                        otaCallback.onVersionReceived(version, romVersion);
                    }
                }

                @Override
                public void onNotifyFailure(BleException exception) {
                    Logger.d(exception.toString());
                    if (versionCallback != null) {
                        versionCallback.onVersionError("打开版本升级蓝牙通讯通道失败");
                    }
                }
            });
        }
    }

    /**
     * Unlike the other two send methods, this one sends through the chat SDK's chat manager and
     * has no try block, so exceptions reach the caller. It pairs extraAttr like
     * sendChatMessageWithAttrs and adds a Test attribute of 1/3 as a float.
     */
    public void sendChatMessageDirect(String notifyStatus, String contactTo, String... extraAttr) {
        Logger.d("发送消息：" + notifyStatus);
        EMMessage message = EMMessage.createTxtSendMessage(extraAttr[0], contactTo);
        message.setAttribute("ChatStatus", notifyStatus);
        if (extraAttr.length > 1) {
            for (int i = 0; i < extraAttr.length / 2; i++) {
                message.setAttribute(extraAttr[2 * i + 1], extraAttr[2 * i + 2]);
            }
        }
        message.ext().put("Test", 1.0f / 3.0f);
        message.setChatType(EMMessage.ChatType.Chat);
        EMClient.getInstance().chatManager().sendMessage(message);
        if (notifyStatus.equals("ChatMessage")) {
            ChatMessageInfo msg = toChatMessageInfo(message);
            EventBus.getDefault().post(new MessageEvent(AppConstants.CHAT_EVENT, AppConstants.CHAT_MESSAGE, msg));
        }
    }

    //蓝牙写入串口
    public void writeSerialHex(String hex) {
        // Writes on the caller's thread with no retry, after HexUtil.hexStringToBytes converts the
        // text; failures are only logged.
        BleManager.getInstance().write(device,
                SERIAL_SERVICE_UUID, SERIAL_WRITE_UUID,
                HexUtil.hexStringToBytes(hex),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Logger.d("write success, current: " + current
                                + " total: " + total
                                + " justWrite: " + HexUtil.formatHexString(justWrite, true));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Logger.d(exception.toString());
                    }
                });
    }

    public void setBatteryCallback(BatteryCallback batteryCallback) {
        this.batteryCallback = batteryCallback;
    }

    BatteryCallback batteryCallback;
    /**
     * Only getDeviceName updates this, so writeTypeAndLevel picks its mapping from the name seen
     * by the last getDeviceName call; until then it keeps this default.
     */
    String deviceName = "Pink_Punch";
    /**
     * Fraction 0..1 from handleBatteryData; starts at 1, and clearConnection sets it back to 1.
     */
    float batteryLevel = 1.0F;
    /**
     * Lowest nonzero intensity for the linear mapping in writeTypeAndLevel; set to 39 there for
     * the two stepped models and back to 36 by getDeviceName for the default name.
     */
    float minLevel = 36.0F;

    /**
     * Stops a running scan; any exception from BleManager is caught and printed.
     */
    public void cancelBleOperations() {
        try
        {
            BleManager.getInstance().cancelScan();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Connects to bd and reports progress to callback. On success the GATT is kept and services
     * are set up on a separate thread, keeping the BLE callback thread free.
     */
    public void connectDevice(BleDevice bd, ConnectCallback callback) {
        device = bd;
        BleManager.getInstance().connect(device, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                Logger.d("开始连接");
                callback.onConnecting();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int s) {
                // The field is named through BleController.this because the parameter gatt shadows
                // it.
                BleController.this.gatt = gatt;
                Logger.d("连接成功 " + s);
                callback.onConnected();
                App.getInstance().onBleConnected();
                //订阅串口通道
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        subscribeServices(gatt);
                    }
                }).start();
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Logger.d("连接失败" + exception.toString());
                callback.onConnectFailed();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Each disconnect BleManager reports, requested or not, counts as one use: the
                // daily count and use time are updated and uploaded, and a TOY_DISCONNECTED event
                // is posted.
                callback.onDisconnected();
                // The count must be updated first: on a new day incrementDailyCount stores the new
                // DAY and zeroes the time, so accumulateUseTime then adds to that zeroed total.
                long count = BleController.getInstance().incrementDailyCount();
                long useTime = BleController.getInstance().accumulateUseTime();
                Logger.d("today count :" + count + " today timer: " + useTime + " s");
                BleController.this.uploadUsageData(count + "", useTime + "");
                EventBus.getDefault().post(new MessageEvent(AppConstants.APP_EVENT, AppConstants.TOY_DISCONNECTED));
            }
        });
    }

    /**
     * Turns a raw reading into a fraction: the bytes are packed big-endian into one integer,
     * labelled millivolts in the log, and mapped linearly from 3400 (0) to 4150 (1). Readings
     * longer than 8 bytes are ignored.
     */
    private void handleBatteryData(byte[] bytes) {


        String hex = HexUtil.formatHexString(bytes, false);
        if (bytes.length > 8) {
            return;
        } else if (hex == null) {
            return;
        }
        byte[] raw = hexToBytes(hex);
        // Hex, back to bytes, then a bit string parsed in base 2: {0x0F, 0xA0} becomes
        // 0000111110100000, which is 4000.
        int value = Integer.parseInt(toBinaryString(raw), 2);
        // 4000 gives (4000 - 3400) / 750 = 0.8; the clamps below pin values outside the range to 0
        // or 1.
        float level = (float) (value - 3400) / (float) (4150 - 3400);
        // Values above 41500 are discarded without updating batteryLevel; values from 4150 up to
        // 41500 report full.
        if (value > 41500) {
            return;
        }
        if (value <= 3400) {
            level = 0;
        }
        if (value >= 4150) {
            level = 1;
        }
        Logger.d("电量：" + value + "mV 。百分比:" + level * 100 + "%");

        batteryLevel = level;
        if (batteryCallback != null) {
            batteryCallback.onBatteryChanged(level);
        }
    }

    /**
     * Concatenates a 4-bit string per nibble, high nibble first, so 0xA5 becomes 10100101; masking
     * before the shift keeps negative bytes within the table's 16 entries.
     */
    public static String toBinaryString(byte[] bytes) {
        String ret = "";
        for (byte aByte : bytes) {
            int v = (aByte & 0xF0) >> 4;
            ret += BINARY_NIBBLES[v];
            v = aByte & 0xF;
            ret += BINARY_NIBBLES[v];
        }
        return ret;
    }

    private static String[] BINARY_NIBBLES = {
            "0000", "0001", "0010", "0011", "0100", "0101", "0110", "0111",
            "1000", "1001", "1010", "1011", "1100", "1101", "1110", "1111",
    };

    /**
     * Parses two hex digits per byte, so 0fa0 becomes {0x0F, (byte) 0xA0}; an empty string returns
     * null, and the integer division drops an odd trailing digit.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex.length() < 1) {
            return null;
        } else {
            byte[] result = new byte[hex.length() / 2];
            for (int i = 0; i < hex.length() / 2; i++) {
                int high = Integer.parseInt(hex.substring(i * 2, i * 2 + 1), 16);
                int low = Integer.parseInt(hex.substring(i * 2 + 1, i * 2 + 2), 16);
                result[i] = (byte) (high * 16 + low);
            }
            return result;
        }
    }

    /**
     * Converts a list of SDK messages and drops those toChatMessageInfo rejects, which keeps only
     * text ChatMessage entries.
     */
    public List<ChatMessageInfo> toChatMessages(List<EMMessage> messages) {
        List<ChatMessageInfo> msgs = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            ChatMessageInfo message = toChatMessageInfo(messages.get(i));
            if (message != null) {
                msgs.add(message);
            }
        }
        return msgs;
    }

    /**
     * Strips colons and lowercases: AA:BB:CC:DD:EE:FF becomes aabbccddeeff.
     */
    public String formatMac(String mac) {
        return mac.replace(":", "").toLowerCase();
    }

    /**
     * Returns none when no device is set.
     */
    public String getDeviceMac() {
        if (device != null) {
            return formatMac(device.getMac());
        }
        return "none";
    }

    public BleDevice getDevice() {
        return device;
    }

    /**
     * Returns the device's advertised name, or a fixed default when there is no device. As a side
     * effect it records the name in deviceName for writeTypeAndLevel and, for the default model
     * name, resets minLevel to 36. device.getName() must not be null here.
     */
    public String getDeviceName() {
        if (device != null) {
            if (device.getName().equals("SyraRo_Peachu"))
                deviceName = "SyraRo_Peachu";
            if (device.getName().equals("SyraRo_DreamBunny"))
                deviceName = "SyraRo_DreamBunny";
            if (device.getName().equals("Pink_Punch")) {
                deviceName = "Pink_Punch";
                minLevel = 36.0F;
            }
            return device.getName();
        } else {
            return "Pink_Punch";
        }
    }

    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * Checks a downloaded or bundled image before an upgrade. It reads the first 16 bytes from an
     * asset (test) or a file, checks the marker with checkHeaderMagic and reports through
     * otaCallback: onFileReady on success, or onReadError for a short file, a read error or a bad
     * marker.
     */
    public boolean verifyFirmware(String mFilePath, boolean test) {
        byte[] buf = new byte[16];
        try {
            InputStream in;

            if (test) {
                AssetManager am = App.getInstance().getAssets();
                in = am.open(mFilePath);
            } else {
                in = new FileInputStream(new File(mFilePath));
            }
            // The source must report more than 16 bytes available; exactly 16 counts as too short.
            if (in.available() > 16) {
                in.read(buf, 0, 16);
                in.close();
            } else {
                in.close();
                if (otaCallback != null) {
                    otaCallback.onReadError();
                }
                return false;
            }
        } catch (IOException e) {
            if (otaCallback != null) {
                otaCallback.onReadError();
            }
            return false;
        }

        // Only the Boolean is used, so which of the two accepted markers matched does not change
        // the outcome.
        Pair<Integer, Boolean> result = checkHeaderMagic(buf);
        boolean isValid = result.second;
        String romVersion = "FFFF";
        if (isValid) {
            // The file version is read like the device version, bytes 4 and 5 printed high byte
            // first, so onFileReady can compare the two as integers. The third callback argument
            // is the fixed FFFF.
            String version = String.format("%02X", buf[5]) + String.format("%02X", buf[4]);
            int fileVersion = Integer.valueOf(version, 16);
            if (otaCallback != null) {
                otaCallback.onFileReady(mFilePath, fileVersion, romVersion);
            }
            return true;
        } else {
            if (otaCallback != null) {
                otaCallback.onReadError();
            }
            return false;
        }
    }

    /**
     * Prefers the device whose MAC equals the one saved under device_mac, else the first device,
     * so the list must not be empty. MACs are compared as BleDevice returns them, without
     * formatMac.
     */
    public BleDevice findSavedDevice(List<BleDevice> devices) {
        String cmac = PrefsUtils.getString("device_mac", "");
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getMac().equals(cmac))
                return devices.get(i);
        }
        return devices.get(0);
    }

    /**
     * The day key, a date string in the default time zone that is compared as text with the stored
     * DAY.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * Counts uses per day. On the same day it adds one to the stored count; on a new day it stores
     * the new DAY, zeroes the day's use time and starts the count at 1. With DAY equal to today
     * and a stored count of 3, it stores and returns 4.
     */
    public long incrementDailyCount() {
        long value = 0;
        String day = PrefsUtils.getString("DAY", "");
        String nday = df.format(new Date(System.currentTimeMillis()));
        if (day.equals(nday)) {
            value = PrefsUtils.getLong("TODAY_USE_COUNT", 0L);

        } else {
            PrefsUtils.putString("DAY", nday);
            PrefsUtils.putLong("TODAY_USE_TIME", 0L); // accumulateUseTime reads the day already set here
        }
        value++;
        PrefsUtils.putLong("TODAY_USE_COUNT", value);
        return value;
    }

    /**
     * Adds the seconds from CommonUtils.getUseTimeSec, based on the app's use start time, to
     * today's stored total and returns the sum; on a new day it starts from 0.
     */
    public long accumulateUseTime() {
        long value = 0;
        long now = CommonUtils.getUseTimeSec(App.getInstance().getUseStartTime());
        String day = PrefsUtils.getString("DAY", "");
        String nday = df.format(new Date(System.currentTimeMillis()));
        if (day.equals(nday)) {
            value = PrefsUtils.getLong("TODAY_USE_TIME", 0L);

        } else {
            PrefsUtils.putString("DAY", nday);
        }
        value += now;
        PrefsUtils.putLong("TODAY_USE_TIME", value);
        return value;
    }

    /**
     * Maps each of two device names to its theme key and any other name to the default key.
     */
    public String getThemeName(String deviceName) {
        if (deviceName.equals("SyraRo_Peachu"))
            return "taozi";
        if (deviceName.equals("SyraRo_DreamBunny"))
            return "tuzi";
        return "mogu";
    }

    /**
     * Sets up BleManager with the application context and timeouts; a scan rule is installed only
     * when BLE is supported and Bluetooth is already on at this moment.
     */
    public void initBle(SuperBaseActivity activity) {
        // 初始化蓝牙模块
        BleManager.getInstance().init(activity.getApplication());

        // One reconnect attempt 5000 ms apart, 30000 ms to connect, 5000 ms per operation, with
        // library logging off.
        BleManager.getInstance().enableLog(false).setReConnectCount(1, 5000).setConnectOverTime(30000).setOperateTimeout(5000);

        // 判断是否支持蓝牙设备
        if (BleManager.getInstance().isSupportBle()) {
            // 判断蓝牙是否开启
            if (BleManager.getInstance().isBlueEnable()) {
                Logger.d("蓝牙已开，开始扫描");
                // Scans stop after 5000 ms, which is when scanDevices receives onScanFinished.
                BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                        .setAutoConnect(false)
                        .setScanTimeOut(5000)
                        .build();
                BleManager.getInstance().initScanRule(scanRuleConfig);
            } else {
                Logger.d("未开蓝牙");
            }
        } else {
            Logger.d("设备不支持蓝牙");
        }
    }

    /**
     * Needs both a remembered device and BleManager reporting it connected, so a device set by
     * connectDevice but not yet connected gives false.
     */
    public boolean isConnected() {
        return device != null && BleManager.getInstance().isConnected(device);
    }

    /**
     * Entry point for incoming chat messages. The first batch after start is checked for an invite
     * that was already cancelled; such a batch is replaced by one event and not dispatched, while
     * later batches go straight to handleChatMessages.
     */
    public void onMessagesReceived(List<EMMessage> messages) {
        Logger.d("收到环信消息： " + messages.size());
        if (firstLoad) {
            firstLoad = false;
            int invites = 0;
            String cancelType = "";
            for (EMMessage message : messages) {
                EMMessageBody body = message.getBody();
                String status = (String) message.ext().get("ChatStatus");
                // Each message must carry a ChatStatus string, since equals is called on it
                // directly. An invite sets the counter to 1 and each cancel adds one.
                if (status.equals("VoiceInviter")) {
                    invites = 1;
                } else if (status.equals("VoiceInviterCancel")) {
                    invites++;
                    cancelType = ((EMTextMessageBody) body).getMessage();
                }
            }
            // Two or more means a cancel followed an invite, or two cancels arrived.
            // [VoiceInviter, VoiceInviterCancel] gives 2 and posts event 28706 with the last
            // cancel text; [VoiceInviterCancel, VoiceInviter] ends at 1 and is dispatched
            // normally.
            if (invites >= 2) {
                EventBus.getDefault().post(new MessageEvent(AppConstants.CHAT_EVENT, 28706, cancelType));
            } else {
                handleChatMessages(messages);
            }
        } else {
            handleChatMessages(messages);
        }
    }

    /**
     * Decodes each message by its ChatStatus attribute into an EventBus event, and ignores
     * statuses not listed. Several cases cast the body to a text body and parse it as a number, so
     * those statuses are expected as text messages.
     */
    private void handleChatMessages(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            EMMessageBody body = message.getBody();
            Logger.d(message.toString());
            String status = (String) message.ext().get("ChatStatus");
            Logger.d("ChatStatus:" + status);
            for (Map.Entry<String, Object> entry : message.ext().entrySet()) {
                Logger.d("key = " + entry.getKey() + ", value = " + entry.getValue());
            }
            switch (status) {
                case "ChatMessage":
                    // Only text chat messages are forwarded; for a file message the remote URL is
                    // read and nothing is posted.
                    if (message.getType() == EMMessage.Type.TXT) {
                        ChatMessageInfo msg = toChatMessageInfo(message);
                        EventBus.getDefault().post(new MessageEvent(AppConstants.CHAT_EVENT, AppConstants.CHAT_MESSAGE, msg));
                    } else if (message.getType() == EMMessage.Type.FILE) {
                        String url = ((EMFileMessageBody) body).getRemoteUrl();
                    }
                    break;
                case "VoiceInviter":
                    String channelId = (String) message.ext().get("IChannelID");
                    String conversationId = (String) message.ext().get("IConversationID");
                    String hardware = (String) message.ext().get("HardwareConnect");
                    UserInfo.AccountBean bean = JsonUtils.fromString((String) message.ext().get("InviterInfo"), UserInfo.AccountBean.class);
                    // An invite is auto-refused in two cases: the inviter's HardwareConnect is not
                    // yes and this phone has no device connected, or it is yes and this phone is
                    // connected. The reply is a VoiceInviterCancel carrying the reason; in the
                    // other two cases the invite is posted with the inviter's account.
                    if (!"yes".equals(hardware) && !isConnected()) {
                        sendChatMessageWithAttrs("VoiceInviterCancel",
                                message.getFrom(), InvitationActivity.getLocaleResources(App.getContext(), Locale.CHINA).getString (R.string.all_not_device));
                        EventBus.getDefault().post(new MessageEvent(AppConstants.APP_EVENT,
                                AppConstants.INVITE_AUTO_REFUSED, InvitationActivity.getLocaleResources(App.getContext(), Locale.CHINA).getString (R.string.all_not_device)));
                    } else if ("yes".equals(hardware) && isConnected()) {
                        sendChatMessageWithAttrs("VoiceInviterCancel",
                                message.getFrom(), App.getAppResources().getString( R.string.all_link_must_cancel));

                        EventBus.getDefault().post(new MessageEvent(AppConstants.APP_EVENT, AppConstants.INVITE_AUTO_REFUSED, App.getAppResources().getString( R.string.all_link_must_cancel)));
                    } else {
                        EventBus.getDefault().post(new MessageEvent(AppConstants.CHAT_EVENT, AppConstants.INVITE_RECEIVED, bean));
                    }
                    break;
                case "VoiceInviterAnswer":
                    String answerChannelId = (String) message.ext().get("IChannelID");
                    UserInfo.AccountBean answerer = JsonUtils.fromString((String) message.ext().get("InviterInfo"), UserInfo.AccountBean.class);
                    EventBus.getDefault().post(new MessageEvent(AppConstants.CHAT_EVENT, AppConstants.INVITE_ANSWERED, answerChannelId, answerer));
                    break;
                case "VoiceInviterRefuse":
                    EventBus.getDefault().post(new MessageEvent(AppConstants.CHAT_EVENT, AppConstants.INVITE_REFUSED, ((EMTextMessageBody) body).getMessage()));
                    break;
                case "VoiceInviterCancel":
                    EventBus.getDefault().post(new MessageEvent(AppConstants.CHAT_EVENT, AppConstants.INVITE_CANCELLED, ((EMTextMessageBody) body).getMessage()));
                    break;
                case "VoiceInviterDisconnect":
                    EventBus.getDefault().post(new MessageEvent(AppConstants.CHAT_EVENT, AppConstants.PARTNER_DISCONNECTED, ((EMTextMessageBody) body).getMessage()));
                    break;
                case "ChatHardware":
                    // The body text is the partner's hardware status. Progress arrives as a 0..1
                    // fraction, as a Double or a String, and is scaled to percent, so 0.5 becomes
                    // 50; any other type leaves 0.
                    int hardwareStatus = Integer.valueOf(((EMTextMessageBody) body).getMessage());
                    int progress = 0;
                    if (message.ext().get("ChatHardwareProgress") instanceof Double) {
                        progress = (int) (((double) message.ext().get("ChatHardwareProgress")) * 100);
                    } else if (message.ext().get("ChatHardwareProgress") instanceof String) {
                        progress = (int) (100 * Float.valueOf((String) message.ext().get("ChatHardwareProgress")));
                    }

                    int attachStatus = 0;
                    try {
                        // AttachStatus is read from a JSON string in HardwareConnectExt; a missing
                        // or unparsable value leaves 0.
                        String ext = (String) message.ext().get("HardwareConnectExt");
                        if (!TextUtils.isEmpty(ext)) {
                            JSONObject j = new JSONObject(ext);
                            attachStatus = j.getInt("AttachStatus");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    EventBus.getDefault().post(new MessageEvent(AppConstants.CHAT_EVENT, AppConstants.PARTNER_HARDWARE,
                            new BleCodeModel(hardwareStatus, progress, attachStatus)));
                    // The thread delivering this batch pauses 95 ms after each hardware update,
                    // spacing out consecutive updates in one batch.
                    SystemClock.sleep(95);
                    break;
                case "AudioInvite":
                    // AudioInvite messages carry their sub-state in ChatInfoStatus; values not
                    // listed are ignored.
                    String infoStatus = (String) message.ext().get("ChatInfoStatus");
                    switch (infoStatus) {
                        case "SendAudioInvitate":
                            EventBus.getDefault().post(new MessageEvent(AppConstants.CHAT_EVENT, AppConstants.AUDIO_INVITE));

                            break;
                        case "ReceivedAudioAnswerInviter":
                            String audioChannelId = (String) message.ext().get("IChannelID");
                            EventBus.getDefault().post(new MessageEvent(AppConstants.CHAT_EVENT, AppConstants.AUDIO_ANSWERED, audioChannelId));
                            break;
                        case "ReceivedAudioRefuseInviter":
                            EventBus.getDefault().post(new MessageEvent(AppConstants.CHAT_EVENT, AppConstants.AUDIO_REFUSED, ((EMTextMessageBody) body).getMessage()));
                            break;
                        case "CloseAudioInviter":
                            EventBus.getDefault().post(new MessageEvent(AppConstants.CHAT_EVENT, AppConstants.AUDIO_CLOSED, ((EMTextMessageBody) body).getMessage()));
                            break;
                    }
                    break;
                case "ChatMultiplayerModeAudioGames":
                    // Audio-game messages: the body text is the game type, and only type 4 is
                    // handled. status, progress and dbValue may arrive as numbers or strings;
                    // absent ones fall back to -1, 0 and 0. Status 1 starts the game, 3 updates
                    // the level and 2 ends it.
                    int type = Integer.valueOf(((EMTextMessageBody) body).getMessage());
                    long audioStatus;
                    if (message.ext().get("status") instanceof Long) {
                        audioStatus = (long) message.ext().get("status");
                    } else if (message.ext().get("status") instanceof String) {
                        audioStatus = Long.valueOf((String) message.ext().get("status"));
                    } else {
                        audioStatus = -1;
                    }
                    float values;

                    if (message.ext().get("progress") instanceof Double) {
                        values = (float) (double) message.ext().get("progress");
                    } else if (message.ext().get("progress") instanceof String) {
                        values = Float.valueOf((String) message.ext().get("progress"));
                    } else {
                        values = 0;
                    }
                    int db;
                    if (message.ext().get("dbValue") instanceof Long) {
                        db = (int) (long) message.ext().get("dbValue");
                    } else if (message.ext().get("dbValue") instanceof String) {
                        db = Integer.valueOf((String) message.ext().get("dbValue"));
                    } else {
                        db = 0;
                    }
                    if (4 == type) {
                        if (audioStatus == 2) {
                            EventBus.getDefault().post(new MessageEvent(AppConstants.CHAT_EVENT, AppConstants.AUDIO_GAME_END, new BleCodeModel(0, 0)));
                        } else if (audioStatus == 3) {
                            EventBus.getDefault().post(new MessageEvent(AppConstants.CHAT_EVENT, AppConstants.AUDIO_GAME_LEVEL, new BleCodeModel(values, db)));
                        } else if (audioStatus == 1) {
                            EventBus.getDefault().post(new MessageEvent(AppConstants.CHAT_EVENT, AppConstants.AUDIO_GAME_START, new BleCodeModel(values, db)));
                        }
                    }
                    break;
                case "ChatMultiplayerModeMindGames":
                    // Mind-game messages of type 5: status 1 and 2 post raw event codes 28705 and
                    // 28704, the latter with MovePoint points parsed from data, and 3 starts the
                    // game. A missing status, or one of another type, becomes -1, which posts
                    // MIND_GAME_END.
                    int mindType = Integer.valueOf(((EMTextMessageBody) body).getMessage());
                    long mindStatus;
                    if (message.ext().get("status") instanceof Long) {
                        mindStatus = (long) message.ext().get("status");
                    } else if (message.ext().get("status") instanceof String) {
                        mindStatus = Long.valueOf((String) message.ext().get("status"));
                    } else {
                        mindStatus = -1;
                    }
                    if (5 == mindType) {
                        if (1 == mindStatus) {
                            EventBus.getDefault().post(new MessageEvent(AppConstants.CHAT_EVENT, 28705));
                        } else if (2 == mindStatus) {
                            List<MovePoint> list = JsonUtils.parseList((String) message.ext().get("data"), MovePoint.class);
                            EventBus.getDefault().post(new MessageEvent(AppConstants.CHAT_EVENT, 28704, list));
                        } else if (3 == mindStatus) {
                            EventBus.getDefault().post(new MessageEvent(AppConstants.CHAT_EVENT, AppConstants.MIND_GAME_START));
                        } else if (-1 == mindStatus) {
                            EventBus.getDefault().post(new MessageEvent(AppConstants.CHAT_EVENT, AppConstants.MIND_GAME_END));
                        }
                    }
                    break;
                case "sendActivityVibration":
                    // The activity payload is a JSON string under activityVibrationInfo, parsed
                    // into ActModel.DataBean and posted as ACT_RECEIVED.
                    ActModel.DataBean data = JsonUtils.fromString((String) message.ext().get("activityVibrationInfo"), ActModel.DataBean.class);
                    Logger.d(data.toString());
                    EventBus.getDefault().post(new MessageEvent(AppConstants.ACT_EVENT, AppConstants.ACT_RECEIVED, data));
                    break;
            }
        }
    }

    /**
     * Returns a view item only for a text message whose ChatStatus is ChatMessage, placed right
     * when the sender is the current uid and left otherwise. Any other message, or any exception,
     * gives null.
     */
    public ChatMessageInfo toChatMessageInfo(EMMessage message) {
        ChatMessageInfo msg = null;
        try {
            boolean me = message.getFrom().equals(App.getInstance().getUid());
            switch (message.getType()) {
                case TXT:
                    String status = (String) message.ext().get("ChatStatus");
                    if ("ChatMessage".equals(status)) {
                        msg = new ChatMessageInfo(me ? ChatMessageInfo.TEXT_RIGHT : ChatMessageInfo.TEXT_LEFT);
                        msg.content = ((EMTextMessageBody) message.getBody()).getMessage();
                        msg.isSelf = me;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Resends the current mode with a new level through writeTypeAndLevel, so the throttle and
     * duplicate checks still apply.
     */
    public void updateProgress(int l) {
        writeTypeAndLevel(currentType, l);

    }

    public float getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Writes a mode and an intensity to the device. Peachu and DreamBunny map every mode
     * except 9 to five steps; other intensities are scaled above minLevel.
     */
    public void writeTypeAndLevel(int type, int level) {
        // Nonzero levels within 150 ms of the last write are dropped; level 0 always passes this
        // check, so a stop is not lost to the throttle.
        if (System.currentTimeMillis() - lastWriteTime < 150 && level != 0) {
            Logger.e("蓝牙写入指令过快 不做更新");
            return;
        }

        if (!isConnected()) {
            return;
        }
        // Repeating the previous mode and requested level sends nothing; lastLevel stores the
        // requested value, not the mapped one.
        if (currentType == type && lastLevel == level) {
            Logger.e("和之前参数一致 不做更新");
            return;
        }



        if (deviceName.equals("SyraRo_Peachu") || deviceName.equals("SyraRo_DreamBunny")) {
            minLevel = 39;

            // Steps of 20: 0 gives 0, 1..20 gives 1, 21..40 gives 2, and 81 and above give 5, so a
            // level of 55 sends 3.
            if(type != 9){
                if(level == 0){
                    currentLevel = 0;
                }else
                if(level <= 20){
                    currentLevel = 1;
                }else
                if(level <= 40){
                    currentLevel = 2;
                }else
                if(level <= 60){
                    currentLevel = 3;
                }else
                if(level <= 80){
                    currentLevel = 4;
                }else{
                    currentLevel = 5;
                }
            }else {
                // Mode 9 scales into minLevel..100: with minLevel 39, level 50 gives 50 * 61 / 100
                // + 39 = 69.5, cut to 69, and level 100 gives 100.
                if (level > 0)
                    currentLevel = (int) ((level * (100 - minLevel) / 100) + minLevel);
                else
                    currentLevel = level;
            }
        } else {
            // Other devices use the same scaling; with minLevel 36, level 50 gives 32 + 36 = 68
            // and level 1 gives 36. Zero and negative levels pass through unchanged.
            if (level > 0)
                currentLevel = (int) ((level * (100 - minLevel) / 100) + minLevel);
            else
                currentLevel = level;
        }
        // State is recorded before the write, so the next call compares against this command even
        // if the write later fails.
        currentType = type;
        lastLevel = level;

        Logger.e(deviceName + " 写入蓝牙类型：" + currentType + " 强度：" + currentLevel);
        // The command is two bytes, mode then intensity.
        byte[] data = new byte[]{(byte) currentType, 0};
        data[1] = currentLevel == 0 ? 0 : (byte) currentLevel;
        writeData(data);
        lastWriteTime = System.currentTimeMillis();
    }

    /**
     * Sends bytes to the serial write characteristic on a new thread so that callers such as the
     * UI are not blocked; lastData keeps the latest payload.
     */
    public void writeData(byte[] data) {
        lastData = data;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BleManager.getInstance().write(device,
                        SERIAL_SERVICE_UUID_ALT, SERIAL_WRITE_UUID,
                        data,
                        new BleWriteCallback() {
                            @Override
                            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                Logger.d("write success, current: " + current
                                        + " total: " + total
                                        + " justWrite: " + HexUtil.formatHexString(justWrite, true));
                            }

                            @Override
                            public void onWriteFailure(BleException exception) {
                                Logger.d(currentLevel + " 写入失败： " + exception.toString());
                                // Only failures with ERROR_CODE_OTHER are handled: a not-connected
                                // description posts TOY_NOT_CONNECTED, and any other description
                                // retries the same bytes after 100 ms. Other codes are just
                                // logged. A retry that fails the same way schedules another.
                                if (exception.getCode() == BleException.ERROR_CODE_OTHER) {
                                    if (exception.getDescription().contains("This device not connect")) {
                                        EventBus.getDefault().post(new MessageEvent(AppConstants.APP_EVENT, AppConstants.TOY_NOT_CONNECTED));

                                    } else
                                        retryWrite(data);
                                }
                            }

                        });
            }
        }).start();
    }

    /**
     * Fields parsed from the image header by loadFirmware: version from bytes 4-5, dataSize from
     * 6-7, romVersion from 14-15, and versionBytes holding a copy of bytes 8-11, the same bytes
     * checkHeaderMagic tests.
     */
    private class FirmwareHeader {
        long version = -1;
        long dataSize = -1;
        long romVersion = -1;
        byte[] versionBytes = new byte[4];
    }

    /**
     * Progress of one transfer: offset is the byte position in firmwareBuffer, kept equal to
     * blockIndex * 16; blockIndex is the next block to send, blockCount the total, and
     * elapsedTicks the milliseconds counted by the timer.
     */
    private class TransferState {
        long offset = 0;
        long blockIndex = 0;
        long blockCount = 0;
        int elapsedTicks = 0;

        void reset() {
            offset = 0;
            blockIndex = 0;
            elapsedTicks = 0;
            // logTransferStats treats dataSize * 4 as bytes, so 16-byte blocks number dataSize /
            // 4: 16384 gives 65536 bytes in 4096 blocks. The short cast keeps the count at 32767
            // or below.
            blockCount = (short) (header.dataSize / 4);
        }
    }

    /**
     * Looks at bytes 8-11 of the header and accepts two fixed four-byte patterns, returning 1 or 2
     * with true for them and 0 with false otherwise; data needs at least 12 bytes.
     */
    public Pair<Integer, Boolean> checkHeaderMagic(byte[] data) {
        byte[] bs = new byte[4];
        System.arraycopy(data, 8, bs, 0, 4);
        Logger.d(String.format("%02X ", bs[0]) + String.format("%02X ", bs[1]) + String.format("%02X ", bs[2]) + String.format("%02X", bs[3]));
        if (bs[0] == 0x42 && bs[1] == 0x42 && bs[2] == 0x42 && bs[3] == 0x42)
            return Pair.create(1, true);
        else if (bs[0] == 0x53 && bs[1] == 0x53 && bs[2] == 0x53 && bs[3] == 0x53)
            return Pair.create(2, true);
        else
            return Pair.create(0, false);
    }

    /**
     * Pause in ms between transferNextBlock calls within one round of the loop.
     */
    private int tickDelayMs = 2;
    /**
     * 0 until startTransfer sets 1; volatile because the loop thread reads it.
     */
    private volatile int stage = 0;
    /**
     * true from startTransfer until completion or stopTransfer; volatile because the loop thread,
     * BLE callbacks and callers all read it.
     */
    private volatile boolean transferring = false;

    /**
     * Loads the image into firmwareBuffer before starting the transfer; the order matters because
     * startTransfer sends the header and sizes the transfer from what loadFirmware parsed.
     */
    public void startOtaFromFile(String filePath) {
        loadFirmware(filePath);
        startTransfer();
    }

    public void logout() {
        logoutChat();
    }

    /**
     * Writes the version request {0x01, 0x00} to CHARA1 on a new thread; the answer comes back as
     * a notification handled in subscribeOtaVersion.
     */
    private void sendVersionRequest() {
        byte[] values = new byte[]{0x01, 0x00};
        new Thread(new Runnable() {
            @Override
            public void run() {
                BleManager.getInstance().write(device,
                        APP_OTA_SERVICE, APP_OTA_CHARA1,
                        values,
                        new BleWriteCallback() {
                            @Override
                            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                Logger.d("write success, current: " + current
                                        + " total: " + total
                                        + " justWrite: " + HexUtil.formatHexString(justWrite, true));
                            }

                            @Override
                            public void onWriteFailure(BleException exception) {
                                Logger.d(currentLevel + " 写入失败： " + exception.toString());
                                if (versionCallback != null) {
                                    versionCallback.onVersionError("蓝牙版本获取写入失败");
                                }
                            }
                        });
            }
        }).start();

    }

    /**
     * Reads up to 256 KiB of the file into firmwareBuffer and then parses the header fields; an
     * IOException is printed, and parsing still runs on whatever the buffer holds.
     */
    private void loadFirmware(String path) {
        try {
            File file = new File(path);
            InputStream inputStream = new FileInputStream(file);
            Logger.d(path + "加载数据： " + firmwareBuffer.length);
            inputStream.read(firmwareBuffer, 0, firmwareBuffer.length);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        header.version = ByteUtils.decodeCompactLength(firmwareBuffer[5], firmwareBuffer[4]);
        header.dataSize = ByteUtils.decodeCompactLength(firmwareBuffer[7], firmwareBuffer[6]);
        header.romVersion = ByteUtils.decodeCompactLength(firmwareBuffer[15], firmwareBuffer[14]);
        System.arraycopy(firmwareBuffer, 8, header.versionBytes, 0, 4);

        logTransferStats();
        Logger.d(" version: " + header.version + " rom version: " + header.romVersion);

    }

    /**
     * Sends the mode-reset command, which waits 200 ms inside sendResetCommand, then disconnects
     * all BleManager devices; the disconnect callback in connectDevice then records a use.
     */
    public void resetDevice() {
        sendResetCommand();
        BleManager.getInstance().disconnectAllDevice();
    }


    /**
     * Starts a firmware update from an activity. Without a connected device it only guides the
     * user: to the pairing screen, to switch Bluetooth on, or to a notice that BLE is unsupported.
     * With one, it installs an OtaCallback tied to the activity and asks the server for the latest
     * firmware.
     */
    public  void startUpgradeFlow(SuperBaseActivity activity,boolean isSetting){
        if(!isConnected()){
            if (BleManager.getInstance().isSupportBle()) {
                // 判断蓝牙是否开启
                if (BleManager.getInstance().isBlueEnable()) {
                    // The Japanese locale uses its own dialog variant; both variants open
                    // LinkBluetoothActivity with FORM set to isSetting.
                    if(CommonUtils.getMyLanguage().equals("ja-JP")) {
                        activity.showConfirmDialogJp(null, activity.getString(R.string.not_link_ble), activity.getString(R.string.link_ble), (view -> {
                            Intent  intent=new Intent(activity,LinkBluetoothActivity.class);
                            intent.putExtra("FORM", isSetting);
                            activity.startActivity(intent);
                        }));
                    }else{
                        activity.showConfirmDialog(null, activity.getString(R.string.not_link_ble), activity.getString(R.string.link_ble), (view -> {
                            Intent  intent=new Intent(activity,LinkBluetoothActivity.class);
                            intent.putExtra("FORM", isSetting);
                            activity.startActivity(intent);
                        }));
                    }

                } else {
                    // Bluetooth is off, so the dialog's button asks BleManager to enable it on the
                    // UI thread.
                    activity.showConfirmDialog(activity.getString(R.string.warm_tips), activity.getString(R.string.connect_device_bluetooth), activity.getString(R.string.connect_ble), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BleManager.getInstance().enableBluetooth();

                                }
                            });
                        }
                    });
                }
            } else {
                activity.showTitledDialog(activity.getString(R.string.warm_tips), activity.getString(R.string.the_device_not_authorized), activity.getString(R.string.determine));
            }
        }else{
            // Replaces any listener set earlier; onVersionReceived here only logs.
            BleController.getInstance().setOtaCallback(new BleController.OtaCallback() {
                @Override
                public void onVersionReceived(String version, String romVersion) {
                    Logger.d("version: " + version + " romVersion: " + romVersion);
                }

                @Override
                public void onProgress(int progress) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity receives progress divided by 10, so 57 percent shows as
                            // 5.
                            activity.showUpdateProgress(progress / 10);
                        }
                    });
                }

                @Override
                public void onFileReady(String path, int imgId, String version) {
                    Logger.d("file version: " + imgId + " romVersion: " + version);
                    // A newer or an older file both start the upgrade, and only an equal version
                    // stops with a same-version dialog. firmwareVersion is 0 until
                    // subscribeOtaVersion receives a version.
                    if (imgId > BleController.getInstance().getFirmwareVersion()) {
                        BleController.getInstance().startOtaFromFile(path);
                    } else if (imgId == BleController.getInstance().getFirmwareVersion()) {
                        activity.showSimpleDialog(activity.getString(R.string.same_version), activity.getString(R.string.close_dialog));
                    } else {
                        BleController.getInstance().startOtaFromFile(path);
                    }
                }

                @Override
                public void onUpgradeSuccess() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (isSetting) {
                                activity.showSimpleDialog(activity.getString(R.string.update_success_please), activity.getString(R.string.close_dialog));
                            } else {

                                activity.showOneButtonDialog(activity.getString(R.string.update_success_please), activity.getString(R.string.close_dialog), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        activity.finish();
                                    }
                                });
                            }
                        }
                    });

                }

                @Override
                public void onReadError() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showSimpleDialog("升级固件文件读取错误！", activity.getString(R.string.cancel));
                        }
                    });

                }

                @Override
                public void onResetProgress() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showUpdateProgress(0);
                        }
                    });
                }

                @Override
                public void onUpdateFailed() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showUpdateFailDialog(activity.getString(R.string.update_verison_fail), activity.getString(R.string.re_try), activity.getString(R.string.close_dialog), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only the retry button restarts the whole flow.
                                    if (v.getId() == R.id.tvDetermine) {
                                        startUpgradeFlow(activity, isSetting);
                                    }
                                }
                            });
                        }
                    });

                }
            });
            activity.showProgress();
            final SignModel signModel = new SignModel(
                    ApiConfig.getInstance().buildUrl("v1/system/upgrade"), false, false, new String[0]);
            Logger.d(signModel.toString());
            OkGo.<OTAModel>post(signModel.url)
                    .tag(this)
                    .execute(new SignedCallback<OTAModel>(signModel) {
                        @Override
                        public void onDataParsed(OTAModel data) {
                            activity.dismissProgress();
                            if (data.code == 0) {
                                try {
                                    Logger.e("version :" + firmwareVersion);
                                    // A version equal to the device's ends the flow, with a dialog
                                    // only when opened from settings. A non-numeric server version
                                    // throws here, is caught, and the update dialog is shown
                                    // anyway.
                                    if (firmwareVersion == (Integer.valueOf(data.data.version))) {
                                        //版本号一致，无需升级
                                        Logger.e("版本号相同");
                                        if (isSetting) {
                                            activity.showSimpleDialog(activity.getString(R.string.same_version), activity.getString(R.string.close_dialog));
                                        }
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The update dialog cannot be cancelled; the title falls back to
                                // the version string and the text to a default when the server
                                // sends none.
                                Dialog dialog = CommonUtils.getDefaultMiddleDialog(activity, R.layout.dialog_update_layout);
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                TextView mTVTitle = dialog.findViewById(R.id.tvMsgTitle);
                                if (TextUtils.isEmpty(data.data.title))
                                    mTVTitle.setText(activity.getString(R.string.version) + data.data.version);
                                else
                                    mTVTitle.setText(data.data.title);
                                TextView mTVMsg = dialog.findViewById(R.id.tvMsg);

                                mTVMsg.setText(TextUtils.isEmpty(data.data.introduction) ?
                                        "固件更新版本" : data.data.introduction);


                                ScaleImageLoadingButton mTVCancel = dialog.findViewById(R.id.tvCancel);
                                mTVCancel.setText(activity.getString(R.string.cancel_update));
                                mTVCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // Outside settings, declining shows a follow-up notice.
                                        if (!isSetting)
                                            activity.showOneButtonDialog(activity.getString(R.string.after_do), activity.getString(R.string.iknow), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            });
                                    }
                                });
                                ScaleImageLoadingButton mTVDetermine = dialog.findViewById(R.id.tvDetermine);
                                mTVDetermine.setText(activity.getString(R.string.now_update));
                                mTVDetermine.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // With no download URL it shows an error toast and stops.
                                        if (TextUtils.isEmpty(data.data.url)) {
                                            activity.showTopToastSafe(activity.getString(R.string.device_error));
                                            return;
                                        }
                                        activity.showProgress();
                                        // Downloads into the app's files directory as ota.bin; on
                                        // success verifyFirmware checks the file, and its
                                        // onFileReady starts the upgrade.
                                        OkGo.<File>get(data.data.url)
                                                .execute(new FileCallback(App.getContext().getFilesDir().getAbsolutePath(), "ota.bin") {

                                                    @Override
                                                    public void onSuccess(Response<File> response) {
                                                        Logger.d(response.body().getAbsolutePath());
                                                        activity.dismissProgress();
                                                        BleController.getInstance().verifyFirmware(response.body().getAbsolutePath(), false);
                                                    }

                                                    @Override
                                                    public void onError(Response<File> response) {
                                                        super.onError(response);
                                                        activity.dismissProgress();
                                                        // Download failures are reported through
                                                        // versionCallback, not otaCallback.
                                                        if (versionCallback != null) {
                                                            versionCallback.onVersionError("固件文件下载失败");
                                                        }
                                                    }
                                                });
                                    }
                                });
                            }
                        }
                        @Override
                        public void onFailure(ErrorModel badModel) {
                            activity.dismissProgress();
                            activity.showTitledDialog(activity.getString(R.string.warm_tips), activity.getString(R.string.network_bad), activity.getString(R.string.determine));
                        }
                    });
        }
    }

}
