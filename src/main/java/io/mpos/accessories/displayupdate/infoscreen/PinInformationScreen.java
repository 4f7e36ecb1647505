/*
 * Information screen whose prompt follows the status of the held PIN information: a completed
 * status gives PIN OK and an incorrect status gives PIN wrong.
 */
package io.mpos.accessories.displayupdate.infoscreen;

import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.PinInformationStatus;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.localization.LocalizationPrompt;

class PinInformationScreen extends InformationToDisplay {
    private PinInformation pinInformation;

    PinInformationScreen(PinInformation pinInformation, DelayConfig delayConfig) {
        super(delayConfig);
        this.pinInformation = pinInformation;
    }

    /**
     * Any other status yields null, so no prompt is chosen. The status is read again on each call,
     * so later changes to the PIN information show through.
     */
    private LocalizationPrompt getPromptFromPinInformation(PinInformation pinInformation) {

        LocalizationPrompt prompt = null;

        if (pinInformation.getStatus() == PinInformationStatus.COMPLETED) {
            prompt = LocalizationPrompt.PIN_OK;
        } else if (pinInformation.getStatus() == PinInformationStatus.INCORRECT) {
            prompt = LocalizationPrompt.PIN_WRONG;
        }
        return prompt;
    }

    @Override
    public LocalizationPrompt getLocalizationPrompt() {
        return getPromptFromPinInformation(pinInformation);
    }
}
