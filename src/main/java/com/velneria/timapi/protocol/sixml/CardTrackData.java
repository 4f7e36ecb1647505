package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

/**
 * One magnetic track read by the terminal: its number and its raw bytes as hex text.
 */
public class CardTrackData extends SixmlContainer {

    private Long m_TrackNum = null;
    private String m_Data = null;

    public CardTrackData() {
    }

    public CardTrackData(XmlNode data) {
        if (xmlHasAttribute(data, "TrackNum"))
            m_TrackNum = xmlGetAttribute(data, "TrackNum").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(data, "TrackNum"));
        // Never null after parsing: a track without content reads as "".
        m_Data = data.getTextContent();
    }

    public Long getTrackNum() { return m_TrackNum; }
    public void setTrackNum(Long value) { m_TrackNum = value; }
    /** The track's bytes, two upper-case hex digits each. */
    public String getData() { return m_Data; }
    public void setData(String value) { m_Data = value; }

    @Override
    public XmlNode toXmlNode() {
        XmlNode data = new XmlNode("sixml:CardTrackData");
        if (m_TrackNum != null)
            xmlSetAttribute(data, "TrackNum", m_TrackNum.toString());
        // With null data the element is written empty and reads back as "", not null.
        if (m_Data != null)
            data.setTextContent(m_Data);
        return data;
    }
}
