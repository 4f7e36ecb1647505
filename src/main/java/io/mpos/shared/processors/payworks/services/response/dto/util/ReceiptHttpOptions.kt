/*
 * Holds a receipt locale, region, timezone and optional maximum line length; NON_NULL makes
 * Jackson leave maxLineLength out of the JSON when it is null.
 */
package io.mpos.shared.processors.payworks.services.response.dto.util

import com.fasterxml.jackson.annotation.JsonInclude

@JsonInclude(JsonInclude.Include.NON_NULL)
data class ReceiptHttpOptions(val locale : String,
                              val region: String,
                              val timezone: String,
                              val maxLineLength: Int?) {

}
