package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Payment protocol information of a response. This core reads none of its fields: it is kept as an
 * empty element.
 */
public class PpInfo extends SixmlContainer {

    public PpInfo() {
    }

    public PpInfo(PpInfo data) {
        super(data);
    }

    public PpInfo(XmlNode data) {
    }

    @Override
    public XmlNode toXmlNode() {
        return new XmlNode("sixml:PpInfo");
    }
}
