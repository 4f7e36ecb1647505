/*
 * A Simple XML transform pairing each RTRForceEntryMode with its value text.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRForceEntryModeTransformer : Transform<RTRForceEntryMode> {

    override fun write(value: RTRForceEntryMode?): String {
        // An empty string stands for a null mode.
        return value?.value ?: (value?.name ?: "")
    }

    override fun read(value: String?): RTRForceEntryMode? {
        // Text that matches no constant reads as null.
        return RTRForceEntryMode.values().firstOrNull { it.value == value }
    }
}
