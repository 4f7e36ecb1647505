/*
 * Orders applications by ascending index, treating a missing index as undefinedIndex; with 255,
 * the indexes 1, null and 3 sort as 1, 3, null.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.DefaultApplicationInformation
import kotlin.comparisons.compareValues

internal class ApplicationIndexComparator(private val undefinedIndex: Int) :
    Comparator<DefaultApplicationInformation> {

    override fun compare(app1: DefaultApplicationInformation, app2: DefaultApplicationInformation): Int {
        val index1 = app1.index ?: undefinedIndex
        val index2 = app2.index ?: undefinedIndex
        return compareValues(index1, index2)
    }
}
