package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;

/**
 * Result of waiting for a card: the kind of card and, for a swipe, its magstripe data.
 */
public interface CardProcessingDetectCardListener {

    /**
     * magstripeInformation belongs to a swipe. For other card types, do not rely on it holding
     * swipe data.
     */
    void success(PaymentAccessory accessory, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation);

    /**
     * cancel is not a failure: it gives a CancelReason, not an error.
     */
    void cancel(PaymentAccessory accessory, AbstractCardProcessingModule.CancelReason cancelReason);

    void failure(PaymentAccessory accessory, MposError error);
}
