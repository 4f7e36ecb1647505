package io.mpos.accessories.components

/**
 * A component of an accessory (card reader, printer, scanner, ...). A Kotlin interface, because
 * Kotlin components override type and isBusy as properties; Java implements getType() and isBusy().
 */
interface AccessoryComponent {

    /**
     * Callers look up components by this type through Accessory.getAccessoryComponent.
     */
    val type: AccessoryComponentType

    /**
     * True while the component runs an operation.
     */
    val isBusy: Boolean

    /**
     * Aborts the operation that runs, if any.
     */
    fun abort()
}
