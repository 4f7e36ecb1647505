/*
 * Holds one cash handling device's state for JSON and XML, with Currency and the OK flag as
 * attributes and CoinsOrBills as repeated inline child elements.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * All three parts are required, non-nullable and have no defaults, so Simple XML rejects a
 * CashHandlingDevice tag that lacks any of them.
 */
@Root(name = "CashHandlingDevice")
data class RTRCashHandlingDevice(
  @field:SerializedName("CoinsOrBills")
  @field:ElementList(entry = "CoinsOrBills", inline = true, required = true)
  @param:ElementList(entry = "CoinsOrBills", inline = true, required = true)
  val coinsOrBills: List<RTRCoinsOrBills>,

  @field:SerializedName("CashHandlingOKFlag")
  @field:Attribute(name = "CashHandlingOKFlag", required = true)
  @param:Attribute(name = "CashHandlingOKFlag", required = true)
  val cashHandlingOkFlag: Boolean,

  @field:SerializedName("Currency")
  @field:Attribute(name = "Currency", required = true)
  @param:Attribute(name = "Currency", required = true)
  val currency: String
)
