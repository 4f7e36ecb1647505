/*
 * Extends the request element with a ReceiptRequestType attribute, left out while null. The type
 * is passed as free text, such as REPRINT, and nothing here checks it.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.XmlNode;

/**
 * NonFinTransaction/ReceiptRequest: asks for receipts again (ReceiptRequestType REPRINT: copies of
 * the last transaction's receipts).
 */
public class Request_ReceiptRequest extends Request_Command {

    private String m_ReceiptRequestType = null;

    public Request_ReceiptRequest() {
        super("NonFinTransaction", "ReceiptRequest");
    }

    public void setReceiptRequestType(String value) { m_ReceiptRequestType = value; }

    @Override
    public XmlNode toXmlNode() {
        XmlNode data = super.toXmlNode();
        if (m_ReceiptRequestType != null)
            xmlSetAttribute(data, "ReceiptRequestType", m_ReceiptRequestType);
        return data;
    }
}
