/*
 * Describes one instalment option as an immutable value that both Gson and Simple XML can map.
 * Each property has three annotations: SerializedName gives the JSON key, the field annotation
 * tells Simple where the value sits when writing, and the matching param annotation lets Simple
 * build the object through the constructor when reading, because the vals have no setters. Every
 * property is nullable with a null default and required = false, so any absent key or attribute
 * stays null.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Maps to an Instalment element. InstalmentType entries are inline child elements with no wrapper
 * element, the other properties are XML attributes, and the amount properties are typed as
 * strings.
 */
@Root(name = "Instalment")
data class RTRInstalment(
    @SerializedName("InstalmentType")
    @field:ElementList(entry = "InstalmentType", inline = true, required = false)
    @param:ElementList(entry = "InstalmentType", inline = true, required = false)
    val instalmentType: List<RTRInstalmentType>? = null,
    @SerializedName("SequenceNumber")
    @field:Attribute(name = "SequenceNumber", required = false)
    @param:Attribute(name = "SequenceNumber", required = false)
    val sequenceNumber: Int? = null,
    @SerializedName("PlanID")
    @field:Attribute(name = "PlanID", required = false)
    @param:Attribute(name = "PlanID", required = false)
    val planID: String? = null,
    @SerializedName("Period")
    @field:Attribute(name = "Period", required = false)
    @param:Attribute(name = "Period", required = false)
    val period: Int? = null,
    @SerializedName("PeriodUnit")
    @field:Attribute(name = "PeriodUnit", required = false)
    @param:Attribute(name = "PeriodUnit", required = false)
    val periodUnit: String? = null,
    @SerializedName("FirstPaymentDate")
    @field:Attribute(name = "FirstPaymentDate", required = false)
    @param:Attribute(name = "FirstPaymentDate", required = false)
    val firstPaymentDate: String? = null,
    @SerializedName("TotalNbOfPayments")
    @field:Attribute(name = "TotalNbOfPayments", required = false)
    @param:Attribute(name = "TotalNbOfPayments", required = false)
    val totalNbOfPayments: Int? = null,
    @SerializedName("CumulativeAmount")
    @field:Attribute(name = "CumulativeAmount", required = false)
    @param:Attribute(name = "CumulativeAmount", required = false)
    val cumulativeAmount: String? = null,
    @SerializedName("FirstAmount")
    @field:Attribute(name = "FirstAmount", required = false)
    @param:Attribute(name = "FirstAmount", required = false)
    val firstAmount: String? = null,
    @SerializedName("Charges")
    @field:Attribute(name = "Charges", required = false)
    @param:Attribute(name = "Charges", required = false)
    val charges: String? = null
)
