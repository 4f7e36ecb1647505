/*
 * A Simple XML transform that maps RTRCustomerOrderReq to and from its value text.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRCustomerOrderReqTransformer : Transform<RTRCustomerOrderReq> {

    override fun write(value: RTRCustomerOrderReq?): String {
        // A null constant is written as an empty string.
        return value?.value ?: (value?.name ?: "")
    }

    override fun read(value: String?): RTRCustomerOrderReq? {
        // Unmatched text gives null instead of an exception.
        return RTRCustomerOrderReq.values().firstOrNull { it.value == value }
    }
}
