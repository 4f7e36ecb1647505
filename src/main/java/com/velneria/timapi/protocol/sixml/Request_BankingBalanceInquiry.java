/*
 * Builds and parses the sixml:Request message for a banking balance inquiry. The no-argument
 * constructor fills in the function group and function name, and the XmlNode constructor takes
 * them from attributes. toXmlNode writes the root element with the namespace declaration plus
 * whichever of the three attributes are non-null.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_BankingBalanceInquiry extends SixmlMessage {

    // Constructor

    public Request_BankingBalanceInquiry() {
        super();

        // Only this constructor presets these values; an instance parsed from XML keeps what the
        // attributes say, or null where they are missing.
        setFunctionGroup("NonFinTransaction");
        setFunction("BankingBalanceInquiry");
    }

    public Request_BankingBalanceInquiry(Request_BankingBalanceInquiry data) {
        super(data);

        m_FunctionGroup = data.m_FunctionGroup;
        m_Function = data.m_Function;
        m_SequenceNumber = data.m_SequenceNumber;
    }

    public Request_BankingBalanceInquiry(XmlNode data) {
        if (xmlHasAttribute(data, "FunctionGroup"))
            m_FunctionGroup = xmlGetAttribute(data, "FunctionGroup");

        if (xmlHasAttribute(data, "Function"))
            m_Function = xmlGetAttribute(data, "Function");

        // An empty SequenceNumber yields 0; non-numeric text makes Long.parseLong throw
        // NumberFormatException.
        if (xmlHasAttribute(data, "SequenceNumber"))
            m_SequenceNumber = xmlGetAttribute(data, "SequenceNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(data, "SequenceNumber"));
    }

    // Properties

    private String m_FunctionGroup = null;

    /**
     * Overrides the SixmlMessage accessor, so code holding a SixmlMessage reads this class's own
     * field.
     */
    @Override
    public String getFunctionGroup() { return m_FunctionGroup; }

    public void setFunctionGroup(String value) { m_FunctionGroup = value; }

    private String m_Function = null;

    @Override
    public String getFunction() { return m_Function; }

    public void setFunction(String value) { m_Function = value; }

    private Long m_SequenceNumber = null;

    @Override
    public Long getSequenceNumber() { return m_SequenceNumber; }

    public void setSequenceNumber(Long value) { m_SequenceNumber = value; }

    // Methods

    @Override
    public XmlNode toXmlNode() {
        XmlNode data = new XmlNode("sixml:Request");
        // Unlike the other attributes, the namespace declaration is written every time, so the
        // root element always declares the sixml prefix that its name uses.
        xmlSetAttribute(data, "xmlns:sixml", "http://www.six-payment-services.com/");
        if (m_FunctionGroup != null)
            xmlSetAttribute(data, "FunctionGroup", m_FunctionGroup);
        if (m_Function != null)
            xmlSetAttribute(data, "Function", m_Function);
        if (m_SequenceNumber != null)
            xmlSetAttribute(data, "SequenceNumber", m_SequenceNumber.toString());
        return data;
    }

};
