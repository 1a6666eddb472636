package com.caltenex.ble.util;

import java.util.UUID;

/**
 * GATT UUIDs used with the wristband.
 */
public class BleUuids {
    /** Standard Client Characteristic Configuration descriptor (0x2902). */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // The wristband's own notify characteristics. The project holds no record of the device's
    // GATT table, so these are the app's own values; they must match the firmware's.
    public static final UUID NOTIFY_CHARACTERISTIC = UUID.fromString("b3489ea2-0001-454d-97dd-9159aeb82ba9");
    public static final UUID SECONDARY_NOTIFY_CHARACTERISTIC = UUID.fromString("b3489ea2-0002-454d-97dd-9159aeb82ba9");
    public static final UUID EXTRA_NOTIFY_CHARACTERISTIC = UUID.fromString("b3489ea2-0003-454d-97dd-9159aeb82ba9");
}
