package com.caltenex.ble.conn.notify;

import com.caltenex.ble.conn.gatt.GattConnection;
import com.caltenex.ble.util.BleLog;

/**
 * Base of the handlers that run GATT steps on one connection.
 */
public class BaseGattHandler {
    private GattConnection m_gattConnection;

    public void setGattConnection(GattConnection gattConnection) {
        m_gattConnection = gattConnection;
    }

    public GattConnection getGattConnection() {
        return m_gattConnection;
    }

    /**
     * A step was refused or the connection is gone: the link cannot be used as set up, so it is
     * dropped (the gatt callback then reports the disconnection).
     */
    public void onFailure() {
        BleLog.log(getClass().getSimpleName() + " failed");
        if (m_gattConnection != null) {
            m_gattConnection.disconnect();
        }
    }
}
