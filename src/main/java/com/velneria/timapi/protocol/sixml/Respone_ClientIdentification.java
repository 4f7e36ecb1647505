/*
 * Holds the client identification response: header attributes (function group, function, sequence
 * number, result code) and optional nested elements AmountSaldo, TransactionInformation, PpInfo,
 * BankingTransactionInformation and CardData. An instance is built with default function values,
 * deep-copied from another one, or parsed from a sixml:Response node. toXmlNode writes it back
 * under the same attribute and element names. Every field is optional: a null field is skipped on
 * output, and an absent attribute or child leaves it null on input.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Specifies the Respone_ClientIdentification
 */
public class Respone_ClientIdentification extends SixmlMessage {

	//
	// Member Variables
	//
	private String						m_FunctionGroup					= null;	// e.g. NonFinTransaction
	private String						m_Function						= null;	// e.g. ClientIdentification
	private Long						m_SequenceNumber				= null;	// e.g. 42
	private Long						m_ResultCode					= null;	// e.g. 0
	private AmountSaldo					m_AmountSaldo					= null;	
	private TransactionInformation		m_TransactionInformation		= null;
	private PpInfo						m_PpInfo						= null;
	private BankingTransactionInformation m_BankingTransactionInformation = null;
	private CardData					m_CardData						= null;

	//
	// Constructors
	//
	public Respone_ClientIdentification( Respone_ClientIdentification that )
	{
		// The base class state is copied before any field of this class is touched.
		super( that );
		
		this.m_FunctionGroup = null;
		this.m_Function = null;
		this.m_SequenceNumber = null;
		this.m_ResultCode = null;
		this.m_AmountSaldo = null;
		this.m_TransactionInformation = null;
		this.m_PpInfo = null;
		this.m_BankingTransactionInformation = null;
		this.m_CardData = null;
		
		// Header values are shared with the source, which is enough because String and Long are
		// immutable.
		this.m_FunctionGroup = that.m_FunctionGroup;
		this.m_Function = that.m_Function;
		this.m_SequenceNumber = that.m_SequenceNumber;
		this.m_ResultCode = that.m_ResultCode;
		// Each nested element is rebuilt through its own copy constructor, so later changes to the
		// copy do not reach the source. A null element stays null.
		this.m_AmountSaldo = that.m_AmountSaldo != null ? new AmountSaldo( that.m_AmountSaldo ) : null;
		this.m_TransactionInformation = that.m_TransactionInformation != null ? new TransactionInformation( that.m_TransactionInformation ) : null;
		this.m_PpInfo = that.m_PpInfo != null ? new PpInfo( that.m_PpInfo ) : null;
		this.m_BankingTransactionInformation = that.m_BankingTransactionInformation != null ? new BankingTransactionInformation( that.m_BankingTransactionInformation ) : null;
		this.m_CardData = that.m_CardData != null ? new CardData( that.m_CardData ) : null;
	}
	
	public Respone_ClientIdentification( XmlNode root )
	{
		this.m_FunctionGroup = null;
		this.m_Function = null;
		this.m_SequenceNumber = null;
		this.m_ResultCode = null;
		this.m_AmountSaldo = null;
		this.m_TransactionInformation = null;
		this.m_PpInfo = null;
		this.m_BankingTransactionInformation = null;
		this.m_CardData = null;
		
		if ( xmlHasAttribute( root, "FunctionGroup" ) ) this.m_FunctionGroup = xmlGetAttribute( root, "FunctionGroup" );
		if ( xmlHasAttribute( root, "Function" ) ) this.m_Function = xmlGetAttribute( root, "Function" );
		// Empty SequenceNumber or ResultCode text becomes 0 instead of throwing, so ResultCode=""
		// reads the same as ResultCode="0". Text such as "x1" throws NumberFormatException out of
		// the constructor.
		if ( xmlHasAttribute( root, "SequenceNumber" ) ) this.m_SequenceNumber = xmlGetAttribute( root, "SequenceNumber" ).isEmpty() ? 0L : Long.parseLong( xmlGetAttribute( root, "SequenceNumber" ) );
		if ( xmlHasAttribute( root, "ResultCode" ) ) this.m_ResultCode = xmlGetAttribute( root, "ResultCode" ).isEmpty() ? 0L : Long.parseLong( xmlGetAttribute( root, "ResultCode" ) );
		// A nested element is parsed only when a child with exactly this prefixed name exists.
		// That element's own constructor reads the child node, and a missing child leaves the
		// field null.
		if ( xmlHasChild( root, "sixml:AmountSaldo" ) ) this.m_AmountSaldo =  new AmountSaldo( xmlGetChild( root, "sixml:AmountSaldo" ) );
		if ( xmlHasChild( root, "sixml:TransactionInformation" ) ) this.m_TransactionInformation =  new TransactionInformation( xmlGetChild( root, "sixml:TransactionInformation" ) );
		if ( xmlHasChild( root, "sixml:PpInfo" ) ) this.m_PpInfo =  new PpInfo( xmlGetChild( root, "sixml:PpInfo" ) );
		if ( xmlHasChild( root, "sixml:BankingTransactionInformation" ) ) this.m_BankingTransactionInformation =  new BankingTransactionInformation( xmlGetChild( root, "sixml:BankingTransactionInformation" ) );
		if ( xmlHasChild( root, "sixml:CardData" ) ) this.m_CardData =  new CardData( xmlGetChild( root, "sixml:CardData" ) );
	}
	
