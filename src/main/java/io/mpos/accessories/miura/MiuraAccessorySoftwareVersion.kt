package io.mpos.accessories.miura

import io.mpos.accessories.AccessorySoftwareVersion
import io.mpos.logger.logWarn

/**
 * Software version of a Miura accessory, expected as two parts separated by a dash.
 */
internal class MiuraAccessorySoftwareVersion(version: String): AccessorySoftwareVersion<MiuraAccessorySoftwareVersion>(version) {

    /**
     * @return the version numbers that are comparable.
     */
    override fun getVersionParts(): Array<Int> {
        val parts = version.split("-").toTypedArray()

        // A version without exactly two parts is only logged; parsing continues with however many
        // parts exist.
        if (parts.size != 2) {
            val warnString = "Miura version (%s) does not have 2 parts.".format(version)
            logWarn("MiuraAccessorySoftwareVersion", warnString)
        }

        // convert strings to integers and return comparable array of version numbers
        // remove trailing alpha characters from the last part
        val lastIndex = parts.size - 1
        // Strips every letter in the last part, so "12-3b" parses to [12, 3]; a part left empty or
        // still non-numeric makes toInt throw NumberFormatException.
        parts[lastIndex] = parts[lastIndex].replace("[A-Za-z]".toRegex(), "")
        return Array(parts.size) { parts[it].toInt() }
    }
}
