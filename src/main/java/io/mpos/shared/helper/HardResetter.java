/*
 * Tears down accessory connections on a best-effort basis. It can first abort transactions still
 * running on payment accessories and then disconnect each accessory. Every abort and disconnect
 * sits in its own try/catch, so one failure only logs a warning and the loop continues. The
 * listeners passed in ignore both success and failure, so outcomes are not reported back.
 */
package io.mpos.shared.helper;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.AbstractAccessory;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.provider.ResourceHandler;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;

import java.util.Set;

/**
 * Helper functions for resetting states
 */
public final class HardResetter {

    private static final String TAG = HardResetter.class.getSimpleName();

    /**
     * Accessories that are not AbstractAccessory instances are skipped.
     */
    public static void cancelConnectingToAccessories(final Set<Accessory> accessories) {
        Log.w(TAG, "Triggering method cancelConnectingToAccessories");
        for(Accessory accessory : accessories) {
            if(accessory instanceof AbstractAccessory) {
                safelyDisconnectAccessory((AbstractAccessory) accessory);
            }
        }
    }

    /**
     * Aborts are attempted only when the resource handler reports an ongoing transaction. In that
     * case each payment accessory with a running transaction gets an abort request. After 100 ms,
     * every accessory in the set is disconnected.
     */
    public static void resetAndDisconnectAccessories(final ResourceHandler resourceHandler, final Set<Accessory> accessories) {
        Log.w(TAG, "Triggering method resetAndDisconnectAccessories");
        if(resourceHandler.isAnyTransactionOngoing()) {
            for(Accessory accessory : accessories) {
                if(accessory instanceof PaymentAccessory) {
                    // The running transaction is cast to DefaultTransaction, so the handler must
                    // return that type for any accessory with a transaction.
                    DefaultTransaction runningTransaction = (DefaultTransaction) resourceHandler.getTransactionRunningOnAccessory(accessory);
                    if(runningTransaction != null) {
                        safelyAbortTransaction((PaymentAccessory) accessory, runningTransaction);
                    }
                }
            }
            // Puts a 100 ms gap between issuing the abort requests and starting the disconnects.
            // Any exception during the sleep is only logged.
            try {
                Thread.sleep(100);
            } catch(Exception e) {
                Log.w(TAG, "Exception while hard resetting: resetAndDisconnectAccessories - sleep thread", e);
            }
        }

        for(final Accessory accessory : accessories) {
            // This cast is unchecked, so every element of the set must be an AbstractAccessory
            // here.
            safelyDisconnectAccessory((AbstractAccessory) accessory);
        }
    }

    /**
     * Starts the abort through the accessory's card-processing module. An exception thrown by the
     * module is logged as a warning instead of propagating.
     */
    private static void safelyAbortTransaction(final PaymentAccessory accessory, final DefaultTransaction runningTransaction) {
        try {
            accessory.getCardProcessingModule().abortTransaction(runningTransaction, new CardProcessingAbortTransactionListener() {
                @Override
                public void success(final PaymentAccessory paymentAccessory, final Transaction transaction) { }

                @Override
                public void failure(final PaymentAccessory paymentAccessory, final Transaction transaction, final MposError error) { }
            });
        } catch(Exception e) {
            Log.w(TAG, "Exception while safely aborting transaction", e);
        }
    }

    /**
     * Starts a disconnect and returns. A synchronous exception is logged as a warning, and the
     * asynchronous result is dropped by the empty listener.
     */
    private static void safelyDisconnectAccessory(AbstractAccessory terminal) {
        try {
            terminal.disconnect(new SuccessFailureListener() {

                @Override
                public void onSuccess(final Object o) { }

                @Override
                public void onFailure(final MposError error) { }
            });
        } catch (Exception e) {
            Log.w(TAG, "Exception while safely disconnecting terminal", e);
        }
    }
}
