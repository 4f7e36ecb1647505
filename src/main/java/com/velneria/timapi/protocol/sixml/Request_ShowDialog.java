package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.XmlNode;

/**
 * Dialog/ShowDialog: shows a screen (ResourceId) in dialog mode; the response tells how it ended
 * (Reason) and carries the card data read meanwhile.
 */
public class Request_ShowDialog extends Request_Command {

    private String m_ResourceId = null;

    public Request_ShowDialog() {
        super("Dialog", "ShowDialog");
    }

    public void setResourceId(String value) { m_ResourceId = value; }

    @Override
    public XmlNode toXmlNode() {
        XmlNode data = super.toXmlNode();
        // Left out while null, so no screen is named.
        if (m_ResourceId != null)
            xmlSetAttribute(data, "ResourceId", m_ResourceId);
        return data;
    }
}
