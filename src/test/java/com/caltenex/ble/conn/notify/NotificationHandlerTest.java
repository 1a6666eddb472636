/*
 * Tests how NotificationHandler turns on notifications one characteristic at a time over a real
 * Android GATT object. connect builds the device, its service and characteristics, and a callback
 * that records each answered descriptor write and passes it to the handler. Because the shadow
 * answers inside the write, the whole chain runs during enableNotifications, so the assertions
 * that follow see the final state. The handler, the list and the flag are per instance, and JUnit
 * creates a new instance for each test.
 */
package com.caltenex.ble.conn.notify;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.caltenex.ble.conn.gatt.GattConnection;
import com.caltenex.ble.util.BleUuids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs against Robolectric's GATT shadow, which answers each descriptor write at once through the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerTest {
    private static final UUID N = BleUuids.NOTIFY_CHARACTERISTIC;
    private static final UUID S = BleUuids.SECONDARY_NOTIFY_CHARACTERISTIC;
    private static final UUID E = BleUuids.EXTRA_NOTIFY_CHARACTERISTIC;

    /**
     * Shared by the test and the GATT callback; the callback hands every answered write to this
     * handler.
     */
    private final NotificationHandler m_handler = new NotificationHandler();
    /**
     * Characteristics in the order their descriptor writes were answered.
     */
    private final List<UUID> m_listWritten = new ArrayList<>();
    /**
     * Set only when the handler reports that the whole chain has finished.
     */
    private boolean m_bDone;

    private BluetoothGatt connect(UUID... uuids) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        BluetoothGatt gatt = device.connectGatt(RuntimeEnvironment.getApplication(), false, new BluetoothGattCallback() {
            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                m_listWritten.add(d.getCharacteristic().getUuid());
                // The shadow answers inside writeDescriptor, so these calls nest; only the last one ends the chain.
                if (m_handler.onDescriptorWrite(g, d)) {
                    m_bDone = true;
                }
            }
        });
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : uuids) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            // Each characteristic gets a client configuration descriptor, which is what the
            // handler writes the enable value into.
            c.addDescriptor(new BluetoothGattDescriptor(BleUuids.CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
            // The shadow accepts descriptor writes only for characteristics allowed here;
            // refusedWriteReportsFailure withdraws this for S.
            shadowOf(gatt).allowCharacteristicNotification(c);
        }
        // The service must be discoverable and then discovered, or the handler could not find the
        // characteristics.
        shadowOf(gatt).addDiscoverableService(service);
        gatt.discoverServices();
        // Connecting first makes isConnected meaningful, both for the cases where the link should
        // stay up and for the one where it should drop.
        gatt.connect();
        m_handler.setGattConnection(new GattConnection(gatt));
        return gatt;
    }

    // Primary, secondary, then extra; the chain ends with true and the link stays up.
    @Test
    public void enablesAllInTurn() {
        BluetoothGatt gatt = connect(N, S, E);
        m_handler.enableNotifications(gatt);
        assertEquals(Arrays.asList(N, S, E), m_listWritten);
        // The last bytes written are the standard enable-notification value, so the final write,
        // on E, turned notifications on.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(m_bDone);
        assertTrue(shadowOf(gatt).isConnected());
    }

    @Test
    public void withoutExtraEndsAfterSecondary() {
        BluetoothGatt gatt = connect(N, S);
        m_handler.enableNotifications(gatt);
        // With no E characteristic the chain still reports done after S instead of waiting for a
        // third write.
        assertEquals(Arrays.asList(N, S), m_listWritten);
        assertTrue(m_bDone);
        assertTrue(shadowOf(gatt).isConnected());
    }

    // The device refuses the secondary: onFailure drops the link.
    @Test
    public void refusedWriteReportsFailure() {
        BluetoothGatt gatt = connect(N, S, E);
        shadowOf(gatt).disallowCharacteristicNotification(gatt.getServices().get(0).getCharacteristic(S));
        m_handler.enableNotifications(gatt);
        // Only N appears, so neither the refused write to S nor any write to E reached the
        // callback.
        assertEquals(Arrays.asList(N), m_listWritten);
        assertFalse(m_bDone);
        assertFalse(shadowOf(gatt).isConnected());
    }
}
