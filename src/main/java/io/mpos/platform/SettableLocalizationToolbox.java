/*
 * Adds a locale setter to LocalizationToolbox for platforms where the locale can be changed.
 */
package io.mpos.platform;

import java.util.Locale;

public interface SettableLocalizationToolbox extends LocalizationToolbox {

    void setLocale(Locale locale);

}
