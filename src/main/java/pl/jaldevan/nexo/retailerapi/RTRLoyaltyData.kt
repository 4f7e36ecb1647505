package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Data identifying the loyalty card, consumer, loyalty request type,
 * rewards/accounts and amounts to redeem or accrue.
 */
@Root(name = "LoyaltyData")
data class RTRLoyaltyData(
    /**
     * Data allowing the system to access a specific loyalty account or assimilate the loyalty data.
     */
    @field:SerializedName("CardAcquisitionReference")
    @field:ElementList(entry = "CardAcquisitionReference", inline = true, required = false)
    @param:ElementList(entry = "CardAcquisitionReference", inline = true, required = false)
    val cardAcquisitionReference: List<RTRCardAcquisitionReference>? = null,

    /**
     * Loyalty account on which the operation is done.
     * Structure describing the loyalty account identifier, and the loyalty account information.
     */
    @field:SerializedName("LoyaltyAccountID")
    @field:ElementList(entry = "LoyaltyAccountID", inline = true, required = false)
    @param:ElementList(entry = "LoyaltyAccountID", inline = true, required = false)
    val loyaltyAccountID: List<RTRLoyaltyAccountID>? = null,

    /**
     * Specify the amount and loyalty units to be transferred.
     */
    @field:SerializedName("LoyaltyAmount")
    @field:Element(name = "LoyaltyAmount", required = false)
    @param:Element(name = "LoyaltyAmount", required = false)
    val loyaltyAmount: RTRLoyaltyAmount? = null
)
