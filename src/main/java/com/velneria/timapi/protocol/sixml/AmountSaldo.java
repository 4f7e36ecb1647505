package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

/**
 * The saldo of a balance inquiry. This core reads none of its fields: it is kept as an empty
 * element.
 */
public class AmountSaldo extends SixmlContainer {

    public AmountSaldo() {
    }

    public AmountSaldo(AmountSaldo data) {
        super(data);
    }

    /**
     * Ignores the node's attributes and children, so writing it back always gives an empty
     * element.
     */
    public AmountSaldo(XmlNode data) {
    }

    @Override
    public XmlNode toXmlNode() {
        return new XmlNode("sixml:AmountSaldo");
    }
}
