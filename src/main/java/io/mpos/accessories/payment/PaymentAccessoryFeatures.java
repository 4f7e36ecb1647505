package io.mpos.accessories.payment;

/**
 * What a payment accessory can do (held in EnumSets).
 */
public enum PaymentAccessoryFeatures {
    /**
     * NONE is a value of its own, so an EnumSet holding only NONE is still not empty.
     */
    NONE,
    MAGNETIC_STRIPE,
    ICC,
    NFC,
    KEYPAD,
    DISPLAY,
    NO_LIGHTS_DISPLAY,
    PIN_ENCRYPTION,
    SRED_ENCRYPTION,
    EMV_KERNEL,
    OFFLINE_PIN,
    ONLINE_TRANSACTIONS,
    REFUND,
    SCA_ONLINE_PIN_SUPPORT,
    SCA_SECOND_TAP_WITH_FORCE_CVM_LIMIT_TO_ZERO,
    YELLOW_KEY_ON_NFC,
    ANDROID_EMBEDDED
}
