package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;

import java.util.Locale;

/**
 * Callback for a language switch on an accessory.
 */
public interface LanguageSwitchListener  extends GenericOperationSuccessFailureListener<Accessory, Locale> {
}
