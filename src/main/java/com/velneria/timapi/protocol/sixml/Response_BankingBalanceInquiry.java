/*
 * Holds the banking balance inquiry response. It has header attributes (function group, function,
 * sequence number, result code, timestamp) and optional nested elements AmountSaldo,
 * TransactionInformation, PpInfo, BankingTransactionInformation, PrintData and CardData. An
 * instance is built with default function values, copied from another one, or parsed from a
 * sixml:Response node. toXmlNode produces the same attribute and element names that the parsing
 * constructor reads. A null field is left out of the output, and an absent attribute or child
 * stays null after parsing.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Specifies the Response_BankingBalanceInquiry
 */
public class Response_BankingBalanceInquiry extends SixmlMessage {

	//
	// Member Variables
	//
	private String						m_FunctionGroup					= null;	// e.g. NonFinTransaction
	private String						m_Function						= null;	// e.g. BankingBalanceInquiry
	private Long						m_SequenceNumber				= null;	// e.g. 42
	private Long						m_ResultCode					= null;	// e.g. 0
	private TimeDate					m_TimeStamp						= null;	// e.g. 20110222T191558+0100
	private AmountSaldo					m_AmountSaldo					= null;	
	private TransactionInformation		m_TransactionInformation		= null;
	private PpInfo						m_PpInfo						= null;
	private BankingTransactionInformation m_BankingTransactionInformation = null;
	private PrintData					m_PrintData						= null;	
	private CardData					m_CardData						= null;
	
	//
	// Constructors
	//
	public Response_BankingBalanceInquiry( Response_BankingBalanceInquiry that )
	{
		// The base class copies its own state before this class copies its fields.
		super( that );
		
		this.m_FunctionGroup = null;
		this.m_Function = null;
		this.m_SequenceNumber = null;
		this.m_ResultCode = null;
		this.m_TimeStamp = null;
		this.m_AmountSaldo = null;
		this.m_TransactionInformation = null;
		this.m_PpInfo = null;
		this.m_BankingTransactionInformation = null;
		this.m_PrintData = null;
		this.m_CardData = null;
		
		// Strings and Longs are immutable, so the copy shares them with the source.
		this.m_FunctionGroup = that.m_FunctionGroup;
		this.m_Function = that.m_Function;
		this.m_SequenceNumber = that.m_SequenceNumber;
		this.m_ResultCode = that.m_ResultCode;
		// The timestamp is not rebuilt: both messages hold the same TimeDate instance, unlike the
		// nested elements below.
		this.m_TimeStamp = that.m_TimeStamp;
		// Each nested element goes through its own copy constructor, so the copy can be changed
		// without touching the source. A null element stays null.
		this.m_AmountSaldo = that.m_AmountSaldo != null ? new AmountSaldo( that.m_AmountSaldo ) : null;
		this.m_TransactionInformation = that.m_TransactionInformation != null ? new TransactionInformation( that.m_TransactionInformation ) : null;
		this.m_PpInfo = that.m_PpInfo != null ? new PpInfo( that.m_PpInfo ) : null;
		this.m_BankingTransactionInformation = that.m_BankingTransactionInformation != null ? new BankingTransactionInformation( that.m_BankingTransactionInformation ) : null;
		this.m_PrintData = that.m_PrintData != null ? new PrintData( that.m_PrintData ) : null;
		this.m_CardData = that.m_CardData != null ? new CardData( that.m_CardData ) : null;
	}
	
	public Response_BankingBalanceInquiry( XmlNode root )
	{
		this.m_FunctionGroup = null;
		this.m_Function = null;
		this.m_SequenceNumber = null;
		this.m_ResultCode = null;
		this.m_TimeStamp = null;
		this.m_AmountSaldo = null;
		this.m_TransactionInformation = null;
		this.m_PpInfo = null;
		this.m_BankingTransactionInformation = null;
		this.m_PrintData = null;
		this.m_CardData = null;
		
		if ( xmlHasAttribute( root, "FunctionGroup" ) ) this.m_FunctionGroup = xmlGetAttribute( root, "FunctionGroup" );
		if ( xmlHasAttribute( root, "Function" ) ) this.m_Function = xmlGetAttribute( root, "Function" );
		// Empty numeric text becomes 0 rather than failing, so SequenceNumber="" and
		// SequenceNumber="0" give the same value. Non-numeric text makes Long.parseLong throw
		// NumberFormatException out of the constructor.
		if ( xmlHasAttribute( root, "SequenceNumber" ) ) this.m_SequenceNumber = xmlGetAttribute( root, "SequenceNumber" ).isEmpty() ? 0L : Long.parseLong( xmlGetAttribute( root, "SequenceNumber" ) );
		if ( xmlHasAttribute( root, "ResultCode" ) ) this.m_ResultCode = xmlGetAttribute( root, "ResultCode" ).isEmpty() ? 0L : Long.parseLong( xmlGetAttribute( root, "ResultCode" ) );
		// The timestamp is read with the pattern yyyyMMdd'T'HHmmssZ: an eight-digit date, a
		// literal T, a six-digit time, then a numeric zone offset. toXmlNode writes with the same
		// pattern.
		if ( xmlHasAttribute( root, "TimeStamp" ) ) this.m_TimeStamp = new TimeDate( "yyyyMMdd'T'HHmmssZ", xmlGetAttribute( root, "TimeStamp" ) );
		// Each nested element is created only when a child with exactly this prefixed name exists,
		// and its constructor reads that child. A missing child leaves the field null.
		if ( xmlHasChild( root, "sixml:AmountSaldo" ) ) this.m_AmountSaldo =  new AmountSaldo( xmlGetChild( root, "sixml:AmountSaldo" ) );
		if ( xmlHasChild( root, "sixml:TransactionInformation" ) ) this.m_TransactionInformation =  new TransactionInformation( xmlGetChild( root, "sixml:TransactionInformation" ) );
		if ( xmlHasChild( root, "sixml:PpInfo" ) ) this.m_PpInfo =  new PpInfo( xmlGetChild( root, "sixml:PpInfo" ) );
		if ( xmlHasChild( root, "sixml:BankingTransactionInformation" ) ) this.m_BankingTransactionInformation =  new BankingTransactionInformation( xmlGetChild( root, "sixml:BankingTransactionInformation" ) );
		// PrintData is read and written only in this response among the ones here.
		if ( xmlHasChild( root, "sixml:PrintData" ) ) this.m_PrintData = new PrintData( xmlGetChild( root, "sixml:PrintData" ) );
		if ( xmlHasChild( root, "sixml:CardData" ) ) this.m_CardData =  new CardData( xmlGetChild( root, "sixml:CardData" ) );
	}
	
