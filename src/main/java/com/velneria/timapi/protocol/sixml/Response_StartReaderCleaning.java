package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

/**
 * 
 * Response to the operation StartReaderCleaning.
 * 
 */
public class Response_StartReaderCleaning extends SixmlMessage {

	private String m_FunctionGroup;
	/**
	 * Gets the value for attribute function group.
	 * 
	 * Function group of the executed operation. This represents the logical group the function of the operation belongs to.
	 * 
	 * @Notation Admin
	 * 
	 * @return the value for attribute function group
	 */
	public String getFunctionGroup() {
		return m_FunctionGroup;
	}

	/**
	 * Sets the value for attribute function group.
	 * 
	 * Function group of the executed operation. This represents the logical group the function of the operation belongs to.
	 * 
	 * @Notation Admin
	 * 
	 * @param a_functiongroup
	 *            attribute function group as String
	 */
	public void setFunctionGroup(final String a_functiongroup) {
		m_FunctionGroup = a_functiongroup;
	}

	private String m_Function;
	/**
	 * Gets the value for attribute function.
	 * 
	 * Name of the function.
	 * 
	 * @Notation StartReaderCleaning
	 * 
	 * @return the value for attribute function
	 */
	public String getFunction() {
		return m_Function;
	}

	/**
	 * Sets the value for attribute function.
	 * 
	 * Name of the function.
	 * 
	 * @Notation StartReaderCleaning
	 * 
	 * @param a_function
	 *            attribute function as String
	 */
	public void setFunction(final String a_function) {
		m_Function = a_function;
	}

	private Long m_SequenceNumber;
	/**
	 * Gets the value for attribute sequence number.
	 * 
	 * Sequence number of the corresponding request. The field is used to synchronize request and response messages.
	 * 
	 * @Notation 1234567890
	 * 
	 * @return the value for attribute sequence number
	 */
	public Long getSequenceNumber() {
		return m_SequenceNumber;
	}

	/**
	 * Sets the value for attribute sequence number.
	 * 
	 * Sequence number of the corresponding request. The field is used to synchronize request and response messages.
	 * 
	 * @Notation 1234567890
	 * 
	 * @param a_sequencenumber
	 *            attribute sequence number as Long
	 */
	public void setSequenceNumber(final Long a_sequencenumber) {
		m_SequenceNumber = a_sequencenumber;
	}

	private Long m_ResultCode;
	/**
	 * Gets the value for attribute result code.
	 * 
	 * Result code of the function execution.
	 * 
	 * @Notation 0
	 * 
	 * @return the value for attribute result code
	 */
	public Long getResultCode() {
		return m_ResultCode;
	}

	/**
	 * Sets the value for attribute result code.
	 * 
	 * Result code of the function execution.
	 * 
	 * @Notation 0
	 * 
	 * @param a_resultcode
	 *            attribute result code as Long
	 */
	public void setResultCode(final Long a_resultcode) {
		m_ResultCode = a_resultcode;
	}

	private TimeDate m_TimeStamp;
	/**
	 * Gets the value for attribute time stamp.
	 * 
	 * Time stamp of the completion of the request execution.
	 * 
	 * @Notation 20170515T131124+0000
	 * 
	 * @return the value for attribute time stamp
	 */
	public TimeDate getTimeStamp() {
		return m_TimeStamp;
	}

	/**
	 * Sets the value for attribute time stamp.
	 * 
	 * Time stamp of the completion of the request execution.
	 * 
	 * @Notation 20170515T131124+0000
	 * 
	 * @param a_timestamp
	 *            attribute time stamp as TimeDate
	 */
	public void setTimeStamp(final TimeDate a_timestamp) {
		m_TimeStamp = a_timestamp;
	}

	/**
	 * Creates a new instance of Response_StartReaderCleaning.
	 */
	public Response_StartReaderCleaning() {
		super();
		// Every field is cleared before the defaults are set, so SequenceNumber, ResultCode and
		// TimeStamp start as null and are left out of toXmlNode until set.
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;

		// Only the no-argument constructor presets these two; the copy and XML constructors take
		// them from their source, so they may stay null there.
		setFunctionGroup("Admin");
		setFunction("StartReaderCleaning");
	}

