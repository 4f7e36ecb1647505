/*
 * Builds the root sixml:Request element that every request class starts from; subclasses call
 * super.toXmlNode and then append their own attributes and children. The namespace declaration is
 * set first, then FunctionGroup, Function and SequenceNumber. Since attributes keep insertion
 * order, this is also their order on the wire.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

/**
 * A request named only by its FunctionGroup and Function (e.g. Admin/Logout, FinTransaction/Commit,
 * Dialog/OpenDialogMode); the requests with data extend it and add their attributes and children.
 */
public class Request_Command extends SixmlMessage {

    private String m_FunctionGroup = null;
    private String m_Function = null;
    private Long m_SequenceNumber = null;

    public Request_Command(String functionGroup, String function) {
        m_FunctionGroup = functionGroup;
        m_Function = function;
    }

    @Override
    public String getFunctionGroup() { return m_FunctionGroup; }
    @Override
    public String getFunction() { return m_Function; }
    @Override
    public Long getSequenceNumber() { return m_SequenceNumber; }
    /**
     * Must be set before toXmlNode. Until then it is null and left out, and the response repeats
     * this number so it can be paired with the request.
     */
    public void setSequenceNumber(Long value) { m_SequenceNumber = value; }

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
        return data;
    }
}
