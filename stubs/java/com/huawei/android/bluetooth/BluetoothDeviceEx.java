// Stand-in for the vendor's BluetoothDeviceEx; reads the device's metadata entry for the given key.
package com.huawei.android.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.nio.charset.StandardCharsets;

public class BluetoothDeviceEx {
    public static String getDeviceInfo(BluetoothDevice device, int key) {
        try {
            byte[] value = device == null ? null : device.getMetadata(key);
            return value == null ? null : new String(value, StandardCharsets.UTF_8);
        } catch (SecurityException e) {
            return null;
        }
    }
}
