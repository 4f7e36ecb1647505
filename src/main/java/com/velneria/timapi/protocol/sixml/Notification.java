/*
 * Models the SIXml messages that get no response, in both directions. The ECR builds one from a
 * FunctionGroup and Function and can set a SequenceNumber before calling toXmlNode, while a
 * received sixml:Notification is read through the XmlNode constructor. Attributes that are absent
 * when parsed stay null, and only non-null fields are written. TransactionStatus is kept as raw
 * text and has no setter, so it gets a value only from parsing.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

/**
 * A message that gets no response: Admin/Cancel from the ECR (cancel the request the terminal is
 * working on) or Status/StatusChange from the terminal (its TransactionStatus changed).
 */
public class Notification extends SixmlMessage {

    private String m_FunctionGroup = null;
    private String m_Function = null;
    private Long m_SequenceNumber = null;
    /**
     * The status name exactly as received, e.g. WAIT_FOR_PIN; it is not checked against the
     * TransactionStatus constants.
     */
    private String m_TransactionStatus = null;

    public Notification(String functionGroup, String function) {
        m_FunctionGroup = functionGroup;
        m_Function = function;
    }

    public Notification(XmlNode data) {
        if (xmlHasAttribute(data, "FunctionGroup"))
            m_FunctionGroup = xmlGetAttribute(data, "FunctionGroup");
        if (xmlHasAttribute(data, "Function"))
            m_Function = xmlGetAttribute(data, "Function");
        // An empty SequenceNumber reads as 0, and non-numeric text throws NumberFormatException.
        if (xmlHasAttribute(data, "SequenceNumber"))
            m_SequenceNumber = xmlGetAttribute(data, "SequenceNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(data, "SequenceNumber"));
        if (xmlHasAttribute(data, "TransactionStatus"))
            m_TransactionStatus = xmlGetAttribute(data, "TransactionStatus");
    }

    @Override
    public String getFunctionGroup() { return m_FunctionGroup; }
    @Override
    public String getFunction() { return m_Function; }
    @Override
    public Long getSequenceNumber() { return m_SequenceNumber; }
    public void setSequenceNumber(Long value) { m_SequenceNumber = value; }
    public String getTransactionStatus() { return m_TransactionStatus; }

    @Override
    public XmlNode toXmlNode() {
        XmlNode data = new XmlNode("sixml:Notification");
        // Declares the sixml prefix on the root, because XmlNode writes the prefixed names
        // literally and adds no namespace declaration of its own.
        xmlSetAttribute(data, "xmlns:sixml", "http://www.six-payment-services.com/");
        if (m_FunctionGroup != null)
            xmlSetAttribute(data, "FunctionGroup", m_FunctionGroup);
        if (m_Function != null)
            xmlSetAttribute(data, "Function", m_Function);
        if (m_SequenceNumber != null)
            xmlSetAttribute(data, "SequenceNumber", m_SequenceNumber.toString());
        if (m_TransactionStatus != null)
            xmlSetAttribute(data, "TransactionStatus", m_TransactionStatus);
        return data;
    }
}
