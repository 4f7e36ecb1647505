package io.mpos.accessories

/**
 * A software version of an accessory. Subclasses split the version text into numbers; versions are
 * compared number by number from the left, a missing number counting as 0. toString gives the text.
 */
abstract class AccessorySoftwareVersion<T : AccessorySoftwareVersion<T>>(val version: String) : Comparable<T> {

    /**
     * Called on every comparison, for both sides, so it should be cheap to build.
     */
    abstract fun getVersionParts(): Array<Int>

    override fun compareTo(other: T): Int {
        val own = getVersionParts()
        val others = other.getVersionParts()
        for (i in 0 until maxOf(own.size, others.size)) {
            // getOrElse pads the shorter version with 0, so 1.2 equals 1.2.0, and 1.10 is greater
            // than 1.9 because parts are compared as numbers.
            val result = own.getOrElse(i) { 0 }.compareTo(others.getOrElse(i) { 0 })
            if (result != 0) {
                return result
            }
        }
        return 0
    }

    fun isLowerThan(other: T): Boolean = compareTo(other) < 0

    fun isGreaterThanOrEqualTo(other: T): Boolean = compareTo(other) >= 0

    override fun toString(): String = version
}
