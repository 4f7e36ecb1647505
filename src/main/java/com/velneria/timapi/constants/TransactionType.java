/*
 * The two kinds of financial transaction, written to the wire by name.
 */
package com.velneria.timapi.constants;

/**
 * Financial transactions.
 */
public enum TransactionType {
    PURCHASE,
    REVERSAL
}
