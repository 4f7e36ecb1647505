/*
 * Base for information screens: each subclass picks a prompt, and the display time comes from the
 * delay configuration unless a subclass overrides it.
 */
package io.mpos.accessories.displayupdate.infoscreen;

import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.localization.LocalizationPrompt;

public abstract class InformationToDisplay {
    private final DelayConfig delayConfig;

    public InformationToDisplay(DelayConfig delayConfig) {
        this.delayConfig = delayConfig;
    }

    public long getDisplayTime() {
        return delayConfig.getInformationDisplayTimeout();
    }

    public abstract LocalizationPrompt getLocalizationPrompt();
}
