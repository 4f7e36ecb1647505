/*
 * Three outcomes of waiting for card removal: success, cancel with a reason from
 * AbstractCardProcessingModule, or failure with an error.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;

/**
 * Result of waiting for the card to be removed.
 */
public interface CardProcessingRemoveCardListener {

    void success(PaymentAccessory accessory);

    void cancel(PaymentAccessory accessory, AbstractCardProcessingModule.CancelReason cancelReason);

    void failure(PaymentAccessory accessory, MposError error);
}
