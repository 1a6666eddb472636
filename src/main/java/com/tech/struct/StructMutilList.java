package com.tech.struct;

import java.util.HashMap;
import java.util.List;

/**
 * One page of a list reply as XmlDevice.parseMultilList reads it: rows, Total, Offset.
 */
public class StructMutilList {
    private List<HashMap<String, String>> m_list;
    private int m_s32Total;
    private int m_s32Offset;

    public StructMutilList(List<HashMap<String, String>> list, int s32Total, int s32Offset) {
        m_list = list;
        m_s32Total = s32Total;
        m_s32Offset = s32Offset;
    }

    public List<HashMap<String, String>> getList() {
        return m_list;
    }

    public int getTotal() {
        return m_s32Total;
    }

    public int getOffset() {
        return m_s32Offset;
    }
}
