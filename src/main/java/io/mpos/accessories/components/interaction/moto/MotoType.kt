package io.mpos.accessories.components.interaction.moto

/**
 * An enumeration to specify how the MOTO process should be conducted.
 */
enum class MotoType {
    /**
     * Only the two order types here are accepted by MotoStrategy and AskForOrderTypeListener.
     */
    MAIL_ORDER,
    TELEPHONE_ORDER
}
