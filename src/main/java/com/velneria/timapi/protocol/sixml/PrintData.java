/*
 * Keeps receipts as two parallel lists, with a recipient and its text at the same index. They are
 * filled from sixml:Receipt children in document order or through addReceipt. toXmlNode writes one
 * receipt for each text entry, together with the recipient at that index. The copy constructor
 * copies both lists.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The receipts of a response: one sixml:Receipt child each, its Recipient attribute (MERCHANT or
 * CARDHOLDER) and the receipt text as its content.
 */
public class PrintData extends SixmlContainer {

    private List<String> m_Recipients = new ArrayList<String>();
    private List<String> m_Texts = new ArrayList<String>();

    public PrintData() {
    }

    public PrintData(PrintData data) {
        super(data);
        m_Recipients = new ArrayList<String>(data.m_Recipients);
        m_Texts = new ArrayList<String>(data.m_Texts);
    }

    public PrintData(XmlNode data) {
        for (XmlNode receipt : data.getChildren("sixml:Receipt")) {
            // A Receipt without a Recipient attribute adds null here, which keeps both lists the
            // same length.
            m_Recipients.add(xmlGetAttribute(receipt, "Recipient"));
            m_Texts.add(receipt.getTextContent());
        }
    }

    /**
     * These are live lists, and their lengths must stay equal, since toXmlNode loops over the
     * texts and reads the recipient at each index.
     */
    public List<String> getRecipients() { return m_Recipients; }
    public List<String> getTexts() { return m_Texts; }

    public void addReceipt(String recipient, String text) {
        m_Recipients.add(recipient);
        m_Texts.add(text);
    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode data = new XmlNode("sixml:PrintData");
        for (int i = 0; i < m_Texts.size(); i++) {
            XmlNode receipt = new XmlNode("sixml:Receipt");
            xmlSetAttribute(receipt, "Recipient", m_Recipients.get(i));
            receipt.setTextContent(m_Texts.get(i));
            data.getChildren().add(receipt);
        }
        return data;
    }
}
