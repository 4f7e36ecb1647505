package io.mpos.transactionprovider.accessibility

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Holds localized phrases read from the JSON "rnib" property as a string map.
 */
internal data class AccessibilityLocalizationData(
        @param:JsonProperty("rnib")
        val rnib: Map<String, String>
)
