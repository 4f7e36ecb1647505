/*
 * Models a tip value that is either a fixed amount or a percentage of the transaction amount, and
 * getAmount turns either form into a BigDecimal for a given TransactionAmount. The asAmount and
 * asPercentage extension properties wrap a BigDecimal in one case or the other. The Jackson
 * Deserializer builds an instance from a JSON object's "amount" or "percentage" field.
 */
package io.mpos.shared.transactionprovider.processparameters.steps.tipping

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import io.mpos.shared.transactions.TransactionAmount
import io.mpos.shared.transactions.percentageOfAmount
import java.io.Serializable
import java.math.BigDecimal

sealed class AmountOrPercentage : Serializable {

    data class Amount(val amount: BigDecimal) : AmountOrPercentage() {
        override fun getAmount(originalAmount: TransactionAmount): BigDecimal = amount
    }

    data class Percentage(val percentage: BigDecimal) : AmountOrPercentage() {
        override fun getAmount(originalAmount: TransactionAmount): BigDecimal =
                originalAmount.percentageOfAmount(percentage).amount
    }
    
    abstract fun getAmount(originalAmount: TransactionAmount): BigDecimal

    companion object {
        val BigDecimal.asAmount: AmountOrPercentage.Amount
            get() = Amount(this)

        val BigDecimal.asPercentage: AmountOrPercentage.Percentage
            get() = Percentage(this)

        class Deserializer : JsonDeserializer<AmountOrPercentage>() {
            override fun deserialize(jsonParser: JsonParser?, deserializationContext: DeserializationContext?): AmountOrPercentage {
                val node: JsonNode? = jsonParser?.run { codec?.readTree(jsonParser) }
                // If both fields are present, "amount" wins. If neither is present, or the parser
                // is null, an Exception naming the node is thrown. A value whose text isn't
                // numeric makes the BigDecimal constructor throw.
                node?.get("amount")?.let {
                    return Amount(BigDecimal(it.asText()))
                } ?: node?.get("percentage")?.let {
                    return Percentage(BigDecimal(it.asText()))
                } ?: throw Exception("Unable to deserialize $node")
            }

        }
    }


}
