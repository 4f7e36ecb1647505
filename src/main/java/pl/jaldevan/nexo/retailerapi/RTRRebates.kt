package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import java.math.BigDecimal

/**
 * Rebates
 *
 * Rebates related info
 *
 * @property totalRebate Total rebates amount
 * @property rebateLabel To be used when printing to display info about the REBATE (e.g. company
 * name or campaign)
 * @property saleItemRebate Array of Sale Item Rebate
 * @constructor Create empty Rtr rebates
 */
@Root(name = "Rebates")
data class RTRRebates(
    @SerializedName("TotalRebate")
    @field:Element(name = "TotalRebate", required = false)
    @Element(name = "TotalRebate", required = false)
    val totalRebate: BigDecimal? = null,
    @SerializedName("RebateLabel")
    @field:Element(name = "RebateLabel", required = false)
    @Element(name = "RebateLabel", required = false)
    val rebateLabel: String? = null,
    @SerializedName("SaleItemRebate")
    @field:ElementList(entry="SaleItemRebate", inline=true, required=false)
    @ElementList(entry="SaleItemRebate", inline=true, required=false)
    val saleItemRebate: List<RTRSaleItemRebate>? = null
)
