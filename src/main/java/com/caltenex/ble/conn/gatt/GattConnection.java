package com.caltenex.ble.conn.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.caltenex.ble.util.BleUuids;

import java.util.UUID;

/**
 * A GATT link to the wristband and the notify characteristics its discovered services offer.
 */
public class GattConnection {
    private final BluetoothGatt m_gatt;

    public GattConnection(BluetoothGatt gatt) {
        m_gatt = gatt;
    }

    public BluetoothGattCharacteristic getNotifyCharacteristic() {
        return findCharacteristic(BleUuids.NOTIFY_CHARACTERISTIC);
    }

    public BluetoothGattCharacteristic getSecondaryNotifyCharacteristic() {
        return findCharacteristic(BleUuids.SECONDARY_NOTIFY_CHARACTERISTIC);
    }

    /**
     * Null when the device does not offer the extra characteristic.
     */
    public BluetoothGattCharacteristic getExtraNotifyCharacteristic() {
        return findCharacteristic(BleUuids.EXTRA_NOTIFY_CHARACTERISTIC);
    }

    public void disconnect() {
        m_gatt.disconnect();
    }

    // Searches every discovered service; null before discovery or when absent.
    private BluetoothGattCharacteristic findCharacteristic(UUID uuid) {
        for (BluetoothGattService service : m_gatt.getServices()) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            if (characteristic != null) {
                return characteristic;
            }
        }
        return null;
    }
}
