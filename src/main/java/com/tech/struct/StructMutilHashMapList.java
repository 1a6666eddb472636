package com.tech.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The rows of a list gathered over several pages, with the Total and Offset of the last page.
 */
public class StructMutilHashMapList {
    private List<HashMap<String, String>> m_list = new ArrayList<HashMap<String, String>>();
    private int m_s32Total;
    private int m_s32Offset;

    public List<HashMap<String, String>> getList() {
        return m_list;
    }

    public int getTotal() {
        return m_s32Total;
    }

    public void setTotal(int s32Total) {
        m_s32Total = s32Total;
    }

    public void setOffset(int s32Offset) {
        m_s32Offset = s32Offset;
    }
}
