package io.mpos.shared.tlv.items

/**
 * A wrapper object containing the textual reason for an error that occurred during TLV parsing.
 */
data class TlvError(val message: String) {

    /**
     * Same behaviour as the generated data class equals, spelled out.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is TlvError) return false

        if (message != other.message) return false

        return true
    }

    /**
     * Consistent with equals: only the message is compared.
     */
    override fun hashCode(): Int {
        return message.hashCode()
    }

    override fun toString(): String {
        return "TlvError(message=$message)"
    }
}
