/*
 * Reads a terminal response element into nullable fields and writes them back as an element of the
 * same shape. The constructor copies each attribute and child element that is present. It turns
 * numeric attributes into Long values, and the timestamp and nested elements into their own types.
 * Getters return the fields unchanged, and toXmlNode emits only the non-null ones, so an attribute
 * absent on input stays absent on output. There are no setters, so a parsed instance keeps exactly
 * what the constructor read.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

/**
 * The terminal's response to a Request_Command or one of its subclasses: ResultCode (0 success)
 * and ErrorMessage, and what the function returns: TerminalId (Login), TransactionType, Amount,
 * Currency, TransactionInformation and CardData (Transaction), Reason and CardData (ShowDialog),
 * PrintData (Transaction, Balance, ReceiptRequest).
 */
public class Response_Command extends SixmlMessage {

    /**
     * Each field stays null when its attribute or child was absent from the parsed element;
     * toXmlNode uses that null to decide what to leave out.
     */
    private String m_FunctionGroup = null;
    private String m_Function = null;
    private Long m_SequenceNumber = null;
    private Long m_ResultCode = null;
    private String m_ErrorMessage = null;
    private TimeDate m_TimeStamp = null;
    private String m_TerminalId = null;
    private String m_TransactionType = null;
    private Long m_Amount = null;
    private String m_Currency = null;
    private String m_Reason = null;
    private TransactionInformation m_TransactionInformation = null;
    private CardData m_CardData = null;
    private PrintData m_PrintData = null;

    /**
     * Presence is tested before each read, so a missing attribute leaves its field null, while a
     * present but empty numeric one is read as 0.
     */
    public Response_Command(XmlNode root) {
        if (xmlHasAttribute(root, "FunctionGroup")) m_FunctionGroup = xmlGetAttribute(root, "FunctionGroup");
        if (xmlHasAttribute(root, "Function")) m_Function = xmlGetAttribute(root, "Function");
        // An empty numeric attribute becomes 0 rather than null: SequenceNumber="" gives 0L and
        // "42" gives 42L. Other non-digit text makes Long.parseLong throw NumberFormatException
        // out of the constructor. ResultCode and Amount follow the same rule.
        if (xmlHasAttribute(root, "SequenceNumber")) m_SequenceNumber = xmlGetAttribute(root, "SequenceNumber").isEmpty() ? 0L : Long.parseLong(xmlGetAttribute(root, "SequenceNumber"));
        if (xmlHasAttribute(root, "ResultCode")) m_ResultCode = xmlGetAttribute(root, "ResultCode").isEmpty() ? 0L : Long.parseLong(xmlGetAttribute(root, "ResultCode"));
        if (xmlHasAttribute(root, "ErrorMessage")) m_ErrorMessage = xmlGetAttribute(root, "ErrorMessage");
        // TimeStamp is parsed with the same pattern that toXmlNode uses to format it.
        if (xmlHasAttribute(root, "TimeStamp")) m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(root, "TimeStamp"));
        if (xmlHasAttribute(root, "TerminalId")) m_TerminalId = xmlGetAttribute(root, "TerminalId");
        if (xmlHasAttribute(root, "TransactionType")) m_TransactionType = xmlGetAttribute(root, "TransactionType");
        if (xmlHasAttribute(root, "Amount")) m_Amount = xmlGetAttribute(root, "Amount").isEmpty() ? 0L : Long.parseLong(xmlGetAttribute(root, "Amount"));
        if (xmlHasAttribute(root, "Currency")) m_Currency = xmlGetAttribute(root, "Currency");
        if (xmlHasAttribute(root, "Reason")) m_Reason = xmlGetAttribute(root, "Reason");
        // Child elements are found by their prefixed names and handed whole to the nested types'
        // constructors.
        if (xmlHasChild(root, "sixml:TransactionInformation")) m_TransactionInformation = new TransactionInformation(xmlGetChild(root, "sixml:TransactionInformation"));
        if (xmlHasChild(root, "sixml:CardData")) m_CardData = new CardData(xmlGetChild(root, "sixml:CardData"));
        if (xmlHasChild(root, "sixml:PrintData")) m_PrintData = new PrintData(xmlGetChild(root, "sixml:PrintData"));
    }

    @Override
    public String getFunctionGroup() { return m_FunctionGroup; }
    @Override
    public String getFunction() { return m_Function; }
    @Override
    public Long getSequenceNumber() { return m_SequenceNumber; }
    @Override
    public Long getResultCode() { return m_ResultCode; }
    public String getErrorMessage() { return m_ErrorMessage; }
    public TimeDate getTimeStamp() { return m_TimeStamp; }
    public String getTerminalId() { return m_TerminalId; }
    public String getTransactionType() { return m_TransactionType; }
    public Long getAmount() { return m_Amount; }
    public String getCurrency() { return m_Currency; }
    public String getReason() { return m_Reason; }
    public TransactionInformation getTransactionInformation() { return m_TransactionInformation; }
    public CardData getCardData() { return m_CardData; }
    public PrintData getPrintData() { return m_PrintData; }

    @Override
    public XmlNode toXmlNode() {
        XmlNode root = new XmlNode("sixml:Response");
        // The namespace is declared on every serialised root, so the sixml prefix of the root and
        // of the children added below is bound.
        xmlSetAttribute(root, "xmlns:sixml", "http://www.six-payment-services.com/");
        if (m_FunctionGroup != null) xmlSetAttribute(root, "FunctionGroup", m_FunctionGroup);
        if (m_Function != null) xmlSetAttribute(root, "Function", m_Function);
        if (m_SequenceNumber != null) xmlSetAttribute(root, "SequenceNumber", m_SequenceNumber.toString());
        if (m_ResultCode != null) xmlSetAttribute(root, "ResultCode", m_ResultCode.toString());
        if (m_ErrorMessage != null) xmlSetAttribute(root, "ErrorMessage", m_ErrorMessage);
        if (m_TimeStamp != null) xmlSetAttribute(root, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
        if (m_TerminalId != null) xmlSetAttribute(root, "TerminalId", m_TerminalId);
        if (m_TransactionType != null) xmlSetAttribute(root, "TransactionType", m_TransactionType);
        if (m_Amount != null) xmlSetAttribute(root, "Amount", m_Amount.toString());
        if (m_Currency != null) xmlSetAttribute(root, "Currency", m_Currency);
        if (m_Reason != null) xmlSetAttribute(root, "Reason", m_Reason);
        // Children are always appended in this fixed order, whatever their order in the element
        // that was parsed.
        if (m_TransactionInformation != null) xmlAddChild(root, "sixml:TransactionInformation", m_TransactionInformation);
        if (m_CardData != null) xmlAddChild(root, "sixml:CardData", m_CardData);
        if (m_PrintData != null) xmlAddChild(root, "sixml:PrintData", m_PrintData);
        return root;
    }
}
