/*
 * Information screen that always shows the invalid card start date prompt for the configured
 * information display time.
 */
package io.mpos.accessories.displayupdate.infoscreen;

import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.localization.LocalizationPrompt;

class InvalidStartDateScreen extends InformationToDisplay {
    InvalidStartDateScreen(DelayConfig delayConfig) {
        super(delayConfig);
    }

    @Override
    public LocalizationPrompt getLocalizationPrompt() {
        return LocalizationPrompt.CARD_INVALID_START_DATE;
    }
}
