/*
 * Simple XML transform converting RTRAuthenticationMethod to and from its value string.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

internal class RTRAuthenticationMethodTransformer : Transform<RTRAuthenticationMethod> {
    /**
     * Returns null for an unmatched or null string instead of throwing.
     */
    override fun read(value: String?): RTRAuthenticationMethod? {
        return RTRAuthenticationMethod.values().firstOrNull { rtrAuthenticationType ->
            rtrAuthenticationType.value == value
        }
    }

    /**
     * Falls back to the constant's name, then to an empty string for null.
     */
    override fun write(value: RTRAuthenticationMethod?): String {
        return value?.value ?: value?.name ?: ""
    }
}