	//
	// Constructor
	//
	public Response_BankingBalanceInquiry()
	{
		this.m_FunctionGroup = null;
		this.m_Function = null;
		this.m_SequenceNumber = null;
		this.m_ResultCode = null;
		this.m_TimeStamp = null;
		this.m_AmountSaldo = null;
		this.m_TransactionInformation = null;
		this.m_PpInfo = null;
		this.m_BankingTransactionInformation = null;
		this.m_PrintData = null;
		this.m_CardData = null;
		
		// For SixML responses, the sub-element depends on the FunctionGroup + Function
		this.setFunctionGroup( "NonFinTransaction" );
		// SequenceNumber, ResultCode and TimeStamp stay null after this constructor and are
		// omitted from the output until they are set.
		this.setFunction( "BankingBalanceInquiry" );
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
	 * Setters keep the reference they are given rather than a copy, so later changes to that
	 * object show up in this message.
	 */
	public void setTimeStamp( TimeDate value ) { this.m_TimeStamp = value; }
	public AmountSaldo getAmountSaldo() { return this.m_AmountSaldo; }
	public void setAmountSaldo( AmountSaldo value ) { this.m_AmountSaldo = value; }
	public TransactionInformation getTransactionInformation() { return this.m_TransactionInformation; }
	public void setTransactionInformation( TransactionInformation value ) { this.m_TransactionInformation = value; }
	public PpInfo getPpInfo() { return this.m_PpInfo; }
	public void setPpInfo( PpInfo value ) { this.m_PpInfo = value; }
	public BankingTransactionInformation getBankingTransactionInformation() { return this.m_BankingTransactionInformation; }
	public void setBankingTransactionInformation( BankingTransactionInformation value ) { this.m_BankingTransactionInformation = value; }
	public PrintData getPrintData() { return this.m_PrintData; }
	public void setPrintData( PrintData value ) { this.m_PrintData = value; }
	public CardData getCardData() { return this.m_CardData; }
	public void setCardData( CardData value ) { this.m_CardData = value; }
	
	//
	// Public methods
	//
	@Override
	public XmlNode toXmlNode()
	{
		// Should be overriden because we have a subclass-specific node name
		XmlNode root = new XmlNode( "sixml:Response" );

		// The namespace declaration is written unconditionally. Each header attribute follows only
		// when its field is non-null.
		xmlSetAttribute( root, "xmlns:sixml", "http://www.six-payment-services.com/" );
		if ( this.m_FunctionGroup != null ) xmlSetAttribute( root, "FunctionGroup", this.m_FunctionGroup );
		if ( this.m_Function != null ) xmlSetAttribute( root, "Function", this.m_Function );
		if ( this.m_SequenceNumber != null ) xmlSetAttribute( root, "SequenceNumber", this.m_SequenceNumber.toString() );
		if ( this.m_ResultCode != null ) xmlSetAttribute( root, "ResultCode", this.m_ResultCode.toString() );
		// Formatting with the same pattern the XmlNode constructor parses lets a written timestamp
		// be read back by that constructor.
		if ( this.m_TimeStamp != null ) xmlSetAttribute( root, "TimeStamp", m_TimeStamp.format( "yyyyMMdd'T'HHmmssZ" ) );
		// Children are added in this fixed order, AmountSaldo through CardData. Each is passed to
		// xmlAddChild with the element name the parsing constructor looks for.
		if ( this.m_AmountSaldo != null ) xmlAddChild( root, "sixml:AmountSaldo", this.m_AmountSaldo );
		if ( this.m_TransactionInformation != null ) xmlAddChild( root, "sixml:TransactionInformation", this.m_TransactionInformation );
		if ( this.m_PpInfo != null ) xmlAddChild( root, "sixml:PpInfo", this.m_PpInfo );
		if ( this.m_BankingTransactionInformation != null ) xmlAddChild( root, "sixml:BankingTransactionInformation", this.m_BankingTransactionInformation );
		if ( this.m_PrintData != null ) xmlAddChild( root, "sixml:PrintData", this.m_PrintData );
		if ( this.m_CardData != null ) xmlAddChild( root, "sixml:CardData", this.m_CardData );
		
		return root;
	}
}
