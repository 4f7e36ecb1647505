package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

/**
 * The timeout data type is a sub element of response and is used to transport information about an application timeout
 * (sent from the core application) or to ask about an extension for a timeout from the PT device.
 * 
 */
public class TimeoutData extends SixmlContainer {

	private String m_TimeoutType;
	/**
	 * Gets the value for attribute timeout type.
	 * 
	 * Core application sends this value if a request has reached the applications defined timeout and the
	 * cancelNotification is called. The allowed values are "Normal" and "Menu". If "Menu" is set the PT application can
	 * assume that there is a user in menu dialog and the end user is not in the process of executing a transaction.
	 * 
	 * PT device asks for timeout extension by client. The allowed values are "Seconds" and "Normal".
	 * 
	 * Allowed values: (NORMAL, SECONDS, MENU)
	 * 
	 * @Notation Normal
	 * 
	 * @return the value for attribute timeout type
	 */
	public String getTimeoutType() {
		return m_TimeoutType;
	}

	/**
	 * Sets the value for attribute timeout type.
	 * 
	 * Core application sends this value if a request has reached the applications defined timeout and the
	 * cancelNotification is called. The allowed values are "Normal" and "Menu". If "Menu" is set the PT application can
	 * assume that there is a user in menu dialog and the end user is not in the process of executing a transaction.
	 * 
	 * PT device asks for timeout extension by client. The allowed values are "Seconds" and "Normal".
	 * 
	 * Allowed values: (NORMAL, SECONDS, MENU)
	 * 
	 * @Notation Normal
	 * 
	 * @param a_timeouttype
	 *            attribute timeout type as String
	 */
	public void setTimeoutType(final String a_timeouttype) {
		m_TimeoutType = a_timeouttype;
	}

	private Long m_ExtraTime;
	/**
	 * Gets the value for attribute extra time.
	 * 
	 * Core application sends this value if TimeoutType is "Seconds". In this case the value of ExtraTime is the additional
	 * time in seconds the PT application should continue the service.
	 * 
	 * PT device sets this value if current timeout cannot be extended for this client.
	 * 
	 * @Notation 30
	 * 
	 * @return the value for attribute extra time
	 */
	public Long getExtraTime() {
		return m_ExtraTime;
	}

	/**
	 * Sets the value for attribute extra time.
	 * 
	 * Core application sends this value if TimeoutType is "Seconds". In this case the value of ExtraTime is the additional
	 * time in seconds the PT application should continue the service.
	 * 
	 * PT device sets this value if current timeout cannot be extended for this client.
	 * 
	 * @Notation 30
	 * 
	 * @param a_extratime
	 *            attribute extra time as Long
	 */
	public void setExtraTime(final Long a_extratime) {
		m_ExtraTime = a_extratime;
	}

	/**
	 * Creates a new instance of TimeoutData.
	 */
	public TimeoutData() {
		super();
		m_TimeoutType = null;
		m_ExtraTime = null;

	}

	/**
	 * Creates a new instance of TimeoutData.
	 * 
	 * @param a_object
	 *            basic object to copy
	 */
	public TimeoutData(final TimeoutData a_object) {
		super(a_object);
		m_TimeoutType = null;
		m_ExtraTime = null;

		// Copies the references from the source; Long and String are immutable, so the copy cannot
		// change the source.
		m_TimeoutType = a_object.m_TimeoutType;
		m_ExtraTime = a_object.m_ExtraTime;
	}

	/**
	 * Creates a new Instance of TimeoutData.
	 * 
	 * @param a_xmlNode
	 *            XML node with information
	 */
	public TimeoutData(final XmlNode a_xmlNode) {
		super();
		m_TimeoutType = null;
		m_ExtraTime = null;

		if (xmlHasAttribute(a_xmlNode, "TimeoutType")) {
			// Taken as given; no check is made against the listed allowed values.
			m_TimeoutType = xmlGetAttribute(a_xmlNode, "TimeoutType");
		}
		if (xmlHasAttribute(a_xmlNode, "ExtraTime")) {
			// An empty ExtraTime attribute is read as 0 and an absent one stays null; a
			// non-numeric value makes Long.parseLong throw NumberFormatException.
			m_ExtraTime = (!xmlGetAttribute(a_xmlNode, "ExtraTime").isEmpty()) ? Long.parseLong(xmlGetAttribute(a_xmlNode, "ExtraTime")) : 0L;
		}
	}

	/**
	 * Copies an object of TimeoutData to a XML node.
	 * 
	 * @return XML node containing document object
	 */
	@Override
	public XmlNode toXmlNode() {
		XmlNode l_xmlNode = new XmlNode("sixml:TimeoutData");

		if (m_TimeoutType != null) {
			// Null fields are left out rather than written as empty attributes, so parsing the
			// output yields null for them again.
			xmlSetAttribute(l_xmlNode, "TimeoutType", m_TimeoutType);
		}
		if (m_ExtraTime != null) {
			xmlSetAttribute(l_xmlNode, "ExtraTime", m_ExtraTime.toString());
		}

		return l_xmlNode;
	}
}
