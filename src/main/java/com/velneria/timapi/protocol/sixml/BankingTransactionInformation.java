/*
 * Holds the card and account details of a banking transaction and converts them to and from a
 * sixml:BankingTransactionInformation XML element. The XmlNode constructor reads each attribute
 * only when it is present, and toXmlNode writes each field back only when it is non-null, so a
 * null field stands for an absent attribute in both directions. The copy constructor carries all
 * six fields over into a new instance.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class BankingTransactionInformation extends SixmlContainer {

    // Constructor

    public BankingTransactionInformation() {
    }

    /**
     * Copies each field by reference; the values are immutable String and Long objects, so the
     * setters can later change the copy and the source independently.
     */
    public BankingTransactionInformation(BankingTransactionInformation data) {
        super(data);

        m_CardNumber = data.m_CardNumber;
        m_CardholderName = data.m_CardholderName;
        m_ClientIdentifier = data.m_ClientIdentifier;
        m_AccountNumber = data.m_AccountNumber;
        m_PersonOid = data.m_PersonOid;
        m_CardId = data.m_CardId;
    }

    /**
     * A field whose attribute is missing keeps its null default instead of getting an empty value.
     */
    public BankingTransactionInformation(XmlNode data) {
        if (xmlHasAttribute(data, "CardNumber"))
            m_CardNumber = xmlGetAttribute(data, "CardNumber");

        if (xmlHasAttribute(data, "CardholderName"))
            m_CardholderName = xmlGetAttribute(data, "CardholderName");

        if (xmlHasAttribute(data, "ClientIdentifier"))
            m_ClientIdentifier = xmlGetAttribute(data, "ClientIdentifier");

        // An empty attribute becomes 0 rather than null, so AccountNumber="" reads as 0 and
        // toXmlNode writes it back as "0"; non-numeric text makes Long.parseLong throw
        // NumberFormatException.
        if (xmlHasAttribute(data, "AccountNumber"))
            m_AccountNumber = xmlGetAttribute(data, "AccountNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(data, "AccountNumber"));

        // The same rule holds here: empty text gives 0, and non-numeric text throws
        // NumberFormatException.
        if (xmlHasAttribute(data, "PersonOid"))
            m_PersonOid = xmlGetAttribute(data, "PersonOid").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(data, "PersonOid"));

        if (xmlHasAttribute(data, "CardId"))
            m_CardId = xmlGetAttribute(data, "CardId");
    }

    // Properties

    private String m_CardNumber = null;
    public String getCardNumber() { return m_CardNumber; }
    public void setCardNumber(String value) { m_CardNumber = value; }

    private String m_CardholderName = null;
    public String getCardholderName() { return m_CardholderName; }
    public void setCardholderName(String value) { m_CardholderName = value; }

    private String m_ClientIdentifier = null;
    public String getClientIdentifier() { return m_ClientIdentifier; }
    public void setClientIdentifier(String value) { m_ClientIdentifier = value; }

    private Long m_AccountNumber = null;
    public Long getAccountNumber() { return m_AccountNumber; }
    public void setAccountNumber(Long value) { m_AccountNumber = value; }

    private Long m_PersonOid = null;
    public Long getPersonOid() { return m_PersonOid; }
    public void setPersonOid(Long value) { m_PersonOid = value; }

    private String m_CardId = null;
    public String getCardId() { return m_CardId; }
    public void setCardId(String value) { m_CardId = value; }

    // Methods

    @Override
    public XmlNode toXmlNode() {
        XmlNode data = new XmlNode("sixml:BankingTransactionInformation");
        // The null checks keep unset fields out of the element; the numeric fields are written
        // with Long.toString, so 42 becomes "42".
        if (m_CardNumber != null)
            xmlSetAttribute(data, "CardNumber", m_CardNumber);
        if (m_CardholderName != null)
            xmlSetAttribute(data, "CardholderName", m_CardholderName);
        if (m_ClientIdentifier != null)
            xmlSetAttribute(data, "ClientIdentifier", m_ClientIdentifier);
        if (m_AccountNumber != null)
            xmlSetAttribute(data, "AccountNumber", m_AccountNumber.toString());
        if (m_PersonOid != null)
            xmlSetAttribute(data, "PersonOid", m_PersonOid.toString());
        if (m_CardId != null)
            xmlSetAttribute(data, "CardId", m_CardId);
        return data;
    }

};
