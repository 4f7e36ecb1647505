/*
 * Information screen that always shows the expired card prompt for the configured information
 * display time.
 */
package io.mpos.accessories.displayupdate.infoscreen;

import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.localization.LocalizationPrompt;

class ExpiredApplicationScreen extends InformationToDisplay {
    ExpiredApplicationScreen(DelayConfig delayConfig) {
        super(delayConfig);
    }

    @Override
    public LocalizationPrompt getLocalizationPrompt() {
        return LocalizationPrompt.EXPIRED_CARD;
    }
}