	/**
	 * Creates a new instance of Response_StartReaderCleaning.
	 * 
	 * @param a_object
	 *            basic object to copy
	 */
	public Response_StartReaderCleaning(final Response_StartReaderCleaning a_object) {
		super(a_object);
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;

		// Field references are shared with the source object, so both copies point to the same
		// TimeDate instance.
		m_FunctionGroup = a_object.m_FunctionGroup;
		m_Function = a_object.m_Function;
		m_SequenceNumber = a_object.m_SequenceNumber;
		m_ResultCode = a_object.m_ResultCode;
		m_TimeStamp = a_object.m_TimeStamp;
	}

	/**
	 * Creates a new Instance of Response_StartReaderCleaning.
	 * 
	 * @param a_xmlNode
	 *            XML node with information
	 */
	public Response_StartReaderCleaning(final XmlNode a_xmlNode) {
		// super() is used, not a parse of the node in the base class, so only the five attributes
		// below are read from the node.
		super();
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;

		// Each attribute is read only when present; a missing attribute leaves its field null.
		if (xmlHasAttribute(a_xmlNode, "FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(a_xmlNode, "FunctionGroup");
		}
		if (xmlHasAttribute(a_xmlNode, "Function")) {
			m_Function = xmlGetAttribute(a_xmlNode, "Function");
		}
		if (xmlHasAttribute(a_xmlNode, "SequenceNumber")) {
			// A present but empty SequenceNumber attribute becomes 0 rather than null, so callers
			// cannot tell it apart from an explicit "0"; a non-numeric value makes Long.parseLong
			// throw NumberFormatException out of the constructor.
			m_SequenceNumber = (!xmlGetAttribute(a_xmlNode, "SequenceNumber").isEmpty()) ? Long.parseLong(xmlGetAttribute(a_xmlNode, "SequenceNumber"))
					: 0L;
		}
		if (xmlHasAttribute(a_xmlNode, "ResultCode")) {
			// Same rule as SequenceNumber: empty gives 0, absent leaves null, non-numeric text
			// throws NumberFormatException.
			m_ResultCode = (!xmlGetAttribute(a_xmlNode, "ResultCode").isEmpty()) ? Long.parseLong(xmlGetAttribute(a_xmlNode, "ResultCode")) : 0L;
		}
		if (xmlHasAttribute(a_xmlNode, "TimeStamp")) {
			// The pattern must match the one in toXmlNode, or a parsed response will not serialize
			// back to the same text; e.g. "20170515T131124+0000" fits this pattern.
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(a_xmlNode, "TimeStamp"));
		}
	}

	/**
	 * Copies an object of Response_StartReaderCleaning to a XML node.
	 * 
	 * @return XML node containing document object
	 */
	@Override
	public XmlNode toXmlNode() {
		XmlNode l_xmlNode = new XmlNode("sixml:Response");
		// The namespace is declared on this root element, which child elements written with the
		// sixml prefix depend on.
		xmlSetAttribute(l_xmlNode, "xmlns:sixml", "http://www.six-payment-services.com/");

		// Null fields are omitted entirely rather than written as empty attributes; parsing the
		// output again yields null for them.
		if (m_FunctionGroup != null) {
			xmlSetAttribute(l_xmlNode, "FunctionGroup", m_FunctionGroup);
		}
		if (m_Function != null) {
			xmlSetAttribute(l_xmlNode, "Function", m_Function);
		}
		if (m_SequenceNumber != null) {
			xmlSetAttribute(l_xmlNode, "SequenceNumber", m_SequenceNumber.toString());
		}
		if (m_ResultCode != null) {
			xmlSetAttribute(l_xmlNode, "ResultCode", m_ResultCode.toString());
		}
		if (m_TimeStamp != null) {
			// Uses the same pattern as the XML constructor so the value survives a write and read
			// round trip.
			xmlSetAttribute(l_xmlNode, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
		}

		return l_xmlNode;
	}
}
