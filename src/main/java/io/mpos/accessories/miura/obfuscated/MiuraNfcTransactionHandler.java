/*
 * Runs a contactless transaction on the accessory while watching for the card to be inserted or
 * swiped instead. sendRequest sends a card detection request and then lets the parent start the
 * transaction in NFC entry mode. onResponse routes authorisation, decline and approval results to
 * the parent's handlers and card-status messages to the switch-over logic. state3 records which
 * path won: once an NFC result is accepted, card-status changes are ignored, and once another
 * interface is seen, NFC results are dropped. A switch to chip or magstripe reaches onCardRead
 * only after both a card-status message and an other-interface failure have arrived, in either
 * order.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseAbort;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionApproved;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionDeclined;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionFailed;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionOnlineAuthorisation;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Manages the NFC transaction flow between the mPOS SDK and the accessory.
 */
public final class MiuraNfcTransactionHandler extends TransactionChainHandler {

    /**
     * UNKNOWN until a path is chosen. NFC once an authorisation, approval or decline result is
     * accepted. ALTERNATIVE_CARD when the other-interface failure came first.
     * ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED when the card-status message came first.
     */
    enum NfcState {
        UNKNOWN,
        NFC,
        ALTERNATIVE_CARD,
        ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED
    }

    /**
     * Interfaces allowed besides NFC. A card seen on an interface missing from this set is ignored
     * for magstripe, or reported as an EMV error for chip.
     */
    private EnumSet<AbstractCardProcessingModule.ActiveInterface> activeInterfaces;
    /**
     * Makes applyIccData take the payment details source from the first batch of ICC data only.
     */
    private boolean sourceSet = false;
    /**
     * Chip card type saved from a card-insert status message and reported when the other-interface
     * failure arrives later; magstripe detection does not set it.
     */
    private AbstractCardProcessingModule.CardType cardType;
    private NfcState state3 = NfcState.UNKNOWN;

    public MiuraNfcTransactionHandler(MiuraPaymentAccessory paymentAccessory, DefaultTransaction transaction,
                                      EnumSet<AbstractCardProcessingModule.ActiveInterface> activeInterfaces,
                                      TransactionCallback listener)
    {
        super(paymentAccessory, transaction, listener);
        this.activeInterfaces = activeInterfaces;
    }

    private void notifyCardDetected(AbstractCardProcessingModule.CardType type, MagstripeInformation data) {
        if (listener2 != null) {
            listener2.onCardRead(this, transaction, type, data);
        }
    }

    @Override
    protected final void handleFailure(MiuraResponseTransactionFailed message) {
        if (state3 == NfcState.ALTERNATIVE_CARD) {
            // failures are ignored while another card interface is in use
            return;
        }

        // Each reason sets result plus either a cancel reason or an EMV error type with fallback
        // allowed, then notifies. Both ICC fallback reasons map to the same interface-switch
        // error, and NFCError and NFCRestartNFC both map to CARD_NOT_SUPPORTED.
        switch (message.getReason()) {
            case UserCanceled:
                result = ProcessResult.CANCELED;
                cancelReason = AbstractCardProcessingModule.CancelReason.USER_CANCELED;
                notifyCanceled();
                break;
            case NFCTimedOut:
                result = ProcessResult.TIMED_OUT;
                cancelReason = AbstractCardProcessingModule.CancelReason.NFC_TIMED_OUT;
                notifyCanceled();
                break;
            case NFCError:
                result = ProcessResult.ERROR;
                emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED;
                fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                notifyError2();
                break;
            case NFCFallbackToICCOnly:
                result = ProcessResult.ERROR;
                emvErrorType = AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED;
                fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                notifyError2();
                break;
            case NFCFallbackToICCorMSR:
                result = ProcessResult.ERROR;
                emvErrorType = AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED;
                fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                notifyError2();
                break;
            case NFCRestartNFC:
                result = ProcessResult.ERROR;
                emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED;
                fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                notifyError2();
                break;
            case NFCOtherInterfaceIccUsed:
            case NFCOtherInterfaceMagstripeUsed:
                // the card was used on another interface while NFC processing was running

                if (state3 == NfcState.UNKNOWN) {
                    // processing just started
                    state3 = NfcState.ALTERNATIVE_CARD;
                } else if (state3 == NfcState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED) {
                    // The card-status message came first and stored cardType, so the switch is
                    // reported now, with no magstripe data.
                    notifyCardDetected(cardType, null);
                }

                break;
            default:
                // Any reason not listed above ends the transaction as FAILED.
                result = ProcessResult.FAILED;
                notifyFailed();
                break;
        }
    }

