/*
 * Holds the loyalty query response, which has header attributes (function group, function,
 * sequence number, result code, timestamp) and one optional CardData element. An instance is built
 * with default function values, copied from another one, or parsed from a sixml:Response node.
 * toXmlNode emits the same names the parsing constructor reads, and it skips null fields.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Specifies the Response_QueryLoyalty
 */
public class Response_QueryLoyalty extends SixmlMessage {

	//
	// Member Variables
	//
	private String						m_FunctionGroup					= null;	// e.g. NonFinTransaction
	private String						m_Function						= null;	// e.g. QueryLoyalty
	private Long						m_SequenceNumber				= null;	// e.g. 42
	private Long						m_ResultCode					= null;	// e.g. 0
	private TimeDate					m_TimeStamp						= null;	// e.g. 20110222T191558+0100
	private CardData					m_CardData						= null;

	
	//
	// Constructors
	//
	public Response_QueryLoyalty( Response_QueryLoyalty that )
	{
		// The base class copies its own state first.
		super( that );
		
		this.m_FunctionGroup = null;
		this.m_Function = null;
		this.m_SequenceNumber = null;
		this.m_ResultCode = null;
		this.m_TimeStamp = null;
		this.m_CardData = null;
		
		// String and Long values are immutable, so sharing them with the source is enough.
		this.m_FunctionGroup = that.m_FunctionGroup;
		this.m_Function = that.m_Function;
		this.m_SequenceNumber = that.m_SequenceNumber;
		this.m_ResultCode = that.m_ResultCode;
		// Both messages end up holding the same TimeDate instance. Only CardData is duplicated.
		this.m_TimeStamp = that.m_TimeStamp;
		// CardData is rebuilt through its copy constructor, so changing the copy's card data
		// leaves the source untouched. A null stays null.
		this.m_CardData = that.m_CardData != null ? new CardData( that.m_CardData ) : null;
	}
	
	public Response_QueryLoyalty( XmlNode root )
	{
		this.m_FunctionGroup = null;
		this.m_Function = null;
		this.m_SequenceNumber = null;
		this.m_ResultCode = null;
		this.m_TimeStamp = null;
		this.m_CardData = null;
		
		if ( xmlHasAttribute( root, "FunctionGroup" ) ) this.m_FunctionGroup = xmlGetAttribute( root, "FunctionGroup" );
		if ( xmlHasAttribute( root, "Function" ) ) this.m_Function = xmlGetAttribute( root, "Function" );
		if ( xmlHasAttribute( root, "SequenceNumber" ) ) this.m_SequenceNumber = xmlGetAttribute( root, "SequenceNumber" ).isEmpty() ? 0L : Long.parseLong( xmlGetAttribute( root, "SequenceNumber" ) );
		// An empty ResultCode or SequenceNumber becomes 0, while non-numeric text throws
		// NumberFormatException out of the constructor.
		if ( xmlHasAttribute( root, "ResultCode" ) ) this.m_ResultCode = xmlGetAttribute( root, "ResultCode" ).isEmpty() ? 0L : Long.parseLong( xmlGetAttribute( root, "ResultCode" ) );
		// The pattern yyyyMMdd'T'HHmmssZ expects an eight-digit date, a literal T, a six-digit
		// time and a numeric zone offset. toXmlNode formats with the same pattern.
		if ( xmlHasAttribute( root, "TimeStamp" ) ) this.m_TimeStamp = new TimeDate( "yyyyMMdd'T'HHmmssZ", xmlGetAttribute( root, "TimeStamp" ) );
		// CardData is parsed only when a child named exactly sixml:CardData exists. Otherwise it
		// stays null.
		if ( xmlHasChild( root, "sixml:CardData" ) ) this.m_CardData =  new CardData( xmlGetChild( root, "sixml:CardData" ) );
	}
	
	//
	// Constructor
	//
	public Response_QueryLoyalty()
	{
		this.m_FunctionGroup = null;
		this.m_Function = null;
		this.m_SequenceNumber = null;
		this.m_ResultCode = null;
		this.m_TimeStamp = null;
		this.m_CardData = null;
		
		// For SixML responses, the sub-element depends on the FunctionGroup + Function
		this.setFunctionGroup( "NonFinTransaction" );
		// SequenceNumber, ResultCode and TimeStamp remain null here, so they are not written until
		// set.
		this.setFunction( "QueryLoyalty" );
	}
	
	//
	// Getters / Setters
	//
	@Override
	public String getFunctionGroup() { return this.m_FunctionGroup; }
	public void setFunctionGroup( String value ) { this.m_FunctionGroup = value;	}
	@Override
	public String getFunction() { return this.m_Function; }
	public void setFunction( String value ) { this.m_Function = value;	}
	@Override
	public Long getSequenceNumber() { return this.m_SequenceNumber; }
	public void setSequenceNumber( Long value ) { this.m_SequenceNumber = value; }
	@Override
	public Long getResultCode() { return this.m_ResultCode; }
	public void setResultCode( Long value ) { this.m_ResultCode = value; }
	public TimeDate getTimeStamp() { return this.m_TimeStamp; }
	/**
	 * Setters store the given object itself, not a copy, so later changes to it show up in this
	 * message.
	 */
	public void setTimeStamp( TimeDate value ) { this.m_TimeStamp = value; }
	public CardData getCardData() { return this.m_CardData; }
	public void setCardData( CardData value ) { this.m_CardData = value; }
	
	//
	// Public methods
	//
	@Override
	public XmlNode toXmlNode()
	{
		// Should be overriden because we have a subclass-specific node name
		XmlNode child = new XmlNode( "sixml:Response" );


		// The namespace declaration is always present. Every later attribute and the CardData
		// child are written only when non-null.
		xmlSetAttribute( child, "xmlns:sixml", "http://www.six-payment-services.com/" );
		if ( this.m_FunctionGroup != null ) xmlSetAttribute( child, "FunctionGroup", this.m_FunctionGroup );
		if ( this.m_Function != null ) xmlSetAttribute( child, "Function", this.m_Function );
		if ( this.m_SequenceNumber != null ) xmlSetAttribute( child, "SequenceNumber", this.m_SequenceNumber.toString() );
		if ( this.m_ResultCode != null ) xmlSetAttribute( child, "ResultCode", this.m_ResultCode.toString() );
		// Using the parse pattern here lets the XmlNode constructor read the written timestamp
		// back.
		if ( this.m_TimeStamp != null ) xmlSetAttribute( child, "TimeStamp", m_TimeStamp.format( "yyyyMMdd'T'HHmmssZ" ) );
		if ( this.m_CardData != null ) xmlAddChild( child, "sixml:CardData", this.m_CardData );
		
		return child;
	}
}
