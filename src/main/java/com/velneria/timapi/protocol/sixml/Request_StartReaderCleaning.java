/*
 * Models the reader-cleaning request as a message with three attributes: function group, function
 * and sequence number. An instance starts with fixed defaults, is copied from another one, or is
 * read from a parsed node. toXmlNode turns it back into a sixml:Request element that carries only
 * the attributes that are set.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Specifies the Request_StartReaderCleaning
 */
public class Request_StartReaderCleaning extends SixmlMessage {

	//
	// Member Variables
	//
	private String				m_FunctionGroup		= null;						// e.g. Admin
	private String				m_Function			= null;						// e.g. StartReaderCleaning
	private Long				m_SequenceNumber	= null;						// e.g. 8010
	
	//
	// Constructors
	//
	public Request_StartReaderCleaning( Request_StartReaderCleaning that )
	{
		// The base class copies its own state first. The three fields are String and Long, which
		// are immutable, so sharing them with the source is enough.
		super( that );
		
		this.m_FunctionGroup = that.m_FunctionGroup;
		this.m_Function = that.m_Function;
		this.m_SequenceNumber = that.m_SequenceNumber;
	}
	
	public Request_StartReaderCleaning( XmlNode root )
	{
		if ( xmlHasAttribute( root, "FunctionGroup" ) ) this.m_FunctionGroup = xmlGetAttribute( root, "FunctionGroup" );
		if ( xmlHasAttribute( root, "Function" ) ) this.m_Function = xmlGetAttribute( root, "Function" );
		// An empty SequenceNumber becomes 0 instead of failing. Text such as "12a" makes
		// Long.parseLong throw NumberFormatException out of the constructor. A missing attribute
		// leaves the field null.
		if ( xmlHasAttribute( root, "SequenceNumber" ) ) this.m_SequenceNumber = xmlGetAttribute( root, "SequenceNumber" ).isEmpty() ? 0L : Long.parseLong( xmlGetAttribute( root, "SequenceNumber" ) );
	}
	
	public Request_StartReaderCleaning()
	{
		// For SixML requests, the sub element depends on the function
		this.setFunctionGroup( "Admin" );
		// The sequence number stays null here, so toXmlNode omits it until setSequenceNumber is
		// called.
		this.setFunction( "StartReaderCleaning" );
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
	
	//
	// Public methods
	//
	@Override
	public XmlNode toXmlNode()
	{
		// 	Should be overriden because we have a subclass-specific node name
		XmlNode child = new XmlNode( "sixml:Request" );

		// The namespace declaration is always written. Each attribute after it is written only
		// when its field is non-null, matching the optional reads in the XmlNode constructor.
		xmlSetAttribute( child, "xmlns:sixml", "http://www.six-payment-services.com/" );
		if ( this.m_FunctionGroup != null ) xmlSetAttribute( child, "FunctionGroup", this.m_FunctionGroup );
		if ( this.m_Function != null ) xmlSetAttribute( child, "Function", this.m_Function );
		if ( this.m_SequenceNumber != null ) xmlSetAttribute( child, "SequenceNumber", this.m_SequenceNumber.toString() );
		
		return child;
	}
}
