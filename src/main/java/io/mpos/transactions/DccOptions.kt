package io.mpos.transactions

/**
 * The value string matches the constant name, so a renamed constant must keep its old value to
 * stay compatible.
 */
enum class DccOptions(val value: String) {

    /**
     * Enables the country selection dialog with country flags for Dynamic Currency Conversion (DCC).
     */
    DCC_DIALOG_COUNTRY_FLAGS("DCC_DIALOG_COUNTRY_FLAGS")
}
