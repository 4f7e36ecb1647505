package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Kod polecenia anulowanie.
 *
 * @property messageReference [RTRMessageReference]
 * @property abortReason Przyczyna anulowania.
 */
@Root(name = "AbortRequest")
data class RTRAbortRequest(
        @field:Element(name = "MessageReference")
        @Element(name = "MessageReference")
        @SerializedName("MessageReference")
        val messageReference: RTRMessageReference,

        @field:Element(name = "AbortReason")
        @Element(name = "AbortReason")
        @SerializedName("AbortReason")
        val abortReason: String
)
