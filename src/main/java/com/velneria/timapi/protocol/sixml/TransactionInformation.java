/*
 * Holds what the terminal reports about one transaction in five nullable fields. An instance is
 * built empty, copied from another instance, or read from an element, and toXmlNode writes back
 * only the fields that are set. Unlike the response class it has setters, so callers can fill or
 * change an instance before serialising it.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

/**
 * What the terminal reports about a transaction: its sequence number (TrxSeqCnt), time, authorisation
 * code, entry mode and cardholder verification (names of the constants enums).
 */
public class TransactionInformation extends SixmlContainer {

    private Long m_TrxSeqCnt = null;
    private TimeDate m_TimeStamp = null;
    private String m_AuthCode = null;
    private String m_PosEntryMode = null;
    private String m_Cvm = null;

    public TransactionInformation() {
    }

    /**
     * Copies field by field: the TimeDate reference is shared with the source, while the strings
     * and the Long are immutable, so calling a setter on either object leaves the other unchanged.
     */
    public TransactionInformation(TransactionInformation data) {
        super(data);
        m_TrxSeqCnt = data.m_TrxSeqCnt;
        m_TimeStamp = data.m_TimeStamp;
        m_AuthCode = data.m_AuthCode;
        m_PosEntryMode = data.m_PosEntryMode;
        m_Cvm = data.m_Cvm;
    }

    public TransactionInformation(XmlNode data) {
        // A present but empty TrxSeqCnt becomes 0: "" gives 0 and "15" gives 15. Non-numeric text
        // makes Long.parseLong throw out of the constructor. Absent attributes leave their fields
        // null.
        if (xmlHasAttribute(data, "TrxSeqCnt"))
            m_TrxSeqCnt = xmlGetAttribute(data, "TrxSeqCnt").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(data, "TrxSeqCnt"));
        if (xmlHasAttribute(data, "TimeStamp"))
            m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(data, "TimeStamp"));
        if (xmlHasAttribute(data, "AuthCode"))
            m_AuthCode = xmlGetAttribute(data, "AuthCode");
        if (xmlHasAttribute(data, "PosEntryMode"))
            m_PosEntryMode = xmlGetAttribute(data, "PosEntryMode");
        if (xmlHasAttribute(data, "Cvm"))
            m_Cvm = xmlGetAttribute(data, "Cvm");
    }

    public Long getTrxSeqCnt() { return m_TrxSeqCnt; }
    public void setTrxSeqCnt(Long value) { m_TrxSeqCnt = value; }
    public TimeDate getTimeStamp() { return m_TimeStamp; }
    public void setTimeStamp(TimeDate value) { m_TimeStamp = value; }
    public String getAuthCode() { return m_AuthCode; }
    public void setAuthCode(String value) { m_AuthCode = value; }
    public String getPosEntryMode() { return m_PosEntryMode; }
    public void setPosEntryMode(String value) { m_PosEntryMode = value; }
    public String getCvm() { return m_Cvm; }
    public void setCvm(String value) { m_Cvm = value; }

    @Override
    public XmlNode toXmlNode() {
        // Attributes are written in a fixed order and null fields are left out, so an instance
        // read from an element with missing attributes is written back without them.
        XmlNode data = new XmlNode("sixml:TransactionInformation");
        if (m_TrxSeqCnt != null)
            xmlSetAttribute(data, "TrxSeqCnt", m_TrxSeqCnt.toString());
        if (m_TimeStamp != null)
            xmlSetAttribute(data, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
        if (m_AuthCode != null)
            xmlSetAttribute(data, "AuthCode", m_AuthCode);
        if (m_PosEntryMode != null)
            xmlSetAttribute(data, "PosEntryMode", m_PosEntryMode);
        if (m_Cvm != null)
            xmlSetAttribute(data, "Cvm", m_Cvm);
        return data;
    }
}
