/*
 * Wraps a repeated reply to an earlier message: a required message header plus a required body
 * that holds the repeated response.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Both children must be present when reading XML.
 */
@Root(name = "RepeatedMessageResponse")
data class RTRRepeatedMessageResponse(

    @SerializedName("MessageHeader")
    @field:Element(name = "MessageHeader")
    @Element(name = "MessageHeader")
    val messageHeader: RTRMessageHeader,

    @SerializedName("RepeatedResponseMessageBody")
    @field:Element(name = "RepeatedResponseMessageBody")
    @Element(name = "RepeatedResponseMessageBody")
    val repeatedResponseMessageBody: RTRRepeatedResponseMessageBody
)
