/*
 * Adds an optional UserId attribute to the request element from Request_Command. It comes after
 * FunctionGroup, Function and SequenceNumber, because the superclass element is built first.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.XmlNode;

/**
 * Admin/Activate: opens a shift on the terminal for a user.
 */
public class Request_Activate extends Request_Command {

    private Long m_UserId = null;

    public Request_Activate() {
        super("Admin", "Activate");
    }

    public void setUserId(Long value) { m_UserId = value; }

    @Override
    public XmlNode toXmlNode() {
        XmlNode data = super.toXmlNode();
        if (m_UserId != null)
            xmlSetAttribute(data, "UserId", m_UserId.toString());
        return data;
    }
}
