/*
 * Mutable pair of a Bluetooth device and an int state code, with public fields set directly.
 */
package com.ralsalix.jbsmartcar.bean;

import android.bluetooth.BluetoothDevice;

/**
 * A device of the Connect list and its connection state code.
 */
public class DeviceEntry {
    public BluetoothDevice device;
    public int state;

    public DeviceEntry(BluetoothDevice device, int state) {
        this.device = device;
        this.state = state;
    }
}
