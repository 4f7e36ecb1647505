/*
 * Names which copy of a receipt is meant: the customer's or the merchant's.
 */
package io.mpos.core.common.obfuscated;

public enum ReceiptCopyType {
    CUSTOMER, MERCHANT
}
