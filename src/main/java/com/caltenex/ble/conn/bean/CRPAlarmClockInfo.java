/*
 * Immutable value of one wristband alarm clock: id, time of day, repeat mask and on/off. It is set
 * once in the constructor and has no setters.
 */
package com.caltenex.ble.conn.bean;

/**
 * One wristband alarm clock. The repeat mode is a week-day mask: 0 = one time, 127 = every day.
 */
public class CRPAlarmClockInfo {
    private final int m_s32Id;
    private final int m_s32Hour;
    private final int m_s32Minute;
    /**
     * 127 is the seven low bits all set, one bit per weekday; 0 has no day bits, so the alarm
     * rings once.
     */
    private final int m_s32RepeatMode;
    private final boolean m_bEnable;

    public CRPAlarmClockInfo(int s32Id, int s32Hour, int s32Minute, int s32RepeatMode, boolean bEnable) {
        m_s32Id = s32Id;
        m_s32Hour = s32Hour;
        m_s32Minute = s32Minute;
        m_s32RepeatMode = s32RepeatMode;
        m_bEnable = bEnable;
    }

    public int getId() {
        return m_s32Id;
    }

    public int getHour() {
        return m_s32Hour;
    }

    public int getMinute() {
        return m_s32Minute;
    }

    public int getRepeatMode() {
        return m_s32RepeatMode;
    }

    public boolean isEnable() {
        return m_bEnable;
    }
}
