/*
 * Holder for one settings row that a screen fills and an adapter reads. Setters and getters store
 * and return values unchanged; the class itself never parses m_strXmlVal or ties it to m_s32Type.
 * Apart from m_bIsEdit, which starts true, fields start at null, 0 or false.
 */
package com.tech.struct;

import java.util.HashMap;

/**
 * One row of AdapterXmlParam: its label, shown name and raw XML value "TYPE[,attr...]|value".
 * The adapter rewrites the type from the value when it draws the row; rows without a value keep
 * the type set by the screen. A row is editable unless setEdit(false).
 */
public class StructXmlParam {
    private int m_s32Type;
    /**
     * Raw value with its type prefix, e.g. "S32|5"; read it with the XmlDevice value readers
     * rather than using it as display text.
     */
    private String m_strXmlVal;
    private String m_strOptionName;
    private String m_strLabel;
    /**
     * Holds the map passed to setMapLabel itself, not a copy, so changes made through either
     * reference are seen by both.
     */
    private HashMap<String, String> m_hmLabel;
    private String[] m_arraySelectorNames;
    private int m_s32SelPosition;
    private String m_strDevArea;
    private boolean m_bIsEdit = true;
    private boolean m_bBtnEnable;
    private int m_s32DisplayType;
    private String m_strSwitchStatusXmlVal;
    private long m_s64DevType;
    private String m_strTitle;
    private String m_strTitle2;
    private String m_strContent;
    private String m_strContent2;
    private String m_strWeek;
    private int m_s32NumScale;

    public int getType() {
        return m_s32Type;
    }

    public void setType(int s32Type) {
        m_s32Type = s32Type;
    }

    public String getXmlVal() {
        return m_strXmlVal;
    }

    public void setXmlVal(String strXmlVal) {
        m_strXmlVal = strXmlVal;
    }

    public String getOptionName() {
        return m_strOptionName;
    }

    public void setOptionName(String strOptionName) {
        m_strOptionName = strOptionName;
    }

    public String getLabel() {
        return m_strLabel;
    }

    public void setLabel(String strLabel) {
        m_strLabel = strLabel;
    }

    public HashMap<String, String> getMapLabel() {
        return m_hmLabel;
    }

    public void setMapLabel(HashMap<String, String> hmLabel) {
        m_hmLabel = hmLabel;
    }

    /**
     * Returns the stored array itself, so changes to it show in the row.
     */
    public String[] getSelectorNames() {
        return m_arraySelectorNames;
    }

    public void setSelectorNames(String[] arraySelectorNames) {
        // The caller's array is kept as is; later changes to it change this row too.
        m_arraySelectorNames = arraySelectorNames;
    }

    public int getSelPosition() {
        return m_s32SelPosition;
    }

    public void setSelPosition(int s32SelPosition) {
        m_s32SelPosition = s32SelPosition;
    }

    public String getDevArea() {
        return m_strDevArea;
    }

    public void setDevArea(String strDevArea) {
        m_strDevArea = strDevArea;
    }

    public boolean isEdit() {
        return m_bIsEdit;
    }

    public void setEdit(boolean bIsEdit) {
        m_bIsEdit = bIsEdit;
    }

    public void setBtnEnable(boolean bBtnEnable) {
        m_bBtnEnable = bBtnEnable;
    }

    public int getDisplayType() {
        return m_s32DisplayType;
    }

    public String getSwitchStatusXmlVal() {
        return m_strSwitchStatusXmlVal;
    }

    public long getDevType() {
        return m_s64DevType;
    }

    public String getTitle() {
        return m_strTitle;
    }

    public String getTitle2() {
        return m_strTitle2;
    }

    public String getContent() {
        return m_strContent;
    }

    public String getContent2() {
        return m_strContent2;
    }

    public String getWeek() {
        return m_strWeek;
    }

    public boolean isNumScale() {
        // Any non-zero scale, negative included, counts as set; getNumScale gives the raw number.
        return m_s32NumScale != 0;
    }

    public int getNumScale() {
        return m_s32NumScale;
    }
}
