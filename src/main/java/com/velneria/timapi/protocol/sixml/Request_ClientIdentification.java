/*
 * Builds and parses the sixml:Request message that asks for client identification. The no-argument
 * constructor presets the function group and function name, the XmlNode constructor reads the
 * three attributes when present, and toXmlNode writes them back, skipping null ones, under a root
 * element that always declares the sixml namespace.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_ClientIdentification extends SixmlMessage {

    // Constructor

    public Request_ClientIdentification() {
        super();

        // These defaults apply only to new requests; the copy and XmlNode constructors take the
        // values from their source instead.
        setFunctionGroup("NonFinTransaction");
        setFunction("ClientIdentification");
    }

    public Request_ClientIdentification(Request_ClientIdentification data) {
        super(data);

        m_FunctionGroup = data.m_FunctionGroup;
        m_Function = data.m_Function;
        // A SequenceNumber that is still null stays null in the copy and is left out of its XML.
        m_SequenceNumber = data.m_SequenceNumber;
    }

    public Request_ClientIdentification(XmlNode data) {
        if (xmlHasAttribute(data, "FunctionGroup"))
            m_FunctionGroup = xmlGetAttribute(data, "FunctionGroup");

        if (xmlHasAttribute(data, "Function"))
            m_Function = xmlGetAttribute(data, "Function");

        // Empty text is read as 0 rather than null; text that is not a whole number makes
        // Long.parseLong throw NumberFormatException.
        if (xmlHasAttribute(data, "SequenceNumber"))
            m_SequenceNumber = xmlGetAttribute(data, "SequenceNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(data, "SequenceNumber"));
    }

    // Properties

    private String m_FunctionGroup = null;

    /**
     * This override lets callers working with the SixmlMessage type get the function group held
     * here.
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
        // Set before the optional attributes so that the element carries the prefix declaration
        // even when every field is null.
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
