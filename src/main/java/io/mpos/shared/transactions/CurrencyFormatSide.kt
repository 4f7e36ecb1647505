package io.mpos.shared.transactions

/**
 *  Enum value representing the side of an amount that the currency indicator should be drawn at
 */
enum class CurrencyFormatSide {
    /**
     * Describes the side of the amount that the currency indicator is supposed to be drawn on.
     */
    LEFT,
    /**
     * Describes the side of the amount that the currency indicator is supposed to be drawn on.
     */
    RIGHT
}
