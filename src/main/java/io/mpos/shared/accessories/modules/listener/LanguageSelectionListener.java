/*
 * Language selection callback: success delivers a Locale, failure delivers an MposError, and
 * aborted delivers an AbortReason.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.interaction.AbortReason;

import java.util.Locale;

public interface LanguageSelectionListener extends GenericOperationSuccessFailureListener<Accessory, Locale> {
    void aborted(AbortReason reason);
}
