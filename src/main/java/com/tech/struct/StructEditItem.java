package com.tech.struct;

/**
 * One row of AdapterSimpleEdit: title, content (may be null) and row type (7 = row with an arrow).
 */
public class StructEditItem {
    private String m_strTitle;
    private String m_strContent;
    private int m_s32Type;

    public StructEditItem(String strTitle, String strContent, int s32Type) {
        m_strTitle = strTitle;
        m_strContent = strContent;
        m_s32Type = s32Type;
    }

    public String getTitle() {
        return m_strTitle;
    }

    public String getContent() {
        return m_strContent;
    }

    public int getType() {
        return m_s32Type;
    }
}