    @Override
    protected final void applyIccData(ArrayList<TlvObject> items) {
        super.applyIccData(items);

        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        PaymentDetailsIccWrapper paymentDetailsWrapper = new PaymentDetailsIccWrapper(paymentDetails);
        // The source comes from the contactless transaction type item if the items contain one,
        // and is otherwise UNKNOWN. It is not revisited on later calls, even if a later batch
        // carries that item.
        if (!sourceSet) {
            PaymentDetailsSource source = PaymentDetailsSource.UNKNOWN;
            PrimitiveTlv primitiveTlv = TLVHelper.findFirstPrimitiveItemInArray(ByteHelper.intToStrippedByteArray(ContactlessTransactionTypeTlv.TAG_VALUE), items);
            if (primitiveTlv != null) {
                ContactlessTransactionTypeTlv tlv = ContactlessTransactionTypeTlv.fromPrimitive(primitiveTlv);
                source = tlv.getSource();
            }
            paymentDetails.setSource(source);
            sourceSet = true;
        }
        
        // The scheme is recomputed on every call from the application identifier, masked account
        // number and masked track 2 in the ICC information.
        paymentDetails.setScheme(CardHelper.schemeForAid(paymentDetailsWrapper.getApplicationIdentifier(), paymentDetailsWrapper.getIccInformation().getMaskedAccountNumber(), paymentDetailsWrapper.getIccInformation().getMaskedTrack2()));
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[]{
                MiuraResponseTransactionOnlineAuthorisation.class,
                MiuraResponseTransactionDeclined.class,
                MiuraResponseTransactionFailed.class,
                MiuraResponseTransactionApproved.class,
                MiuraUnsolicitedCardStatusChanged.class,
                MiuraResponseAbort.class
        };
    }

    @Override
    public final void sendRequest() {
        // A card detection request goes out before the parent's request; the card-status messages
        // it relates to are among the response classes listed above.
        MiuraIsoPacket packet = new CardDetectionRequest((byte) 29).toPacket();
        accessory.sendData(packet.serialize());

        super.sendRequest();
    }

