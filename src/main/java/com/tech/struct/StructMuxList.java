package com.tech.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One page of a list reply: the Ln rows (raw "TYPE|value" fields), Total and Offset.
 */
public class StructMuxList {
    private List<HashMap<String, String>> m_listLabelData = new ArrayList<HashMap<String, String>>();
    private int m_s32Total;
    private int m_s32Offset;

    public List<HashMap<String, String>> getLabelData() {
        return m_listLabelData;
    }

    public int getTotal() {
        return m_s32Total;
    }

    public void setTotal(int s32Total) {
        m_s32Total = s32Total;
    }

    public int getOffset() {
        return m_s32Offset;
    }

    public void setOffset(int s32Offset) {
        m_s32Offset = s32Offset;
    }
}
