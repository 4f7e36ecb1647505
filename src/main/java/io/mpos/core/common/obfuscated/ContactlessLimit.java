/*
 * Tells the contactless upgrade whether the ordinary limit or a zero CVM limit applies.
 */
package io.mpos.core.common.obfuscated;

public enum ContactlessLimit {
    CONTACTLESS,
    CONTACTLESS_CVM_LIMIT_ZERO
}
