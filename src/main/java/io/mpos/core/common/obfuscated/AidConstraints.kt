/*
 * Holds two ordered lists of AID-to-priority pairs, preferred and standard, both empty unless
 * given. Equality, hashing and text form are written by hand over exactly these two lists, so two
 * instances match only when both lists hold equal entries in the same order.
 */
package io.mpos.core.common.obfuscated

class AidConstraints(
    val preferredPriorities: List<AidPriorityEntry> = emptyList(),
    val standardPriorities: List<AidPriorityEntry> = emptyList()
) {

    data class AidPriorityEntry(val aid: String, val priority: Int) {
        override fun toString(): String {
            return "Entry(aid=$aid, priority=$priority)"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AidConstraints) return false

        if (preferredPriorities != other.preferredPriorities) return false
        if (standardPriorities != other.standardPriorities) return false

        return true
    }

    override fun hashCode(): Int {
        var result = preferredPriorities.hashCode()
        result = 31 * result + standardPriorities.hashCode()
        return result
    }

    override fun toString(): String {
        return "AidConstraints(preferredPriorities=$preferredPriorities, standardPriorities=$standardPriorities)"
    }
}
