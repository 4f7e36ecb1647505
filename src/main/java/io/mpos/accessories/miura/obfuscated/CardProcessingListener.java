/*
 * Callback for card processing run by a response handler: it reports an error, a cancel with its
 * reason, or a card that was read, together with its card type and magstripe data.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;

public interface CardProcessingListener {
    void onError(ResponseHandler handler, MposError error);
    void onCancel(ResponseHandler handler, AbstractCardProcessingModule.CancelReason cancelReason);
    void onCardRead(ResponseHandler handler, AbstractCardProcessingModule.CardType source, MagstripeInformation info);

}
