/*
 * Describes one group of transaction totals that Simple XML can read and write as XML and Gson as
 * JSON, using the same names in both. Scalar values travel as attributes of the TransactionTotals
 * element. Payment and loyalty totals travel as repeated child elements. Each property has its
 * Gson name on the field and its Simple XML annotation twice, once on the field and once on the
 * constructor parameter, so Simple XML can fill these read-only properties through the
 * constructor.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Only PaymentInstrumentType is required, so reading XML without it fails; any other missing
 * attribute or list leaves its property at the null default. Both lists are inline, so each entry
 * is its own PaymentTotals or LoyaltyTotals element placed directly inside TransactionTotals with
 * no wrapping element. For example, two payment entries appear as two sibling PaymentTotals
 * elements next to any LoyaltyTotals elements.
 */
@Root(name = "TransactionTotals")
data class RTRTransactionTotals(
    @field:SerializedName("PaymentInstrumentType") @field:Attribute(name = "PaymentInstrumentType", required = true) @Attribute(name = "PaymentInstrumentType", required = true) val paymentInstrumentType: RTRPaymentInstrumentType,
    @field:SerializedName("PaymentTotals") @field:ElementList(entry = "PaymentTotals", required = false, inline = true) @ElementList(entry = "PaymentTotals", required = false, inline = true) val paymentTotals: List<RTRPaymentTotals>? = null,
    @field:SerializedName("LoyaltyTotals") @field:ElementList(entry = "LoyaltyTotals", required = false, inline = true) @ElementList(entry = "LoyaltyTotals", required = false, inline = true) val loyaltyTotals: List<RTRLoyaltyTotals>? = null,
    @field:SerializedName("AcquirerID") @field:Attribute(name = "AcquirerID", required = false) @Attribute(name = "AcquirerID", required = false) val acquirerId: String? = null,
    @field:SerializedName("ErrorCondition") @field:Attribute(name = "ErrorCondition", required = false) @Attribute(name = "ErrorCondition", required = false) val errorCondition: RTRErrorConditionType? = null,
    @field:SerializedName("HostReconciliationID") @field:Attribute(name = "HostReconciliationID", required = false) @Attribute(name = "HostReconciliationID", required = false) val hostReconciliationID: String? = null,
    @field:SerializedName("CardBrand") @field:Attribute(name = "CardBrand", required = false) @Attribute(name = "CardBrand", required = false) val cardBrand: String? = null,
    @field:SerializedName("POIID") @field:Attribute(name = "POIID", required = false) @Attribute(name = "POIID", required = false) val poiId: String? = null,
    @field:SerializedName("SaleID") @field:Attribute(name = "SaleID", required = false) @Attribute(name = "SaleID", required = false) val saleID: String? = null,
    @field:SerializedName("OperatorID") @field:Attribute(name = "OperatorID", required = false) @Attribute(name = "OperatorID", required = false) val operatorID: String? = null,
    @field:SerializedName("TotalsGroupID") @field:Attribute(name = "TotalsGroupID", required = false) @Attribute(name = "TotalsGroupID", required = false) val totalsGroupID: String? = null,
    @field:SerializedName("PaymentCurrency") @field:Attribute(name = "PaymentCurrency", required = false) @Attribute(name = "PaymentCurrency", required = false) val paymentCurrency: String? = null,
    @field:SerializedName("LoyaltyUnit") @field:Attribute(name = "LoyaltyUnit", required = false) @Attribute(name = "LoyaltyUnit", required = false) val loyaltyUnit: RTRLoyaltyUnit? = null,
    @field:SerializedName("LoyaltyCurrency") @field:Attribute(name = "LoyaltyCurrency", required = false) @Attribute(name = "LoyaltyCurrency", required = false) val loyaltyCurrency: String? = null
)
