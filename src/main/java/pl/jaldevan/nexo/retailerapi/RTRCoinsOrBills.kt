/*
 * Pairs a unit value with a count, both stored as required attributes of a CoinsOrBills element.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Simple XML rejects the element if either attribute is missing. BigDecimal keeps the scale of the
 * text, so "0.50" stays 0.50 rather than becoming 0.5.
 */
@Root(name = "CoinsOrBills")
data class RTRCoinsOrBills(
        @field:SerializedName("UnitValue")
        @field:Attribute(name = "UnitValue", required = true)
        @param:Attribute(name = "UnitValue", required = true)
        val unitValue: BigDecimal,
        @field:SerializedName("Number")
        @field:Attribute(name = "Number", required = true)
        @param:Attribute(name = "Number", required = true)
        val number: Int
)
