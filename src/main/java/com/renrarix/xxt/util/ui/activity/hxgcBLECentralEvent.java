/*
 * Declares empty callbacks for BLE central events (scan results, connection-state changes, service
 * discovery, characteristic notifications and write completions), so a subclass can override only
 * the events it uses.
 */
package com.renrarix.xxt.util.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

class hxgcBLECentralEvent {
    public void On_ServicesDiscovered(BluetoothGatt gatt, int status) {

    }
    public void On_LeScan(BluetoothDevice device, int rssi, byte[] scanRecord){

    }
    public void On_ConnectionStateChange(BluetoothGatt gatt, int status, int newState){

    }
    public void On_CharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){

    }
    public void On_CharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status){

    }
}
