/*
 * Sorts applications by ascending index, with a missing index replaced by undefinedIndex; with
 * 255, the indexes 7, null and 2 give 2, 7, null.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.DefaultApplicationInformation
import kotlin.comparisons.compareValues

internal class FallbackIndexComparator(private val undefinedIndex: Int) : Comparator<DefaultApplicationInformation> {

    override fun compare(app1: DefaultApplicationInformation, app2: DefaultApplicationInformation): Int {
        val index1 = app1.index ?: undefinedIndex
        val index2 = app2.index ?: undefinedIndex
        return compareValues(index1, index2)
    }
}
