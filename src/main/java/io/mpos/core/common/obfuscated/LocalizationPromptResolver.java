package io.mpos.core.common.obfuscated;

import io.mpos.shared.localization.LocalizationPromptParameters;

/**
 * Turns a prompt with its parameters into the lines of text to show.
 */
public interface LocalizationPromptResolver {

    /**
     * Each element of the returned array is one line of text to show.
     */
    String[] resolve(LocalizationPromptParameters parameters);
}