	//
	// Constructor
	//
	public Respone_ClientIdentification()
	{
		this.m_FunctionGroup = null;
		this.m_Function = null;
		this.m_SequenceNumber = null;
		this.m_ResultCode = null;
		this.m_AmountSaldo = null;
		this.m_TransactionInformation = null;
		this.m_PpInfo = null;
		this.m_BankingTransactionInformation = null;
		this.m_CardData = null;
		
		// For SixML responses, the sub-element depends on the FunctionGroup + Function
		this.setFunctionGroup( "NonFinTransaction" );
		// SequenceNumber and ResultCode are still null after this constructor, so toXmlNode omits
		// them until they are set.
		this.setFunction( "ClientIdentification" );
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
	public AmountSaldo getAmountSaldo() { return this.m_AmountSaldo; }
	/**
	 * Setters keep the passed object itself, not a copy, so later changes to it show up in this
	 * message. Only the copy constructor duplicates nested elements.
	 */
	public void setAmountSaldo( AmountSaldo value ) { this.m_AmountSaldo = value; }
	public TransactionInformation getTransactionInformation() { return this.m_TransactionInformation; }
	public void setTransactionInformation( TransactionInformation value ) { this.m_TransactionInformation = value; }
	public PpInfo getPpInfo() { return this.m_PpInfo; }
	public void setPpInfo( PpInfo value ) { this.m_PpInfo = value; }
	public BankingTransactionInformation getBankingTransactionInformation() { return this.m_BankingTransactionInformation; }
	public void setBankingTransactionInformation( BankingTransactionInformation value ) { this.m_BankingTransactionInformation = value; }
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

		// The namespace declaration is always written. Header attributes are written only when
		// non-null, and Longs go out through toString: 42 becomes "42", which the XmlNode
		// constructor parses back to 42.
		xmlSetAttribute( root, "xmlns:sixml", "http://www.six-payment-services.com/" );
		if ( this.m_FunctionGroup != null ) xmlSetAttribute( root, "FunctionGroup", this.m_FunctionGroup );
		if ( this.m_Function != null ) xmlSetAttribute( root, "Function", this.m_Function );
		if ( this.m_SequenceNumber != null ) xmlSetAttribute( root, "SequenceNumber", this.m_SequenceNumber.toString() );
		if ( this.m_ResultCode != null ) xmlSetAttribute( root, "ResultCode", this.m_ResultCode.toString() );
		// Children are appended in this fixed order, AmountSaldo through CardData. Each is handed
		// to xmlAddChild together with the element name that the XmlNode constructor looks for.
		if ( this.m_AmountSaldo != null ) xmlAddChild( root, "sixml:AmountSaldo", this.m_AmountSaldo );
		if ( this.m_TransactionInformation != null ) xmlAddChild( root, "sixml:TransactionInformation", this.m_TransactionInformation );
		if ( this.m_PpInfo != null ) xmlAddChild( root, "sixml:PpInfo", this.m_PpInfo );
		if ( this.m_BankingTransactionInformation != null ) xmlAddChild( root, "sixml:BankingTransactionInformation", this.m_BankingTransactionInformation );
		if ( this.m_CardData != null ) xmlAddChild( root, "sixml:CardData", this.m_CardData );
		
		return root;
	}
}
