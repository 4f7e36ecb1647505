/*
 * Carries the card details of a response between XML and Java. The XmlNode constructor reads each
 * known attribute only when it is present and leaves absent ones null, and toXmlNode writes only
 * the non-null fields, so present attributes survive a read and write. Track children are read in
 * document order into CardTrackData objects and written back as sixml:CardTrackData children in
 * list order. Unknown attributes and children are not kept.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

/**
 * What the terminal reports about a card: brand, tender, masked number, key index and the tracks
 * read.
 */
public class CardData extends SixmlContainer {

    private String m_BrandName = null;
    private String m_TenderName = null;
    private String m_CardNumberPrintableCardholder = null;
    /**
     * Null means the attribute was absent. An empty attribute value is read as 0, so writing it
     * back gives "0".
     */
    private Long m_CardNumberEncKeyIndex = null;
    private List<CardTrackData> m_CardTrackDatas = new ArrayList<CardTrackData>();

    public CardData() {
    }

    public CardData(CardData data) {
        super(data);
        m_BrandName = data.m_BrandName;
        m_TenderName = data.m_TenderName;
        m_CardNumberPrintableCardholder = data.m_CardNumberPrintableCardholder;
        m_CardNumberEncKeyIndex = data.m_CardNumberEncKeyIndex;
        // A new list holding the same CardTrackData objects: adding or removing tracks on the copy
        // leaves the source alone, but changing a shared track changes both.
        m_CardTrackDatas = new ArrayList<CardTrackData>(data.m_CardTrackDatas);
    }

    public CardData(XmlNode data) {
        if (xmlHasAttribute(data, "BrandName"))
            m_BrandName = xmlGetAttribute(data, "BrandName");
        if (xmlHasAttribute(data, "TenderName"))
            m_TenderName = xmlGetAttribute(data, "TenderName");
        if (xmlHasAttribute(data, "CardNumberPrintableCardholder"))
            m_CardNumberPrintableCardholder = xmlGetAttribute(data, "CardNumberPrintableCardholder");
        // Non-numeric text makes Long.parseLong throw NumberFormatException out of the
        // constructor.
        if (xmlHasAttribute(data, "CardNumberEncKeyIndex"))
            m_CardNumberEncKeyIndex = xmlGetAttribute(data, "CardNumberEncKeyIndex").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(data, "CardNumberEncKeyIndex"));
        for (XmlNode track : data.getChildren("sixml:CardTrackData"))
            m_CardTrackDatas.add(new CardTrackData(track));
    }

    public String getBrandName() { return m_BrandName; }
    public void setBrandName(String value) { m_BrandName = value; }
    public String getTenderName() { return m_TenderName; }
    public void setTenderName(String value) { m_TenderName = value; }
    public String getCardNumberPrintableCardholder() { return m_CardNumberPrintableCardholder; }
    public void setCardNumberPrintableCardholder(String value) { m_CardNumberPrintableCardholder = value; }
    public Long getCardNumberEncKeyIndex() { return m_CardNumberEncKeyIndex; }
    public void setCardNumberEncKeyIndex(Long value) { m_CardNumberEncKeyIndex = value; }
    /**
     * Returns the live list. There is no setter, so tracks are added through this list.
     */
    public List<CardTrackData> getCardTrackDatas() { return m_CardTrackDatas; }

    @Override
    public XmlNode toXmlNode() {
        XmlNode data = new XmlNode("sixml:CardData");
        if (m_BrandName != null)
            xmlSetAttribute(data, "BrandName", m_BrandName);
        if (m_TenderName != null)
            xmlSetAttribute(data, "TenderName", m_TenderName);
        if (m_CardNumberPrintableCardholder != null)
            xmlSetAttribute(data, "CardNumberPrintableCardholder", m_CardNumberPrintableCardholder);
        if (m_CardNumberEncKeyIndex != null)
            xmlSetAttribute(data, "CardNumberEncKeyIndex", m_CardNumberEncKeyIndex.toString());
        for (CardTrackData track : m_CardTrackDatas)
            xmlAddChild(data, "sixml:CardTrackData", track);
        return data;
    }
}
