/*
 * Plain holder for a camera's Wi-Fi settings; each setter stores its value as given and each
 * getter returns it, with no checks. Strings stay null and ints 0 until set.
 */
package com.tech.struct;

/**
 * Wi-Fi settings of a camera: SSID, encryption type (Wfecmd), key, and a mask of changed fields.
 */
public class StructWifiNetworkPara {
    private String m_strSsid2G;
    private int m_s32Wfecmd;
    private String m_strKey2G;
    /**
     * Read and written as a whole int; this class sets or tests no bits itself.
     */
    private int m_s32ChangeInfo;

    public String getSsid2G() {
        return m_strSsid2G;
    }

    public void setSsid2G(String strSsid2G) {
        m_strSsid2G = strSsid2G;
    }

    public int getWfecmd() {
        return m_s32Wfecmd;
    }

    public void setWfecmd(int s32Wfecmd) {
        m_s32Wfecmd = s32Wfecmd;
    }

    public String getKey2G() {
        return m_strKey2G;
    }

    public void setKey2G(String strKey2G) {
        m_strKey2G = strKey2G;
    }

    public int getChangeInfo() {
        return m_s32ChangeInfo;
    }

    public void setChangeInfo(int s32ChangeInfo) {
        m_s32ChangeInfo = s32ChangeInfo;
    }
}
