package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

/**
 * The signature capture serves two purposes: Firstly it can be used to request a cardholder (manual) signature
 * verification, secondly it is used to transmit that signature back to the core application. The Signature Capture tag
 * with its sub elements SignatureCaptureRequest and SignatureCaptureData serve these two purposes.
 * 
 */
public class SignatureCapture extends SixmlContainer {

	/**
	 * Creates a new instance of SignatureCapture.
	 */
	public SignatureCapture() {
		super();

	}

	/**
	 * Creates a new instance of SignatureCapture.
	 * 
	 * @param a_object
	 *            basic object to copy
	 */
	public SignatureCapture(final SignatureCapture a_object) {
		super(a_object);

	}

	/**
	 * Creates a new Instance of SignatureCapture.
	 * 
	 * @param a_xmlNode
	 *            XML node with information
	 */
	public SignatureCapture(final XmlNode a_xmlNode) {
		// The node is not read at all; any attributes or child elements in it are dropped.
		super();

	}

	/**
	 * Copies an object of SignatureCapture to a XML node.
	 * 
	 * @return XML node containing document object
	 */
	@Override
	public XmlNode toXmlNode() {
		// No attributes or children are written, so the element is always empty.
		XmlNode l_xmlNode = new XmlNode("sixml:SignatureCapture");

		return l_xmlNode;
	}
}
