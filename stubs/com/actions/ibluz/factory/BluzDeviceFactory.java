// Stands in for the transmitter vendor's SDK (com.actions.ibluz): a simulated device over the
// phone's Bluetooth adapter. Every report is posted to the main thread, never made inside a call.
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BluzDeviceFactory {

    public static IBluzDevice getDevice(Context context) {
        return new Device();
    }

    private static class Device implements IBluzDevice {
        private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private OnConnectionListener connectionListener;
        private OnDiscoveryListener discoveryListener;
        private BluetoothDevice connected;

        public void setOnConnectionListener(OnConnectionListener listener) {
            connectionListener = listener;
        }

        public void setOnDiscoveryListener(OnDiscoveryListener listener) {
            discoveryListener = listener;
        }

        public boolean isEnabled() {
            return adapter.isEnabled();
        }

        public void enable() {
            adapter.enable();
        }

        // The devices the adapter knows are its bonded ones.
        public void startDiscovery() {
            handler.post(() -> { if (discoveryListener != null) discoveryListener.onDiscoveryStarted(); });
            for (BluetoothDevice d : adapter.getBondedDevices()) {
                handler.post(() -> { if (discoveryListener != null) discoveryListener.onFound(d); });
            }
            handler.post(() -> { if (discoveryListener != null) discoveryListener.onDiscoveryFinished(); });
        }

        // Only a bonded device can be linked; any other fails with 14.
        public void connect(BluetoothDevice device) {
            reportState(device, 12);
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                reportState(device, 14);
                return;
            }
            connected = device;
            reportState(device, 11);
            handler.post(() -> { if (connectionListener != null) connectionListener.onConnected(device); });
        }

        public void retry(BluetoothDevice device) {
            connect(device);
        }

        public void disconnect(BluetoothDevice device) {
            boolean linked = device != null && device.equals(connected);
            if (linked) connected = null;
            reportState(device, 13);
            if (linked) {
                handler.post(() -> { if (connectionListener != null) connectionListener.onDisconnected(device); });
            }
        }

        public BluetoothDevice getConnectedDevice() {
            return connected;
        }

        public BluetoothDevice getConnectedA2dpDevice() {
            return connected;
        }

        public void release() {
            handler.removeCallbacksAndMessages(null);
            connectionListener = null;
            discoveryListener = null;
            connected = null;
        }

        private void reportState(BluetoothDevice device, int state) {
            handler.post(() -> { if (discoveryListener != null) discoveryListener.onConnectionStateChanged(device, state); });
        }
    }
}
