package com.tech.struct;

import java.util.HashMap;

/**
 * A list reply split in its plain fields (Err, Total, Offset, Type ...) and its rows.
 */
public class StructMuxData {
    private HashMap<String, String> m_hmLabel;
    private StructMuxList m_stListData;

    public StructMuxData(HashMap<String, String> hmLabel, StructMuxList stListData) {
        m_hmLabel = hmLabel;
        m_stListData = stListData;
    }

    public HashMap<String, String> getMapLabel() {
        return m_hmLabel;
    }

    public StructMuxList getListData() {
        return m_stListData;
    }
}
