/*
 * Maps the CapturedSignature element to an immutable value read and written by both Simple XML and
 * Gson under the same names.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Both lists are inline, so repeated AreaSize and SignaturePoint elements sit directly under
 * CapturedSignature with no wrapper, and an absent list stays null.
 */
@Root(name = "CapturedSignature")
data class RTRCapturedSignature(
    @field:ElementList(entry = "AreaSize", inline = true, required = false)
    @param:ElementList(entry = "AreaSize", inline = true, required = false)
    @SerializedName("AreaSize") val areaSize: List<RTRCoordinates>? = null,
    @field:ElementList(entry = "SignaturePoint", inline = true, required = false)
    @param:ElementList(entry = "SignaturePoint", inline = true, required = false)
    @SerializedName("SignaturePoint") val signaturePoint: List<RTRCoordinates>? = null
)
