package com.tech.struct;

/**
 * The smoke switch group of a panel: one entry (area number, device number) per slot.
 */
public class StructSmokeSwitch {
    private SmokeSwitch[] m_arraySmokeSwitch;

    public StructSmokeSwitch(SmokeSwitch[] arraySmokeSwitch) {
        m_arraySmokeSwitch = arraySmokeSwitch;
    }

    public SmokeSwitch[] getStSmokeSwitch() {
        return m_arraySmokeSwitch;
    }

    public static class SmokeSwitch {
        private int m_s32AreaNo;
        private int m_s32DevNo;

        public SmokeSwitch(int s32AreaNo, int s32DevNo) {
            m_s32AreaNo = s32AreaNo;
            m_s32DevNo = s32DevNo;
        }

        public int getAreaNo() {
            return m_s32AreaNo;
        }

        public int getDevNo() {
            return m_s32DevNo;
        }
    }
}
