/*
 * Turns transaction callbacks from response handlers into calls on a
 * CardProcessingStartTransactionListener, and passes the accessory along with each event. Every
 * callback that receives a ResponseHandler first removes that handler from the accessory's chain
 * and only then calls the listener, so the finished handler is out of the chain before the
 * listener reacts. onTransactionReady and canProcess take no handler and remove nothing. With a
 * null listener, events are dropped and canProcess answers false.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultTransaction;

public final class CardProcessingChainHandler implements TransactionCallback {

    private CardProcessingStartTransactionListener listener;
    private MiuraPaymentAccessory accessory;

    public CardProcessingChainHandler(CardProcessingStartTransactionListener accessoryCallback, MiuraPaymentAccessory accessory) {
        this.listener = accessoryCallback;
        this.accessory = accessory;
    }

    @Override
    public final void onTransactionStarted(ResponseHandler handler, DefaultTransaction transaction) {
        // Removal comes before the listener call, so the handler is already out of the chain while
        // the listener runs.
        accessory.removeChainHandler(handler);

        if (listener != null) {
            listener.approved(accessory, transaction);
        }
    }

    @Override
    public final void onTransactionError(ResponseHandler handler, DefaultTransaction transaction, MposError error) {
        accessory.removeChainHandler(handler);

        if (listener != null) {
            listener.failure(accessory, transaction, error);
        }
    }

    @Override
    public final boolean canProcess(DefaultTransaction transaction) {
        if (listener != null) {
            return listener.continueAfterIdentification(accessory, transaction);
        } else {
            return false;
        }
    }

    @Override
    public final void onTransactionUpdated(ResponseHandler handler, DefaultTransaction transaction) {
        accessory.removeChainHandler(handler);

        if (listener != null) {
            listener.identified(accessory, transaction);
        }
    }

    @Override
    public final void onTransactionCompleted(ResponseHandler handler, DefaultTransaction transaction) {
        accessory.removeChainHandler(handler);

        // A completed transaction is reported to the listener as declined.
        if (listener != null) {
            listener.declined(accessory, transaction);
        }
    }

    @Override
    public final void onTransactionReady(DefaultTransaction transaction) {
        if (listener != null) {
            listener.onlineAuthorization(accessory, transaction);
        }
    }

    @Override
    public final void onTransactionCancelled(ResponseHandler handler, DefaultTransaction transaction, AbstractCardProcessingModule.CancelReason cancelReason) {
        accessory.removeChainHandler(handler);

        if (listener != null) {
            listener.cancel(accessory, transaction, cancelReason);
        }
    }

    @Override
    public final void onCardRead(ResponseHandler handler, DefaultTransaction transaction, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation) {
        accessory.removeChainHandler(handler);

        if (listener != null) {
            // A card read on this path is forwarded as an alternative card, and the last flag is
            // always false.
            listener.alternativeCard(accessory, transaction, cardType, magstripeInformation, false);
        }
    }

    @Override
    public final void onEmvError(ResponseHandler handler, DefaultTransaction transaction, AbstractCardProcessingModule.EmvErrorType errorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
        accessory.removeChainHandler(handler);

        if (listener != null) {
            listener.emvError(accessory, transaction, errorType, fallbackStatus);
        }
    }
}
