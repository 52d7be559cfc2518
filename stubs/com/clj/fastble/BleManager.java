// Stand-in for FastBle 2.4 com.clj.fastble.BleManager; its radio is a simulated toy (see "Simulated toys" below).
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BleManager {

    // ---- Simulated toys ----
    // In range: system property fastble.toys = "Name=MAC,Name=MAC,..." (empty: none), or setToys(String) at run time.
    // Battery: fastble.battery (mV, default 4100) or setBatteryMillivolts; firmware: fastble.version (default 1) or setFirmwareVersion.
    // Every write to ffe0/ffe1 is kept in TOY_WRITES and printed as "TOY <mac> WRITE ffe1 <hex bytes>".
    public static final String DEFAULT_TOYS =
            "Pink_Punch=AA:BB:CC:DD:EE:01,SyraRo_Peachu=AA:BB:CC:DD:EE:02,SyraRo_DreamBunny=AA:BB:CC:DD:EE:03";
    public static final List<byte[]> TOY_WRITES = new CopyOnWriteArrayList<>();
    private static final AtomicInteger otaBlocks = new AtomicInteger();
    private static volatile String toys = System.getProperty("fastble.toys", DEFAULT_TOYS);
    private static volatile int batteryMillivolts = Integer.getInteger("fastble.battery", 4100);
    private static volatile int firmwareVersion = Integer.getInteger("fastble.version", 1);
    private static volatile int otaVersion, otaTotal; // what the last OTA header announced

    private static final String SERIAL_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
    private static final String SERIAL_WRITE = "0000ffe1-0000-1000-8000-00805f9b34fb";
    private static final String SERIAL_BATTERY = "0000ffe2-0000-1000-8000-00805f9b34fb";
    private static final String OTA_SERVICE = "f000ffc0-0451-4000-b000-000000000000";
    private static final String OTA_IDENTIFY = "f000ffc1-0451-4000-b000-000000000000";
    private static final String OTA_BLOCK = "f000ffc2-0451-4000-b000-000000000000";

    /** Names the toys in range; connected toys no longer listed drop (onDisConnected, not active). */
    public static void setToys(String list) {
        toys = list;
        for (Link link : getInstance().links.values()) {
            if (!link.closing && findToy(link.device.getMac()) == null) {
                getInstance().links.remove(link.device.getMac());
                post(() -> link.callback.onDisConnected(false, link.device, link.gatt, 8));
            }
        }
    }

    /** Sets the battery the toys report; subscribed ffe2 listeners are told at once. */
    public static void setBatteryMillivolts(int mv) {
        batteryMillivolts = mv;
        for (Link link : getInstance().links.values()) {
            BleNotifyCallback cb = link.notifies.get(SERIAL_BATTERY);
            if (cb != null) {
                byte[] data = battery();
                post(() -> cb.onCharacteristicChanged(data));
            }
        }
    }

    public static void setFirmwareVersion(int version) {
        firmwareVersion = version;
    }

    /** ffc2 image blocks taken since the last OTA header write. */
    public static int getOtaBlockCount() {
        return otaBlocks.get();
    }

    private static List<BleDevice> toysInRange() {
        List<BleDevice> list = new ArrayList<>();
        for (String entry : toys.split(",")) {
            String[] pair = entry.trim().split("=");
            if (pair.length == 2) {
                list.add(new BleDevice(pair[0].trim(), pair[1].trim().toUpperCase()));
            }
        }
        return list;
    }

    private static BleDevice findToy(String mac) {
        for (BleDevice toy : toysInRange()) {
            if (toy.getMac().equalsIgnoreCase(mac)) {
                return toy;
            }
        }
        return null;
    }

    private static byte[] battery() {
        return new byte[]{(byte) (batteryMillivolts >> 8), (byte) batteryMillivolts};
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static class Link {
        final BleDevice device;
        final BluetoothGatt gatt;
        final BleGattCallback callback;
        final Map<String, BleNotifyCallback> notifies = new ConcurrentHashMap<>();
        volatile boolean closing;

        Link(BleDevice device, BluetoothGatt gatt, BleGattCallback callback) {
            this.device = device;
            this.gatt = gatt;
            this.callback = callback;
        }
    }

    // ---- BleManager ----
    private static BleManager instance;
    private Context context;
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();
    private long connectOverTime = 10000;
    private boolean bluetoothOn = true;
    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private BleScanCallback scanCallback;
    private List<BleDevice> scanFound;
    private Handler scanHandler;
    private final Runnable scanEnd = this::finishScan;

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Application app) {
        context = app;
    }

    // The simulated link prints all it does, and never drops or stalls by itself: nothing to set for logs, reconnects or timeouts.
    public BleManager enableLog(boolean enable) {
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        return this;
    }

    /** The simulated radio is a BLE radio. */
    public boolean isSupportBle() {
        return true;
    }

    /**
     * The real manager reports whether the system BluetoothAdapter is enabled; here it is a flag
     * that starts true, and enableBluetooth sets it without asking the system.
     */
    public boolean isBlueEnable() {
        return bluetoothOn;
    }

    public void enableBluetooth() {
        bluetoothOn = true;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRuleConfig = config;
    }

    /** Finds the toys in range at once; onScanFinished comes after the rule's scan time on the main looper. */
    public synchronized void scan(BleScanCallback callback) {
        if (scanCallback != null || !bluetoothOn) {
            post(() -> callback.onScanStarted(false));
            return;
        }
        scanCallback = callback;
        scanFound = new ArrayList<>();
        post(() -> callback.onScanStarted(true));
        // The real scan reports devices as their advertisements arrive and filters them by the
        // rule's names, MACs and UUIDs; here every listed toy is reported at once and only the
        // rule's scan time is used.
        for (BleDevice toy : toysInRange()) {
            scanFound.add(toy);
            post(() -> {
                callback.onLeScan(toy);
                callback.onScanning(toy);
            });
        }
        scanHandler = new Handler(Looper.getMainLooper());
        scanHandler.postDelayed(scanEnd, scanRuleConfig.getScanTimeOut());
    }

    /** Ends a running scan now; onScanFinished still comes with what was found. */
    public synchronized void cancelScan() {
        if (scanCallback != null) {
            scanHandler.removeCallbacks(scanEnd);
            finishScan();
        }
    }

    private synchronized void finishScan() {
        BleScanCallback callback = scanCallback;
        List<BleDevice> found = scanFound;
        scanCallback = null;
        if (callback != null) {
            post(() -> callback.onScanFinished(found));
        }
    }

    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        post(callback::onStartConnect);
        if (!bluetoothOn || findToy(bleDevice.getMac()) == null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onConnectFail(bleDevice,
                    new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!")), connectOverTime);
            return null;
        }
        BluetoothDevice remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bleDevice.getMac().toUpperCase());
        // The real connect reports success only after the GATT link is up and services are
        // discovered; here the system GATT callback is empty and onConnectSuccess is posted as
        // soon as the toy is listed.
        BluetoothGatt gatt = remote.connectGatt(context, false, new BluetoothGattCallback() {
        }, BluetoothDevice.TRANSPORT_LE);
        links.put(bleDevice.getMac(), new Link(bleDevice, gatt, callback));
        post(() -> callback.onConnectSuccess(bleDevice, gatt, BluetoothGatt.GATT_SUCCESS));
        return gatt;
    }

    public boolean isConnected(BleDevice bleDevice) {
        Link link = link(bleDevice);
        return link != null && !link.closing;
    }

    private Link link(BleDevice bleDevice) {
        return bleDevice == null ? null : links.get(bleDevice.getMac());
    }

    private static String key(String service, String characteristic) {
        return service.toLowerCase() + "/" + characteristic.toLowerCase();
    }

    private static BleException notConnected() {
        return new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!");
    }

    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        Link link = link(bleDevice);
        String k = key(uuidService, uuidNotify);
        if (link == null) {
            post(() -> callback.onNotifyFailure(notConnected()));
        } else if (!k.equals(key(SERIAL_SERVICE, SERIAL_BATTERY)) && !k.equals(key(OTA_SERVICE, OTA_IDENTIFY))) {
            post(() -> callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    "this characteristic not support notify!")));
        } else {
            link.notifies.put(uuidNotify.toLowerCase(), callback);
            post(callback::onNotifySuccess);
            if (k.equals(key(SERIAL_SERVICE, SERIAL_BATTERY))) {
                byte[] data = battery();
                post(() -> callback.onCharacteristicChanged(data));
            }
        }
    }

    public void read(BleDevice bleDevice, String uuidService, String uuidRead, BleReadCallback callback) {
        Link link = link(bleDevice);
        if (link == null) {
            post(() -> callback.onReadFailure(notConnected()));
        } else if (!key(uuidService, uuidRead).equals(key(SERIAL_SERVICE, SERIAL_BATTERY))) {
            post(() -> callback.onReadFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    "this characteristic not support read!")));
        } else {
            byte[] data = battery();
            post(() -> callback.onReadSuccess(data));
        }
    }

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        Link link = link(bleDevice);
        String k = key(uuidService, uuidWrite);
        if (link == null) {
            post(() -> callback.onWriteFailure(notConnected()));
            return;
        }
        if (data == null || data.length == 0) {
            post(() -> callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    "the data to be written is empty")));
            return;
        }
        byte[] sent = data.clone();
        String mac = link.device.getMac();
        // Unlike the library, which passes writes to the device unchanged, the characteristic
        // decides the outcome here: ffe1 writes are recorded, ffc1 and ffc2 writes drive a
        // simulated firmware update, and others fail.
        if (k.equals(key(SERIAL_SERVICE, SERIAL_WRITE))) {
            TOY_WRITES.add(sent);
            System.out.println("TOY " + mac + " WRITE ffe1 " + HexUtil.formatHexString(sent, true));
            // The real write splits data longer than 20 bytes into packets and calls
            // onWriteSuccess once per packet; here each write succeeds once as packet 1 of 1
            // whatever its length.
            post(() -> callback.onWriteSuccess(1, 1, sent));
        } else if (k.equals(key(OTA_SERVICE, OTA_IDENTIFY))) {
            System.out.println("TOY " + mac + " WRITE ffc1 " + HexUtil.formatHexString(sent, true));
            post(() -> callback.onWriteSuccess(1, 1, sent));
            if (sent.length == 2 && sent[0] == 0x01 && sent[1] == 0x00) {
                // identify: the toy answers with its firmware version, low byte first
                BleNotifyCallback cb = link.notifies.get(OTA_IDENTIFY);
                byte[] version = new byte[]{(byte) firmwareVersion, (byte) (firmwareVersion >> 8)};
                if (cb != null) {
                    post(() -> cb.onCharacteristicChanged(version));
                }
            } else if (sent.length >= 8) {
                // image header: a new transfer starts (version at 4..5 and length in 4-byte words at 6..7, low byte first)
                otaBlocks.set(0);
                otaVersion = (sent[4] & 0xff) | (sent[5] & 0xff) << 8;
                // For example, bytes 6 and 7 of 0x00 and 0x10 give 4096, so otaTotal is 1024 and
                // the 1024th ffc2 block sets the version.
                otaTotal = ((sent[6] & 0xff) | (sent[7] & 0xff) << 8) / 4;
            }
        } else if (k.equals(key(OTA_SERVICE, OTA_BLOCK))) {
            if (otaBlocks.incrementAndGet() == otaTotal) {
                firmwareVersion = otaVersion; // the last block announced has come: the toy runs the new image
            }
            post(() -> callback.onWriteSuccess(1, 1, sent));
        } else {
            post(() -> callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    "this characteristic not support write!")));
        }
    }

    /** Each link is down for isConnected at once and drops 100 ms (real time) later, so writes already
     *  on their way still land; then onDisConnected(true, ...) on the main looper. */
    public void disconnectAllDevice() {
        for (Link link : links.values()) {
            link.closing = true;
            new Thread(() -> {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
                links.remove(link.device.getMac(), link);
                post(() -> link.callback.onDisConnected(true, link.device, link.gatt, 0));
            }).start();
        }
    }

    public void destroy() {
        // Only forgets the links: no onDisConnected is posted, unlike the real destroy, which
        // disconnects and closes every device first.
        links.clear();
    }
}
