/*
 * Maps each AskForMotoResultConfirmation value to its matching MOTO confirmation prompt.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.transactions.AskForMotoResultConfirmation;

public class MotoConfirmationPromptMapper {
    /**
     * A null argument makes the enum switch throw a NullPointerException.
     */
    public LocalizationPrompt getConfirmationPrompt(AskForMotoResultConfirmation motoResultConfirmation) {
        switch (motoResultConfirmation) {
            case ADDRESS_MATCH_ONLY:
                return LocalizationPrompt.ASK_FOR_MOTO_RESULT_CONFIRMATION_ADDRESS_MATCH_ONLY;
            case ALL_MATCH:
                return LocalizationPrompt.ASK_FOR_MOTO_RESULT_CONFIRMATION_ALL_MATCH;
            case CVV_MATCH_ONLY:
                return LocalizationPrompt.ASK_FOR_MOTO_RESULT_CONFIRMATION_CVV_MATCH_ONLY;
            case DATA_NOT_CHECKED:
                return LocalizationPrompt.ASK_FOR_MOTO_RESULT_CONFIRMATION_DATA_NOT_CHECKED;
            case NO_DATA_MATCHES:
                return LocalizationPrompt.ASK_FOR_MOTO_RESULT_CONFIRMATION_NO_DATA_MATCHES;
        }
        // Any constant not listed above falls through to the data-not-checked prompt.
        return LocalizationPrompt.ASK_FOR_MOTO_RESULT_CONFIRMATION_DATA_NOT_CHECKED;
    }
}
