/*
 * Drives card processing on the payment accessory by building one chain handler per operation and
 * registering it through addAndSetupChainHandler. Each handler reports back through a callback
 * that first removes that same handler from the accessory and then passes the outcome to the
 * caller's listener, so the handler is detached before the listener runs. Most callbacks skip a
 * null listener, but requestPIN's callbacks do not check. startTransaction keeps the NFC
 * transaction handler in a field that setNewTransaction uses later. detectCardRemoval pairs its
 * handler with a timeout through a shared flag, so removal success is reported at most once.
 */
package io.mpos.accessories.miura.modules;

import bolts.Task;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.obfuscated.AccessoryContext;
import io.mpos.accessories.miura.obfuscated.CardProcessingChainHandler;
import io.mpos.accessories.miura.obfuscated.CardProcessingListener;
import io.mpos.accessories.miura.obfuscated.CardStatusHandler2;
import io.mpos.accessories.miura.obfuscated.ConditionalAbortHandler;
import io.mpos.accessories.miura.obfuscated.IccTransactionHandler;
import io.mpos.accessories.miura.obfuscated.IssuerScriptHandler;
import io.mpos.accessories.miura.obfuscated.MiuraNfcTransactionHandler;
import io.mpos.accessories.miura.obfuscated.MiuraOnlinePinHandler;
import io.mpos.accessories.miura.obfuscated.MiuraOnlinePinResult;
import io.mpos.accessories.miura.obfuscated.ResponseHandler;
import io.mpos.accessories.miura.obfuscated.TransactionChainHandler;
import io.mpos.accessories.miura.obfuscated.UnsolicitedChainHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelBypassFailureListener;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.evaluator.AidEvaluator;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function1;

public class MiuraCardProcessingModule extends AbstractCardProcessingModule {

    /**
     * Assigned only by the NFC branch of startTransaction; an ICC start leaves it untouched, so it
     * still refers to an earlier NFC handler, or is null if there was none.
     */
    private MiuraNfcTransactionHandler transactionHandler;

    public MiuraCardProcessingModule(PaymentAccessory accessory) {
        super(accessory);
    }

