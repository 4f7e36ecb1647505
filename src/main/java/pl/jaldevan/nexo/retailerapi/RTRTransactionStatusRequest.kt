/*
 * Wraps an optional MessageReference for a TransactionStatusRequest, read and written as JSON
 * through Gson and XML through Simple XML.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * When MessageReference is absent from the input, the property keeps its null default.
 */
@Root(name = "TransactionStatusRequest")
data class RTRTransactionStatusRequest(
	@field:SerializedName("MessageReference")
	@field:Element(name = "MessageReference", required = false)
	@param:Element(name = "MessageReference", required = false)
	val messageReference: RTRMessageReference? = null
)
