/*
 * Pairs a request id and header info with the parsed request body, typed Any.
 */
package pl.jaldevan.nexo.retailernetwork.model.common

import pl.jaldevan.nexo.domain.retailer.RetailerRequestId

data class RetailerRequestInfo(
    val requestId: RetailerRequestId,
    val requestInfo: RetailerMessageInfo,
    val request: Any
)
