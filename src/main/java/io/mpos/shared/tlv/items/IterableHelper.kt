package io.mpos.shared.tlv.items

/**
 * Does one Iterable of TlvItems contain the exact same TlvItems as another Iterable, in any order?
 */
infix fun Iterable<TlvItem>.contentEquals(other: Iterable<TlvItem>): Boolean {
    // Copied into lists so each input is iterated once, even single-pass iterables.
    val list = this.toList()
    val otherList = other.toList()

    // sizes should be the same
    if (list.size != otherList.size) return false

    // all elements from 'list' should also match an element from 'otherList' exactly once and all indexes of
    // 'otherList' should be hit.
    val otherListMutable = otherList.toMutableList()
    list.forEach { item ->
        val otherIndex = otherListMutable.indexOf(item)
        if (otherIndex < 0) return false
        // Removing the matched element makes duplicates count: [A, A] does not match [A, B].
        otherListMutable.removeAt(otherIndex)
    }

    // Equal sizes plus every item consumed means both sides hold the same multiset.
    return true
}
