/*
 * Builds and parses the sixml:Request message for a loyalty query. Besides the function group,
 * function name and sequence number carried as attributes, it holds a retain-card flag and a
 * loyalty info type carried as child elements. The no-argument constructor presets the function
 * group and function; the XmlNode constructor reads attributes and children only when present;
 * toXmlNode writes the namespace declaration and then each non-null field.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_QueryLoyalty extends SixmlMessage {

    // Constructor

    public Request_QueryLoyalty() {
        super();

        // Only a newly built request gets these values; parsed or copied requests keep those of
        // their source.
        setFunctionGroup("NonFinTransaction");
        setFunction("QueryLoyalty");
    }

    public Request_QueryLoyalty(Request_QueryLoyalty data) {
        super(data);

        m_FunctionGroup = data.m_FunctionGroup;
        m_Function = data.m_Function;
        m_SequenceNumber = data.m_SequenceNumber;
        // Boolean and String are immutable, so sharing the references keeps the copies
        // independent.
        m_RetainCardFlag = data.m_RetainCardFlag;
        m_LoyaltyInfoType = data.m_LoyaltyInfoType;
    }

    public Request_QueryLoyalty(XmlNode data) {
        if (xmlHasAttribute(data, "FunctionGroup"))
            m_FunctionGroup = xmlGetAttribute(data, "FunctionGroup");

        if (xmlHasAttribute(data, "Function"))
            m_Function = xmlGetAttribute(data, "Function");

        // Empty text gives 0; non-numeric text makes Long.parseLong throw NumberFormatException.
        if (xmlHasAttribute(data, "SequenceNumber"))
            m_SequenceNumber = xmlGetAttribute(data, "SequenceNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(data, "SequenceNumber"));

        // Only the exact text "1" gives true; "0", "true" or any other text gives false.
        if (xmlHasChild(data, "sixml:RetainCardFlag"))
            m_RetainCardFlag = xmlGetChild(data, "sixml:RetainCardFlag").getTextContent().equals("1");

        if (xmlHasChild(data, "sixml:LoyaltyInfoType"))
            m_LoyaltyInfoType = xmlGetChild(data, "sixml:LoyaltyInfoType").getTextContent();
    }

    // Properties

    private String m_FunctionGroup = null;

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

    /**
     * Null means the child element is left out of the output, which differs from false, written as
     * "0".
     */
    private Boolean m_RetainCardFlag = null;

    public Boolean getRetainCardFlag() { return m_RetainCardFlag; }

    public void setRetainCardFlag(Boolean value) { m_RetainCardFlag = value; }

    private String m_LoyaltyInfoType = null;

    public String getLoyaltyInfoType() { return m_LoyaltyInfoType; }

    public void setLoyaltyInfoType(String value) { m_LoyaltyInfoType = value; }

    // Methods

    @Override
    public XmlNode toXmlNode() {
        XmlNode data = new XmlNode("sixml:Request");
        xmlSetAttribute(data, "xmlns:sixml", "http://www.six-payment-services.com/");
        if (m_FunctionGroup != null)
            xmlSetAttribute(data, "FunctionGroup", m_FunctionGroup);
        if (m_Function != null)
            xmlSetAttribute(data, "Function", m_Function);
        if (m_SequenceNumber != null)
            xmlSetAttribute(data, "SequenceNumber", m_SequenceNumber.toString());
        // Children are added after the attributes, RetainCardFlag before LoyaltyInfoType; true
        // becomes "1" and false "0", matching what the XmlNode constructor reads back.
        if (m_RetainCardFlag != null)
            xmlAddChild(data, "sixml:RetainCardFlag", (m_RetainCardFlag) ? "1" : "0");
        if (m_LoyaltyInfoType != null)
            xmlAddChild(data, "sixml:LoyaltyInfoType", m_LoyaltyInfoType);
        return data;
    }

};
