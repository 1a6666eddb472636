/*
 * Plain holder for one alarm entry: each setter stores its value as given and each getter returns
 * it, with no checks or conversion. Strings stay null and the channel stays 0 until their setters
 * run.
 */
package com.tech.struct;

/**
 * One alarm as the alarm video screen shows it: alarm device, its alias, zone or sub-device name,
 * alarm text, time, and the camera (id and channel) to play.
 */
public class StructAlarmInfo {
    private String m_strAlarmDevId;
    private String m_strAlarmDevAlias;
    private String m_strAlarmSubDevAlias;
    private String m_strAlarmCodeName;
    /**
     * Kept as the text it was set with; the class does not parse or format it.
     */
    private String m_strAlarmTime;
    /**
     * Camera id and channel together pick the video to play, but they are set separately and
     * nothing here checks that they belong together.
     */
    private String m_strRelateIpcId;
    /**
     * Defaults to 0 when setRelateCh is never called.
     */
    private int m_s32RelateCh;

    public String getAlarmDevId() {
        return m_strAlarmDevId;
    }

    public void setAlarmDevId(String strAlarmDevId) {
        m_strAlarmDevId = strAlarmDevId;
    }

    public String getAlarmDevAlias() {
        return m_strAlarmDevAlias;
    }

    public void setAlarmDevAlias(String strAlarmDevAlias) {
        m_strAlarmDevAlias = strAlarmDevAlias;
    }

    public String getAlarmSubDevAlias() {
        return m_strAlarmSubDevAlias;
    }

    public void setAlarmSubDevAlias(String strAlarmSubDevAlias) {
        m_strAlarmSubDevAlias = strAlarmSubDevAlias;
    }

    public String getAlarmCodeName() {
        return m_strAlarmCodeName;
    }

    public void setAlarmCodeName(String strAlarmCodeName) {
        m_strAlarmCodeName = strAlarmCodeName;
    }

    public String getAlarmTime() {
        return m_strAlarmTime;
    }

    public void setAlarmTime(String strAlarmTime) {
        m_strAlarmTime = strAlarmTime;
    }

    public String getRelateIpcId() {
        return m_strRelateIpcId;
    }

    public void setRelateIpcId(String strRelateIpcId) {
        m_strRelateIpcId = strRelateIpcId;
    }

    public int getRelateCh() {
        return m_s32RelateCh;
    }

    public void setRelateCh(int s32RelateCh) {
        m_s32RelateCh = s32RelateCh;
    }
}