    @Override
    public final void onResponse(MiuraResponse response) {
        StringBuilder str = new StringBuilder();

        str.append("handling: status=")
                .append(state)
                .append(" class=")
                .append(response.getClass())
                .append(" message=")
                .append(response);

        // Results are routed by response type. The handleArqc, handleAac and handleTc overrides
        // below drop them once another interface has been chosen.
        if (response instanceof MiuraResponseTransactionOnlineAuthorisation) {
            MiuraResponseTransactionOnlineAuthorisation getOnlineAuthorization = (MiuraResponseTransactionOnlineAuthorisation) response;
            handleArqc(getOnlineAuthorization.getTemplateItems());
        } else if (response instanceof MiuraResponseTransactionDeclined) {
            MiuraResponseTransactionDeclined transactionDeclined = (MiuraResponseTransactionDeclined) response;
            handleAac(transactionDeclined.getTemplateItems());
        } else if (response instanceof MiuraUnsolicitedCardStatusChanged) {
            if (state3 == NfcState.NFC) {
                // NFC processing has produced a result: ignore card connectivity changes.
                return;
            }
            MiuraUnsolicitedCardStatusChanged cardStatus = (MiuraUnsolicitedCardStatusChanged) response;

            // A card-status message that fails validation is logged as hex TLV and ends the
            // transaction with an accessory error.
            if (!isValidResponse(response)) {
                Log.e("MiuraNFCTxHandler", "SwipeCard received illegal message: " + ByteHelper.toHexShortString(cardStatus.getTlv().serialize()));
                listener2.onTransactionError(this, transaction, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
                return;
            }

            AbstractCardProcessingModule.CardType type = AbstractCardProcessingModule.CardType.UNKNOWN;
            // Magstripe detection is checked first, and a set insert flag below overrides the
            // type. Example: detected, inserted and swiped with both interfaces active gives EMV.
            if (cardStatus.getCardDetected()) {
                if (!activeInterfaces.contains(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE)) {
                    // magstripe interface is not active: ignore the card
                    return;
                }
                type = AbstractCardProcessingModule.CardType.MAGSTRIPE;
            }

            if (cardStatus.getCardInserted()) {
                // An inserted card with the chip interface disabled is reported as an EMV error
                // with fallback allowed, and nothing else happens.
                if (!activeInterfaces.contains(AbstractCardProcessingModule.ActiveInterface.ICC)) {
                    listener2.onEmvError(this, transaction, AbstractCardProcessingModule.EmvErrorType.INTERFACE_DISABLED, AbstractCardProcessingModule.FallbackStatus.ALLOWED);
                    return;
                }
                if (cardStatus.getCardSwiped()) {
                    type = AbstractCardProcessingModule.CardType.EMV;
                } else {
                    type = AbstractCardProcessingModule.CardType.ICC;
                }
                cardType = type;
            }

            // Only a detected or inserted card is acted on; a status message with neither flag
            // leaves state3 unchanged.
            if (type != AbstractCardProcessingModule.CardType.UNKNOWN) {
                new StringBuilder("active technology=").append(state3);
                if (state3 == NfcState.UNKNOWN) {
                    // processing just started
                    state3 = NfcState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED;
                }
                MagstripeInformation data = null;

                // Magstripe data is built from the status message fields; chip types carry no
                // data.
                if (type == AbstractCardProcessingModule.CardType.MAGSTRIPE) {
                    data = new MagstripeInformation(cardStatus.getCardNumber());
                    data.setRawTrack2(cardStatus.getCardData());
                    data.setUnencryptedTrack3(cardStatus.getTrack3());
                    data.setSredData(cardStatus.getCardholderName());
                    data.setSredKSN(cardStatus.getExpiryDate());
                }

                // The switch is reported here only when the other-interface failure already
                // arrived. In the awaiting state, handleFailure reports it later with the stored
                // cardType.
                if (state3 == NfcState.ALTERNATIVE_CARD) {
                    notifyCardDetected(type, data);
                }
            }
        } else if (response instanceof MiuraResponseTransactionApproved) {
            MiuraResponseTransactionApproved transactionApproved = (MiuraResponseTransactionApproved) response;
            handleTc(transactionApproved.getTemplateItems());
        } else if (state == AbortState.AWAITING_TRANSACTION_ABORT && response instanceof MiuraResponseAbort) {
            abort();
        } else if (!isValidResponse(response) && response instanceof MiuraResponseTransactionFailed) {
            MiuraResponseTransactionFailed transactionFailed = (MiuraResponseTransactionFailed) response;
            handleFailure(transactionFailed);
        }
    }

    @Override
    protected final void handleArqc(ArrayList<TlvObject> items) {
        // Once another interface has taken over, the result is dropped. Otherwise state3 becomes
        // NFC, so card-status changes that arrive later are ignored.
        if (state3 == NfcState.ALTERNATIVE_CARD || state3 == NfcState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED) {
            return;
        }

        state3 = NfcState.NFC;
        super.handleArqc(items);
    }

    @Override
    protected final void handleTc(ArrayList<TlvObject> items) {
        // Same guard and state change as handleArqc, for an approval result.
        if (state3 == NfcState.ALTERNATIVE_CARD || state3 == NfcState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED) {
            return;
        }

        state3 = NfcState.NFC;
        super.handleTc(items);
    }

    @Override
    protected final void handleAac(ArrayList<TlvObject> items) {
        // Same guard and state change as handleArqc, for a decline result.
        if (state3 == NfcState.ALTERNATIVE_CARD || state3 == NfcState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED) {
            return;
        }

        state3 = NfcState.NFC;
        super.handleAac(items);
    }

    @Override
    protected final TransactionAuthorisationCommand.CardEntryMode createRequestBuilder() {
        // Supplies NFC as the card entry mode to the parent.
        return TransactionAuthorisationCommand.CardEntryMode.NFC;
    }

}
