/*
 * Mutable bean for one area row of an Android host, filled through its setters from a JSON Cmd
 * 0x21 reply. It is Serializable so it can travel in an Intent or a Bundle.
 */
package com.bean;

import java.io.Serializable;

/** One area of an Android host (JSON Cmd 0x21 row): Num, Name, arm Status, Type. */
public class AndroidHostAreaInfo implements Serializable {
    /**
     * Fixed at 1 so the serialized form stays readable as long as the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;
    private String m_strName;
    /**
     * The area number, used alongside its name, arm status and type.
     */
    private int m_s32Num;
    private int m_s32Status;
    private int m_s32Type;

    public String getName() {
        return m_strName;
    }

    public void setName(String strName) {
        m_strName = strName;
    }

    public int getNum() {
        return m_s32Num;
    }

    public void setNum(int s32Num) {
        m_s32Num = s32Num;
    }

    public int getStatus() {
        return m_s32Status;
    }

    public void setStatus(int s32Status) {
        m_s32Status = s32Status;
    }

    public int getType() {
        return m_s32Type;
    }

    public void setType(int s32Type) {
        m_s32Type = s32Type;
    }
}
