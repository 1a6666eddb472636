package com.tech.struct;

import java.util.HashMap;

/**
 * One request queued on TaskDispatcher. Cmd 1 = log in, 2 = request with the label order of
 * resId, 3 = request without one. TapDef is the tap command it is sent with.
 */
public class StructTask {
    private int m_s32Cmd;
    private String m_strSecondLabel;
    private String m_strThirdLabel;
    private HashMap<String, String> m_hmLabel;
    private int m_s32ResId;
    private int m_s32TapDef;

    public int getCmd() {
        return m_s32Cmd;
    }

    public void setCmd(int s32Cmd) {
        m_s32Cmd = s32Cmd;
    }

    public String getSecondLabel() {
        return m_strSecondLabel;
    }

    public void setSecondLabel(String strSecondLabel) {
        m_strSecondLabel = strSecondLabel;
    }

    public String getThirdLabel() {
        return m_strThirdLabel;
    }

    public void setThirdLabel(String strThirdLabel) {
        m_strThirdLabel = strThirdLabel;
    }

    public HashMap<String, String> getMapLabel() {
        return m_hmLabel;
    }

    public void setMapLabel(HashMap<String, String> hmLabel) {
        m_hmLabel = hmLabel;
    }

    public int getResId() {
        return m_s32ResId;
    }

    public void setResId(int s32ResId) {
        m_s32ResId = s32ResId;
    }

    public int getTapDef() {
        return m_s32TapDef;
    }

    public void setTapDef(int s32TapDef) {
        m_s32TapDef = s32TapDef;
    }
}
