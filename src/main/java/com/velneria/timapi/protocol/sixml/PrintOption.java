/*
 * Builds the sixml:PrintOption child of a Login request from a recipient, a format and a width
 * that are fixed at construction, and leaves each null value out of the element. There is no
 * XmlNode constructor, so this type is only ever written, never read back.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

/**
 * How the terminal formats the receipts of one recipient: Recipient, PrintFormat and PrintWidth
 * (characters per line).
 */
public class PrintOption extends SixmlContainer {

    private String m_Recipient = null;
    private String m_PrintFormat = null;
    private Long m_PrintWidth = null;

    public PrintOption(String recipient, String printFormat, Long printWidth) {
        m_Recipient = recipient;
        m_PrintFormat = printFormat;
        m_PrintWidth = printWidth;
    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode data = new XmlNode("sixml:PrintOption");
        if (m_Recipient != null)
            xmlSetAttribute(data, "Recipient", m_Recipient);
        if (m_PrintFormat != null)
            xmlSetAttribute(data, "PrintFormat", m_PrintFormat);
        if (m_PrintWidth != null)
            xmlSetAttribute(data, "PrintWidth", m_PrintWidth.toString());
        return data;
    }
}
