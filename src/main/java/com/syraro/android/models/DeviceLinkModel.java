/*
 * Pairs a BleDevice with its name and an optional server-side device record.
 */
package com.syraro.android.models;

import com.clj.fastble.data.BleDevice;

public class DeviceLinkModel {

    public BleDevice bleDevice;
    public String type;
    public UserInfo.AccountBean.DeviceBean deviceBean;

    public DeviceLinkModel(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
        // The type is copied from the device name when the object is built and is not updated
        // later.
        this.type=bleDevice.getName();

    }
}
