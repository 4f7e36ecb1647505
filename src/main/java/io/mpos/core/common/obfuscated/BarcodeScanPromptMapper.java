/*
 * Maps each barcode scan state to the localized prompt shown for it. The three connection-phase
 * states share the accessory-connecting prompt, and any state without its own case falls back to
 * NONE.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.transactionprovider.BarcodeScanStateDetails;

/*package*/ class BarcodeScanPromptMapper {
    public static LocalizationPrompt toPrompt(BarcodeScanStateDetails details) {
        // A null details value throws a NullPointerException here, as switching on a null enum
        // does.
        switch (details) {
            case CONNECTING_TO_ACCESSORY:
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_READER:
            case INITIALIZED:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CONNECTING;
            case ABORTED:
                return LocalizationPrompt.ABORTED;
            case FAILED:
                return LocalizationPrompt.FAILED;
            case WAITING_FOR_SCAN:
                return LocalizationPrompt.BARCODE_SCANNER_ACTIVE;
            case COMPLETED:
                return LocalizationPrompt.COMPLETED;
            default:
                return LocalizationPrompt.NONE;
        }
    }
}
