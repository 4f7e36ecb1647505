/*
 * Describes a currency conversion as child elements of CurrencyConversion for Simple XML, with the
 * same names for Gson. The customer approval flag and the converted amount, which is itself a
 * nested RTRAmount element, are required. Reading XML therefore fails if either of them is absent.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Rate, markup, commission and declaration are optional and default to null. They are kept as
 * strings, so a rate such as "4.2713" is neither parsed nor rounded and is written back exactly as
 * read. The field and parameter annotations must agree so that Simple XML can build the immutable
 * instance through its constructor.
 */
@Root(name = "CurrencyConversion")
data class RTRCurrencyConversion(

        @field:SerializedName("CustomerApprovedFlag")
        @field:Element(name = "CustomerApprovedFlag", required = true)
        @param:Element(name = "CustomerApprovedFlag", required = true)
        val customerApprovedFlag: Boolean,

        @field:SerializedName("ConvertedAmount")
        @field:Element(name = "ConvertedAmount", required = true)
        @param:Element(name = "ConvertedAmount", required = true)
        val convertedAmount: RTRAmount,

        @field:SerializedName("Rate")
        @field:Element(name = "Rate", required = false)
        @param:Element(name = "Rate", required = false)
        val rate: String? = null,

        @field:SerializedName("Markup")
        @field:Element(name = "Markup", required = false)
        @param:Element(name = "Markup", required = false)
        val markup: String? = null,

        @field:SerializedName("Commission")
        @field:Element(name = "Commission", required = false)
        @param:Element(name = "Commission", required = false)
        val commission: String? = null,

        @field:SerializedName("Declaration")
        @field:Element(name = "Declaration", required = false)
        @param:Element(name = "Declaration", required = false)
        val declaration: String? = null
)
