/*
 * Wraps one LocalizationServer, given at construction, behind the LocalizationPromptResolver
 * interface, so callers depend on the interface and never touch the server directly.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;

/**
 * Resolves prompts through the localization server, as centered lines.
 */
public class DefaultLocalizationPromptResolver implements LocalizationPromptResolver {

    private final LocalizationServer localizationServer;

    public DefaultLocalizationPromptResolver(LocalizationServer localizationServer) {
        this.localizationServer = localizationServer;
    }

    @Override
    public String[] resolve(LocalizationPromptParameters parameters) {
        // The array comes back unchanged; nothing here turns a null result into an empty array.
        return localizationServer.getCenteredLocalizationArray(parameters);
    }
}
