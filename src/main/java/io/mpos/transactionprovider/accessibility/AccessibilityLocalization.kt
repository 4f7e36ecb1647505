package io.mpos.transactionprovider.accessibility

import io.mpos.core.common.obfuscated.RnibTextKey
import io.mpos.transactions.Currency
import java.math.BigDecimal

/**
 * Supplies spoken phrases: an introduction built from a transaction amount and currency, and fixed
 * texts looked up by key.
 */
internal interface AccessibilityLocalization {

    fun rnibIntro(transactionAmount: BigDecimal, transactionCurrency: Currency): String

    fun rnibText(key: RnibTextKey): String
}
