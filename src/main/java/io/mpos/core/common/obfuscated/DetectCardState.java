package io.mpos.core.common.obfuscated;

/**
 * States that select which interfaces and prompt the card detection workflow uses.
 */
public enum DetectCardState {
    CARD_NOT_SUPPORTED,
    WAITING_FOR_CARD,
    WAITING_FOR_CARD_ICC_ONLY,
    WAITING_FOR_CARD_ALLOW_CONTACTLESS_UPGRADE,
    INSERT_REQUIRED,
    MAGSTRIPE_FALLBACK_ALLOWED, // indicates that fallback to magstripe is currently possible
    WAITING_FOR_CARD_ZERO_CVM_REQUIRED;
}
