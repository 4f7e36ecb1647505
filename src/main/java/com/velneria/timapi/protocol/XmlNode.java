/*
 * Holds a SIXml element as a plain tree: the message classes fill it through their helpers and
 * turn it into frame text, and parse builds the tree back from received bytes. toXml walks the
 * tree depth first. It writes attributes in insertion order, escapes text and attribute values,
 * and writes an element with no children and no text as a self-closing tag. parse uses a DOM
 * parser that is not namespace-aware, so names such as sixml:Request and xmlns:sixml stay literal
 * strings, and then copies each element recursively. Lookups by name compare the full prefixed
 * name exactly.
 */
package com.velneria.timapi.protocol;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * An XML element of a SIXml message: its qualified name (with the "sixml:" prefix), attributes in
 * the order they were set, child elements and text. Written and read as UTF-8 XML text.
 */
public class XmlNode {

    private String name;
    /**
     * LinkedHashMap keeps attributes in the order they were set or parsed, so toXml writes them in
     * that order. getAttributes hands out this map live, and callers change the element through
     * it.
     */
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private final List<XmlNode> children = new ArrayList<XmlNode>();
    /**
     * Starts empty rather than null, so write and escape have a string to work on. An element is
     * self-closing only when this is empty and it has no children.
     */
    private String textContent = "";

    public XmlNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public List<XmlNode> getChildren() {
        return children;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    /** The first child with this name, or null. */
    public XmlNode getChild(String childName) {
        // Linear scan that returns the first match, so with repeated names only the earliest is
        // seen; getChildren(name) returns all of them.
        for (XmlNode child : children) {
            if (child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    /** All children with this name, in document order. */
    public List<XmlNode> getChildren(String childName) {
        List<XmlNode> found = new ArrayList<XmlNode>();
        for (XmlNode child : children) {
            if (child.name.equals(childName)) {
                found.add(child);
            }
        }
        return found;
    }

    /** The element as XML text (no declaration). */
    public String toXml() {
        StringBuilder out = new StringBuilder();
        write(out);
        return out.toString();
    }

    private void write(StringBuilder out) {
        out.append('<').append(name);
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            out.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
        }
        // With nothing inside, an element such as sixml:AmountSaldo is written as a single
        // self-closing tag instead of an open and close pair.
        if (children.isEmpty() && textContent.isEmpty()) {
            out.append("/>");
            return;
        }
        // Text is written before all children. Because fromElement joins the text pieces of mixed
        // content into one string, that text comes back in front of the children.
        out.append('>').append(escape(textContent));
        for (XmlNode child : children) {
            child.write(out);
        }
        out.append("</").append(name).append('>');
    }

    /**
     * Replaces <, > and &, and the double quote that delimits attribute values in write. Newline,
     * carriage return and tab become numeric references so that a parser does not turn them into
     * spaces inside attribute values. For example, a"b is written as a&quot;b.
     */
    private static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\n': out.append("&#10;"); break;
                case '\r': out.append("&#13;"); break;
                case '\t': out.append("&#9;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Reads an XML document into nodes; names keep their prefixes.
     *
     * @throws IllegalArgumentException if the text is not well-formed XML
     */
    public static XmlNode parse(byte[] utf8) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Forbidding DOCTYPE shuts out entity declarations in received frames. A parser
                // that rejects this feature throws ParserConfigurationException, which is
                // swallowed so that parsing still goes ahead.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // Android's parser takes no such feature, and it resolves no external entity.
            }
            factory.setXIncludeAware(false);
            // Because parsing is not namespace-aware, getTagName returns the name as written, e.g.
            // sixml:Response, and the xmlns:sixml declaration arrives as an ordinary attribute.
            factory.setNamespaceAware(false);
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(utf8));
            return fromElement(document.getDocumentElement());
        } catch (Exception e) {
            throw new IllegalArgumentException("invalid XML: " + new String(utf8, StandardCharsets.UTF_8), e);
        }
    }

    private static XmlNode fromElement(Element element) {
        XmlNode node = new XmlNode(element.getTagName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            // The order comes from the DOM NamedNodeMap, which need not match the order in the
            // received text.
            node.attributes.put(attribute.getNodeName(), attribute.getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        NodeList childNodes = element.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            if (child instanceof Element) {
                node.children.add(fromElement((Element) child));
            } else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }
        node.textContent = text.toString();
        return node;
    }
}
