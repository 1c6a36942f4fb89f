/*
 * Reports and switches the default Bluetooth adapter, using the ints 1 and 0 for on and off.
 */
package com.privedex.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class BlueToothController {

    private BluetoothAdapter bluetoothAdapter;

    public BlueToothController(Context context) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    // 1: on, 0: off
    public int isBluetoothEnable() {
        return bluetoothAdapter.isEnabled() ? 1 : 0;
    }

    public void setBluetooth(int state) {
        // Only 1 enables; any other value, such as 2 or -1, disables the adapter.
        if (state == 1) {
            bluetoothAdapter.enable();
        } else {
            bluetoothAdapter.disable();
        }
    }
}
