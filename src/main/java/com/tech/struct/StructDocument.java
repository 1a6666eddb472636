package com.tech.struct;

import org.w3c.dom.Document;

/**
 * One XML reply: the parsed document and its label path (root, second, third; the last one is the
 * command). Sent to handlers as Message what=MsgDefined.CMD_XML.
 */
public class StructDocument {
    private Document m_document;
    private String[] m_arrayLabels;

    public StructDocument(Document document, String[] arrayLabels) {
        m_document = document;
        m_arrayLabels = arrayLabels;
    }

    public Document getDocument() {
        return m_document;
    }

    public String[] getArrayLabels() {
        return m_arrayLabels;
    }
}
