/*
 * Turns on GATT notifications for a chain of characteristics, one descriptor write at a time.
 * enableNotifications starts with the primary notify characteristic. Each descriptor-write
 * callback passed to onDescriptorWrite then moves on to the secondary one, and after that to the
 * optional extra one. Any failure to start a write, or a missing connection, is reported through
 * onFailure.
 */
package com.caltenex.ble.conn.notify;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.caltenex.ble.conn.gatt.GattConnection;
import com.caltenex.ble.util.BleUuids;

import java.util.UUID;

public class NotificationHandler extends BaseGattHandler {

    /**
     * Returns false when any argument is null or notifications cannot be enabled locally.
     * Otherwise it writes the given value to the client configuration descriptor and returns
     * whether the write was started; its completion arrives later through the descriptor-write
     * callback.
     */
    private boolean writeNotificationDescriptor(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] bytes) {
        if(gatt != null && characteristic != null && bytes != null) {
            if(gatt.setCharacteristicNotification(characteristic, true)) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleUuids.CLIENT_CHARACTERISTIC_CONFIG);

                descriptor.setValue(bytes);
                return gatt.writeDescriptor(descriptor);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void enableNotifications(BluetoothGatt gatt) {
        GattConnection gattConnection = this.getGattConnection();
        // A missing connection counts as a failure, the same as a write that could not be started.
        boolean failed = gattConnection != null ?!this.writeNotificationDescriptor(gatt, gattConnection.getNotifyCharacteristic(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE):true;
        if(failed) {
            this.onFailure();
        }
    }

    // Enables the next characteristic's notifications once the previous descriptor write completes;
    // returns true only when the whole chain has been enabled.
    public boolean onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
        // Android GATT allows only one outstanding operation, so each write is issued only after
        // the previous descriptor write has completed.
        GattConnection gattConnection = this.getGattConnection();
        boolean succeeded = false;
        boolean finished = false;
        if(gattConnection != null) {
            UUID uuid = descriptor.getCharacteristic().getUuid();
            if(BleUuids.NOTIFY_CHARACTERISTIC.equals(uuid)) {
                succeeded = this.writeNotificationDescriptor(gatt, gattConnection.getSecondaryNotifyCharacteristic(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                BluetoothGattCharacteristic gattCharacteristic;
                // The extra characteristic is optional: when it is absent, the chain ends
                // successfully after the secondary one.
                if(BleUuids.SECONDARY_NOTIFY_CHARACTERISTIC.equals(uuid)) {
                    gattCharacteristic = gattConnection.getExtraNotifyCharacteristic();
                    if(gattCharacteristic != null) {
                        succeeded = this.writeNotificationDescriptor(gatt, gattCharacteristic, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    } else {
                        succeeded = true;
                        finished = true;
                    }
                } else if(BleUuids.EXTRA_NOTIFY_CHARACTERISTIC.equals(uuid)) {
                    succeeded = true;
                    finished = true;
                } else {
                    succeeded = true;
                }
            }
        }

        if(gattConnection == null || !succeeded) {
            this.onFailure();
        }

        return succeeded && finished;
    }
}
