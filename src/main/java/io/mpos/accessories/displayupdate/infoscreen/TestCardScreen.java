/*
 * Information screen that always shows the test card prompt for the configured information display
 * time.
 */
package io.mpos.accessories.displayupdate.infoscreen;

import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.localization.LocalizationPrompt;

class TestCardScreen extends InformationToDisplay {
    TestCardScreen(DelayConfig delayConfig) {
        super(delayConfig);
    }

    @Override
    public LocalizationPrompt getLocalizationPrompt() {
        return LocalizationPrompt.TEST_CARD;
    }
}
