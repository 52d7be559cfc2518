// Stand-in for FastBle 2.4 com.clj.fastble.data.BleDevice: a scanned device, its advertised name and MAC.
package com.clj.fastble.data;

public class BleDevice {
    private final String name;
    private final String mac;

    public BleDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public String toString() {
        return "BleDevice{" + name + ", " + mac + "}";
    }
}
