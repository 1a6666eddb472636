/*
 * Immutable holder of one advert, filled once through the constructor and read through getters.
 * The model type selects the row layout (0 to 3), and the two lists hold the picture addresses and
 * the click links.
 */
package com.bean;

import java.util.List;

/** One advert: its row model (0-3), texts, pictures and the links their clicks open. */
public class AdverInfo {
    private final int m_s32ModelType;
    private final String m_strTitle;
    private final String m_strPushTime;
    private final String m_strAdverCon;
    /**
     * Raw Lists: the element type is left to the code that fills and reads them.
     */
    private final List m_listPicUrl;
    private final List m_listClickPicUrl;

    public AdverInfo(int s32ModelType, String strTitle, String strPushTime, String strAdverCon,
                     List listPicUrl, List listClickPicUrl) {
        m_s32ModelType = s32ModelType;
        m_strTitle = strTitle;
        m_strPushTime = strPushTime;
        m_strAdverCon = strAdverCon;
        // Both lists are stored as given, not copied, so later changes by the caller show through
        // the getters.
        m_listPicUrl = listPicUrl;
        m_listClickPicUrl = listClickPicUrl;
    }

    public int getModelType() {
        return m_s32ModelType;
    }

    public String getTitle() {
        return m_strTitle;
    }

    public String getPushTime() {
        return m_strPushTime;
    }

    public String getAdverCon() {
        return m_strAdverCon;
    }

    public List getPicUrlList() {
        return m_listPicUrl;
    }

    public List getAlClickPicUrl() {
        return m_listClickPicUrl;
    }
}
