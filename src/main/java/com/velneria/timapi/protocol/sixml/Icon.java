/*
 * Represents an sixml:Icon element that carries no data: the XmlNode constructor ignores its input
 * and toXmlNode always emits an empty element.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class Icon extends SixmlContainer {

    // Constructor

    public Icon() {
    }

    public Icon(Icon data) {
        super(data);

    }

    public Icon(XmlNode data) {
    }

    // Methods

    @Override
    public XmlNode toXmlNode() {
        return new XmlNode("sixml:Icon");
    }

};
