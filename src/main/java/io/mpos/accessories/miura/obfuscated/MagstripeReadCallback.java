/*
 * Receives the outcome of a magstripe read for ReadCardComponent. Each callback first detaches the
 * reporting handler from the accessory chain, then calls finish. Errors end the read as failures,
 * any cancellation reason ends it as aborted, and a read card ends it as success.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultCardDetails;

final class MagstripeReadCallback implements CardProcessingListener {

    private ReadCardComponent component;

    MagstripeReadCallback(ReadCardComponent component) {
        this.component = component;
    }

    @Override
    public final void onError(ResponseHandler responseHandler, MposError mposError) {
        component.accessory.removeChainHandler(responseHandler);
        new StringBuilder("error :").append(mposError);
        component.finish(false, null, mposError);
    }

    @Override
    public final void onCancel(ResponseHandler responseHandler, AbstractCardProcessingModule.CancelReason cancelReason) {
        component.accessory.removeChainHandler(responseHandler);
        new StringBuilder("cancel Reason :").append(cancelReason.name());
        // Every cancel reason is reported the same way, as an abort with no error.
        component.finish(true, null, null);
    }

    @Override
    public final void onCardRead(ResponseHandler responseHandler, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation) {
        component.accessory.removeChainHandler(responseHandler);
        new StringBuilder("magstripe information : ").append(magstripeInformation);
        // Only the magstripe information goes into the card details; the reported card type is not
        // used.
        DefaultCardDetails cardDetails = new DefaultCardDetails(magstripeInformation);
        component.finish(false, cardDetails, null);
    }
}
