package com.caltenex.ble;

/**
 * Wristband BLE client. The app only holds a field of this type (MaApplication.getBleClient), which
 * is never assigned; no member is used.
 */
public class CRPBleClient {
}
