package com.tech.struct;

import java.util.HashMap;

/**
 * A peripheral found by a device search (its NewDev fields) and whether it was added.
 */
public class StructAddDevice {
    private HashMap<String, String> m_hmData;
    private boolean m_bIsAdd;

    public HashMap<String, String> getMapData() {
        return m_hmData;
    }

    public void setMapData(HashMap<String, String> hmData) {
        m_hmData = hmData;
    }

    public boolean isAdd() {
        return m_bIsAdd;
    }

    public void setAdd(boolean bIsAdd) {
        m_bIsAdd = bIsAdd;
    }
}
