package com.tech.struct;

import java.util.HashMap;

/**
 * One row of the smart device list: type 0 = header of a device type, 1 = device. The map holds
 * DevType, Name, WlId (raw values) and Sn (List of HashMap with OnOffStatus, NodeName, Signal,
 * Battery).
 */
public class StructDeviceClassify {
    private int m_s32Type;
    private HashMap<String, Object> m_hmDev;

    public StructDeviceClassify(int s32Type, HashMap<String, Object> hmDev) {
        m_s32Type = s32Type;
        m_hmDev = hmDev;
    }

    public int getType() {
        return m_s32Type;
    }

    public HashMap<String, Object> getDevMap() {
        return m_hmDev;
    }
}
