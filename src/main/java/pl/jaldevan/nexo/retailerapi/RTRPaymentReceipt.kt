/*
 * Maps a payment receipt to XML through Simple XML and to JSON through Gson. The printable content
 * is a child element, while the document qualifier and the two flags are attributes on the
 * PaymentReceipt element. All four are optional and null by default, so a missing flag stays null
 * rather than false.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Each property carries field and param annotations with identical names, so Simple XML can read
 * through the constructor and write from the fields.
 */
@Root(name = "PaymentReceipt")
data class RTRPaymentReceipt (

	@field:Element(
			name = "OutputContent",
			required = false)
	@param:Element(
			name = "OutputContent",
			required = false)
	@field:SerializedName("OutputContent")
	val outputContent: RTROutputContent? = null,

	@field:Attribute(
			name = "DocumentQualifier",
			required = false)
	@param:Attribute(
			name = "DocumentQualifier",
			required = false)
	@field:SerializedName("DocumentQualifier")
	val documentQualifier: RTRDocumentQualifier? = null,

	@field:Attribute(name = "IntegratedPrintFlag",
			required = false)
	@param:Attribute(name = "IntegratedPrintFlag",
			required = false)
	@field:SerializedName("IntegratedPrintFlag")
	val integratedPrintFlag: Boolean? = null,

	@field:Attribute(name = "RequiredSignatureFlag",
			required = false)
	@param:Attribute(name = "RequiredSignatureFlag",
			required = false)
	@field:SerializedName("RequiredSignatureFlag")
	val requiredSignatureFlag: Boolean? = null,
)