    @Override
    public void abortTransaction(final DefaultTransaction transaction, final CardProcessingAbortTransactionListener listener) {
        PaymentDetailsSource paymentDetailsSource = transaction.getPaymentDetails().getSource();
        // Only the two contactless sources ask the abort handler for a reversal: NFC_ICC and
        // NFC_MAGSTRIPE give true, and any other source gives false. getPaymentDetails() must not
        // return null here.
        final boolean hasReversal = paymentDetailsSource == PaymentDetailsSource.NFC_ICC || paymentDetailsSource == PaymentDetailsSource.NFC_MAGSTRIPE;
        ConditionalAbortHandler conditionalAbortHandler = new ConditionalAbortHandler((MiuraPaymentAccessory) this.mAccessory, hasReversal, new AccessoryContext() {
            @Override
            public void onSuccess(ResponseHandler responseHandler) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(responseHandler);
                if (listener != null) {
                    listener.success(mAccessory, transaction);
                }
            }

            @Override
            public void onFailure(ResponseHandler responseHandler, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(responseHandler);
                if (listener != null) {
                    listener.failure(mAccessory, transaction, error);
                }
            }
        });
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(conditionalAbortHandler);
    }

    @Override
    public void continueTransactionWithOnlineAuthorization(final DefaultTransaction transaction, final boolean authorizedOnline, final CardProcessingContinueTransactionListener listener) {
        // authorizedOnline and the transaction are passed to the handler unchanged; this method
        // adds nothing beyond wiring the handler to the listener.
        IssuerScriptHandler issuerScriptHandler = new IssuerScriptHandler((MiuraPaymentAccessory) this.mAccessory, new AccessoryContext() {
            @Override
            public void onSuccess(ResponseHandler responseHandler) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(responseHandler);
                if (listener != null) {
                    listener.success(mAccessory, transaction);
                }
            }

            @Override
            public void onFailure(ResponseHandler responseHandler, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(responseHandler);
                if (listener != null) {
                    listener.failure(mAccessory, transaction, error);
                }
            }
        }, authorizedOnline, transaction);
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(issuerScriptHandler);
    }

    @Override
    public void detectCardOnInterface(EnumSet<ActiveInterface> activeInterfaces, EnumSet<CardProcessingTrait> traits, final CardProcessingDetectCardListener listener) {
        // The opt-out flag is true only when traits contains OPT_OUT_AVAILABLE; no other trait is
        // passed on, and activeInterfaces goes to the handler unchanged.
        CardStatusHandler2 cardStatusHandler2 = new CardStatusHandler2((MiuraPaymentAccessory) this.mAccessory, new CardProcessingListener() {
            @Override
            public void onCardRead(ResponseHandler responseHandler, CardType cardType, MagstripeInformation magstripeInformation) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(responseHandler);
                if (listener != null) {
                    listener.success(mAccessory, cardType, magstripeInformation);
                }
            }

            @Override
            public void onCancel(ResponseHandler responseHandler, CancelReason cancelReason) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(responseHandler);
                if (listener != null) {
                    listener.cancel(mAccessory, cancelReason);
                }
            }

            @Override
            public void onError(ResponseHandler responseHandler, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(responseHandler);
                if (listener != null) {
                    listener.failure(mAccessory, error);
                }
            }
        }, activeInterfaces, traits.contains(CardProcessingTrait.OPT_OUT_AVAILABLE));

        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(cardStatusHandler2);
    }

    @Override
    public void detectCardRemoval(final CardProcessingRemoveCardListener listener, final boolean silent) {
        // A fresh flag per call keeps a finished earlier removal from suppressing this one. Each
        // call's timeout holds its own flag, so an earlier timeout does not read the new one.
        final AtomicBoolean notified = new AtomicBoolean(false);
        UnsolicitedChainHandler chainHandler = new UnsolicitedChainHandler((MiuraPaymentAccessory) this.mAccessory, new AccessoryContext() {
            @Override
            public void onSuccess(ResponseHandler responseHandler) {
                // getAndSet makes success and the timeout exclude each other: whichever flips the
                // flag first removes the handler and reports success, and the other then sees true
                // and does nothing.
                if (!notified.getAndSet(true)) {
                    ((MiuraPaymentAccessory) mAccessory).removeChainHandler(responseHandler);
                    notifyRemovalSuccess(listener);
                }
            }

            @Override
            public void onFailure(ResponseHandler responseHandler, MposError error) {
                // Failure sets the flag without testing it, which stops a later timeout from also
                // reporting success; the failure itself is always forwarded.
                notified.set(true);
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(responseHandler);
                if (listener != null) {
                    listener.failure(mAccessory, error);
                }
            }
        }, (responseHandler, cancelReason) -> {
            // A silent cancel leaves the flag false and the handler registered, so the timeout
            // later removes the handler and reports success. A non-silent cancel sets the flag so
            // the timeout stays quiet.
            if (!silent) {
                notified.set(true);
            }
            onRemovalCancelled(silent, listener, responseHandler, cancelReason);
        });
        // The delay starts before the handler is registered; when it ends, onRemovalTimeout treats
        // a removal that has not been answered as a success.
        Task.delay(CARD_REMOVAL_TIMEOUT_MILLISECONDS).continueWith((task1) -> onRemovalTimeout(chainHandler, listener, notified, task1));
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(chainHandler);
    }

    @Override
    public void requestPIN(final DefaultTransaction transaction, final boolean mayBypass, final CardProcessingRequestPINListener listener) {
        // Unlike the other operations, these callbacks use the listener without a null check, so a
        // null listener throws NullPointerException once the handler reports.
        MiuraOnlinePinHandler pinHandler = new MiuraOnlinePinHandler((MiuraPaymentAccessory) this.mAccessory, transaction, mayBypass, new GenericOperationSuccessCancelBypassFailureListener() {
            // Each callback casts its first argument to MiuraOnlinePinHandler in order to remove
            // it, so the handler has to pass itself as that argument.
            @Override
            public void onOperationBypass(Object o) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler((MiuraOnlinePinHandler) o);
                listener.bypass(mAccessory, transaction);
            }

            @Override
            public void onOperationCancel(Object o) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler((MiuraOnlinePinHandler) o);
                listener.cancel(mAccessory, transaction);
            }

            @Override
            public void onOperationFailure(Object o, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler((MiuraOnlinePinHandler) o);
                listener.failure(mAccessory, transaction, error);
            }

            @Override
            public void onOperationSuccess(Object o, Object o2) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler((MiuraOnlinePinHandler) o);
                // The second argument must be a MiuraOnlinePinResult; its PIN block, key serial,
                // random data and PIN parameters are passed to the listener in that order.
                MiuraOnlinePinResult result = (MiuraOnlinePinResult) o2;
                listener.success(mAccessory, transaction, result.getPinBlock(), result.getKeySerial(), result.getRandomData(), result.getPinParams());
            }
        });

        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(pinHandler);
    }

    @Override
    public void setNewTransaction(DefaultTransaction defaultTransaction) {
        // Needs an earlier NFC startTransaction, since only that branch assigns
        // transactionHandler; the new transaction is handed to that NFC handler.
        transactionHandler.setTransaction(defaultTransaction);
    }

    @Override
    public void startTransaction(DefaultTransaction transaction, boolean mayBypass, AidEvaluator aidEvaluator, EnumSet<ProcessingOptions.Behavior> processingBehavior, EnumSet<ActiveInterface> interfaces, Function1<? super ActiveInterface, ? extends CardProcessingStartTransactionListener> listenerFunction) {
        // NFC takes precedence: any set that contains NFC goes to the contactless handler, even
        // when ICC is also in the set.
        if (interfaces.contains(ActiveInterface.NFC)) {
            // The set is cloned so the caller's EnumSet keeps NFC; for {ICC, NFC}, the NFC handler
            // receives {ICC} as its remaining interfaces.
            EnumSet<ActiveInterface> activeInterfaces = interfaces.clone();
            activeInterfaces.remove(ActiveInterface.NFC);

            // listenerFunction is invoked once, with the interface that the handler serves: NFC
            // here and ICC in the branch below.
            CardProcessingStartTransactionListener listener = listenerFunction.invoke(ActiveInterface.NFC);
            final CardProcessingChainHandler cardProcessingChainHandler = new CardProcessingChainHandler(listener, (MiuraPaymentAccessory) this.mAccessory);
            transactionHandler =
                    new MiuraNfcTransactionHandler(
                            (MiuraPaymentAccessory) this.mAccessory,
                            transaction,
                            activeInterfaces,
                            cardProcessingChainHandler);
            ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(transactionHandler);
            return;
        }

        // Any set without NFC, an empty one included, falls through to the ICC handler, and the
        // interfaces parameter is not passed on.
        CardProcessingStartTransactionListener listener = listenerFunction.invoke(ActiveInterface.ICC);
        final CardProcessingChainHandler cardProcessingChainHandler = new CardProcessingChainHandler(listener, (MiuraPaymentAccessory) this.mAccessory);
        // This handler is held only in a local variable, so setNewTransaction cannot reach it.
        TransactionChainHandler transactionChainHandler = new IccTransactionHandler((MiuraPaymentAccessory) this.mAccessory, transaction, cardProcessingChainHandler);
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(transactionChainHandler);
    }

    /**
     * Runs when the removal delay ends; it returns null because the continuation's result type is
     * Void and nothing reads the result.
     */
    private Void onRemovalTimeout(UnsolicitedChainHandler chainHandler, CardProcessingRemoveCardListener listener, AtomicBoolean notified, Task task) {
        if (!notified.getAndSet(true)) {
            ((MiuraPaymentAccessory) mAccessory).removeChainHandler(chainHandler);
            notifyRemovalSuccess(listener);
        }
        return null;
    }

    private void notifyRemovalSuccess(CardProcessingRemoveCardListener listener) {
        if (listener != null) {
            listener.success(mAccessory);
        }
    }

    /**
     * A silent cancel does nothing here: the handler stays registered and the listener is not
     * called, which leaves the outcome to the timeout.
     */
    private void onRemovalCancelled(boolean silent, CardProcessingRemoveCardListener listener, ResponseHandler responseHandler, CancelReason cancelReason) {
        if (silent) {
            return;
        }
        ((MiuraPaymentAccessory) mAccessory).removeChainHandler(responseHandler);
        if (listener != null) {
            listener.cancel(mAccessory, cancelReason);
        }
    }
}
