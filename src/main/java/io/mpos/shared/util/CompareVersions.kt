/*
 * Compares dotted numeric versions part by part, returning true when versionA is at least
 * versionB; a non-numeric part makes toInt throw.
 */
package io.mpos.shared.util

fun isVersionGreaterOrEqual(versionA: String, versionB: String): Boolean {
    require(versionA.isNotEmpty())
    require(versionB.isNotEmpty())

    val partsA = versionA.split(".")
    val partsB = versionB.split(".")

    val minimumVersionPartsCount = minOf(partsA.size, partsB.size)

    for (i in 0 until minimumVersionPartsCount) {
        val partA = partsA[i].toInt()
        val partB = partsB[i].toInt()

        if (partA > partB) {
            return true;
        }

        if (partA < partB) {
            return false;
        }
    }

    if (partsA.size != partsB.size) {
        // Only B's extra parts matter: 1.2 vs 1.2.0 gives true, 1.2 vs 1.2.1 false; a longer A
        // leaves nothing to drop, so it is true.
        val remainingParts = partsB.drop(partsA.size)
        val remainingPartsEqual0 = remainingParts.all { it.toInt() == 0 }
        return remainingPartsEqual0
    }

    return true;
}
