/*
 * Builds a string of key:value pairs from accessory details, in a fixed order, skipping null
 * fields and ending with a semicolon.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.AccessoryDetails

object AccessoryDetailsFormatter {

    fun format(accessoryDetails: AccessoryDetails): String {
        // With only type and serial set this gives "model:<type>;serialNumber:<serial>;", and with
        // every field null it gives ";" because the postfix is always added.
        return linkedMapOf(
                "model" to accessoryDetails.type,
                "softwareVersion" to accessoryDetails.softwareVersion,
                "firmwareVersion" to accessoryDetails.osVersion,
                "serialNumber" to accessoryDetails.serialNumber
        )
                .filterValues { it != null }
                .map { "${it.key}:${it.value}" }
                .joinToString(separator = ";", postfix = ";")
    }

}
