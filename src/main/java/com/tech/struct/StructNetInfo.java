package com.tech.struct;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Where a native handle connects: server address and port, account (id, name), device (did,
 * channel) and connection type. getByteArrayOutputStream gives the bytes the native side reads.
 */
public class StructNetInfo {
    private String m_strDomain;
    private int m_s32Port;
    private String m_strId;
    private String m_strName;
    private int m_s32Type;
    private String m_strDid;
    private int m_s32Ch;

    public void setDomain(String strDomain) {
        m_strDomain = strDomain;
    }

    public void setPort(int s32Port) {
        m_s32Port = s32Port;
    }

    public void setId(String strId) {
        m_strId = strId;
    }

    public void setName(String strName) {
        m_strName = strName;
    }

    public void setType(int s32Type) {
        m_s32Type = s32Type;
    }

    public void setDid(String strDid) {
        m_strDid = strDid;
    }

    public void setCh(int s32Ch) {
        m_s32Ch = s32Ch;
    }

    /** domain, port, id, name, pwd, type, did, ch as DataOutputStream writes them; null strings as "". */
    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeUTF(nonNull(m_strDomain));
        dos.writeInt(m_s32Port);
        dos.writeUTF(nonNull(m_strId));
        dos.writeUTF(nonNull(m_strName));
        dos.writeUTF(""); // password: no caller sets one
        dos.writeInt(m_s32Type);
        dos.writeUTF(nonNull(m_strDid));
        dos.writeInt(m_s32Ch);
        dos.flush();
        return baos;
    }

    private static String nonNull(String str) {
        return (str == null) ? "" : str;
    }
}
