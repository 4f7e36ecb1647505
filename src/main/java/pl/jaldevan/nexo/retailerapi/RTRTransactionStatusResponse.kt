/*
 * Models a TransactionStatusResponse for JSON through Gson and XML through Simple XML.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Response is the only required element, so Simple XML rejects a document that lacks it, and
 * Kotlin needs it at construction. MessageReference and RepeatedMessageResponse may be absent and
 * then stay null.
 */
@Root(name = "TransactionStatusResponse")
data class RTRTransactionStatusResponse(
	@field:SerializedName("Response")
	@field:Element(name = "Response", required = true)
	@param:Element(name = "Response", required = true)
	val response: RTRResponse,
	@field:SerializedName("MessageReference")
	@field:Element(name = "MessageReference", required = false)
	@param:Element(name = "MessageReference", required = false)
	val messageReference: RTRMessageReference? = null,
	@field:SerializedName("RepeatedMessageResponse")
	@field:Element(name = "RepeatedMessageResponse", required = false)
	@param:Element(name = "RepeatedMessageResponse", required = false)
	val repeatedMessageResponse: RTRRepeatedMessageResponse? = null,
)
