package com.bean;

/** A camera on an Android host's LAN (JSON Cmd 87): its Ip and stream Path. */
public class AndroidHostVideoInfo {
    private String m_strIp;
    private String m_strPath;

    public String getIp() {
        return m_strIp;
    }

    public void setIp(String strIp) {
        m_strIp = strIp;
    }

    public String getPath() {
        return m_strPath;
    }

    public void setPath(String strPath) {
        m_strPath = strPath;
    }
}
