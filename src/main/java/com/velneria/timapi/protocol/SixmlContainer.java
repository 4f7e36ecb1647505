package com.velneria.timapi.protocol;

/**
 * Base of the SIXml data types: each writes itself as an XmlNode and reads itself from one (a
 * constructor taking an XmlNode). The helpers read and write attributes and children.
 */
public abstract class SixmlContainer {

    public SixmlContainer() {
    }

    /**
     * Copies nothing here; each subclass copies its own fields after calling this.
     */
    public SixmlContainer(SixmlContainer that) {
    }

    public abstract XmlNode toXmlNode();

    protected static boolean xmlHasAttribute(XmlNode node, String name) {
        return node.getAttributes().containsKey(name);
    }

    protected static String xmlGetAttribute(XmlNode node, String name) {
        // Null when the attribute is absent; call xmlHasAttribute to tell absent from an empty
        // value.
        return node.getAttributes().get(name);
    }

    protected static void xmlSetAttribute(XmlNode node, String name, String value) {
        // Replaces an existing value in place: a LinkedHashMap keeps the key's first position.
        node.getAttributes().put(name, value);
    }

    protected static boolean xmlHasChild(XmlNode node, String name) {
        return node.getChild(name) != null;
    }

    protected static XmlNode xmlGetChild(XmlNode node, String name) {
        return node.getChild(name);
    }

    /** Adds a child element holding the text. */
    protected static void xmlAddChild(XmlNode node, String name, String text) {
        XmlNode child = new XmlNode(name);
        child.setTextContent(text);
        // Appends after the existing children, so the order of calls is the document order.
        node.getChildren().add(child);
    }

    /** Adds the container's element as a child under the given name. */
    protected static void xmlAddChild(XmlNode node, String name, SixmlContainer container) {
        XmlNode child = container.toXmlNode();
        // The element the container built is renamed, so one type can sit under any element name.
        child.setName(name);
        node.getChildren().add(child);
    }
}
