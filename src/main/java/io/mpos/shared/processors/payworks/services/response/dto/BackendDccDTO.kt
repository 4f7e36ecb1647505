/*
 * Mutable internal holder for a backend currency-conversion lookup result. Every field defaults to
 * null except options, which starts as an empty set, so readers must null-check all other fields
 * before use.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.transactions.Currency
import io.mpos.transactions.DccLookupStatus
import io.mpos.transactions.DccOptions
import io.mpos.transactions.DccStatusDetails

import java.math.BigDecimal
import java.util.EnumSet

internal data class BackendDccDTO(
    var lookupStatus: DccLookupStatus? = null,
    var convertedCurrency: Currency? = null,
    var convertedAmount: BigDecimal? = null,
    var rate: BigDecimal? = null,
    var markup: BigDecimal? = null,
    var conversionHint: String? = null,
    var statusDetails: DccStatusDetails? = null,
    var options: EnumSet<DccOptions>? = EnumSet.noneOf(DccOptions::class.java)
)
