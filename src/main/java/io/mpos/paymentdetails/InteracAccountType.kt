/*
 * Enumerates two Interac account types, checking and savings, with no further data.
 */
package io.mpos.paymentdetails

enum class InteracAccountType {
    CHECKING, SAVINGS
}
