/*
 * Carries an X and Y pair as required XML attributes and as JSON properties.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute

/**
 * Both coordinates stay strings, so no numeric parsing or validation happens. The text passes
 * through exactly as received.
 */
data class RTRCoordinates(
        @field:SerializedName("X")
        @field:Attribute(name = "X", required = true)
        @param:Attribute(name = "X", required = true)
        val x: String,
        @field:SerializedName("Y")
        @field:Attribute(name = "Y", required = true)
        @param:Attribute(name = "Y", required = true)
        val y: String
)
