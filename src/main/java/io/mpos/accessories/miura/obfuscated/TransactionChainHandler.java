/*
 * Drives a card transaction on the accessory and maps its EMV results onto the DefaultTransaction.
 * sendRequest sends the authorisation command with the amount, the currency and the card entry
 * mode that a subclass supplies through createRequestBuilder. handleArqc, handleTc and handleAac
 * take the tag lists of the three cryptogram outcomes; each stores card data on the payment
 * details and informs listener2. On failure, handleFailure records the outcome in the inherited
 * result fields and sends an abort, and abort later turns that stored result into the matching
 * listener2 call.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionFailed;
import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.EmvHelper;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagApplicationIdentifier;
import io.mpos.specs.emv.TagApplicationLabelISOLatin1;
import io.mpos.specs.emv.TagIssuerCodeTableIndex;
import io.mpos.specs.emv.TagPreferredApplicationNameISOLatin1;
import io.mpos.specs.emv.TagTransactionType;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;

import java.util.ArrayList;
import java.util.Date;

public abstract class TransactionChainHandler extends ResponseHandler {

    /**
     * Receives every transaction outcome; it is final and set only in the constructor.
     */
    final TransactionCallback listener2;
    /**
     * Read only by handleAac to choose the online branch; no method of this class assigns it, so
     * it stays false unless it is set from elsewhere.
     */
    boolean online;
    DefaultTransaction transaction;
    /**
     * These three flags make handleArqc, handleAac and handleTc act at most once per handler;
     * nothing resets them, not even setTransaction.
     */
    private boolean arqcHandled;
    private boolean aacHandled;
    private boolean tcHandled;

    public TransactionChainHandler(MiuraPaymentAccessory accessory, DefaultTransaction transaction, TransactionCallback listener2) {
        super(accessory);
        this.transaction = transaction;
        this.listener2 = listener2;
    }

    /**
     * Edits strippedTlvs in place. It finds the first transaction type tag among the non-private
     * tags and, for a refund, replaces every array entry equal to it with a transaction type tag
     * holding "20".
     */
    private void rewriteRefundType(TlvObject[] strippedTlvs) {
        TlvObject[] nonPrivateTags = TLVHelper.stripAllPrivateTags(strippedTlvs);
        TLVHelper.serializeFlatTlvObjects(nonPrivateTags);
        PrimitiveTlv tag = TLVHelper.findFirstPrimitiveItemInArray(TagTransactionType.TAG_BYTES, nonPrivateTags);
        if (tag != null && TransactionType.REFUND.equals(transaction.getType())) {
            for (int i = 0; i < strippedTlvs.length; i++) {
                if (strippedTlvs[i].equals(tag)) {
                    strippedTlvs[i] = TagTransactionType.create("20");
                }
            }
        }
    }

    /**
     * Builds the authorisation request. The amount is formatted with its currency in the
     * accessory's locale, and the ISO currency number and exponent become decimal strings, so
     * number 978 with exponent 2 is sent as "978" and "2". The refund, offline and forced zero CVM
     * limit flags come from the transaction, and the card entry mode comes from
     * createRequestBuilder.
     */
    private void sendAmountRequest() {
        Currency currency = transaction.getCurrency();
        CurrencyWrapper wrapper = new CurrencyWrapper(currency, accessory.getLocale());
        String amount = wrapper.formatAmountAndCurrency(transaction.getAmount());
        String isoCurrencyNumber = String.format("%d", wrapper.getIsoNumber());
        String currencyExponent = String.format("%d", wrapper.getExponent());
        boolean isRefund = transaction.getType().isRefund();
        boolean offline = transaction.getMode() == TransactionMode.OFFLINE;
        // Requires the payment details to be a DefaultPaymentDetails; the cast fails for any other
        // type.
        boolean forceZeroCvmLimit = ((DefaultPaymentDetails) transaction.getPaymentDetails()).getForceZeroCvmLimit();
        TransactionAuthorisationCommand command = new TransactionAuthorisationCommand(amount, isRefund, isoCurrencyNumber, currencyExponent, new Date(), true, true, null, createRequestBuilder(), offline, forceZeroCvmLimit);
        MiuraIsoPacket packet = command.toPacket();
        accessory.sendData(packet.serialize());
    }

    /**
     * Maps the failure reason onto the inherited result fields without telling the listener. Card
     * removal and user cancel become CANCELED with a cancel reason. Unsupported cards and ICC read
     * errors become ERROR with fallback allowed. An invalid or silent card becomes ERROR without
     * fallback, and any other reason becomes FAILED. abort reads these fields later, so they must
     * be set before it runs.
     */
    protected void handleFailure(MiuraResponseTransactionFailed response) {
        AbstractCardProcessingModule.CancelReason cancelReason2;
        switch (response.getReason()) {
            case NoSmartCard:
                result = ProcessResult.CANCELED;
                cancelReason2 = AbstractCardProcessingModule.CancelReason.CARD_REMOVED;
                cancelReason = cancelReason2;
                break;
            case UserCanceled:
                result = ProcessResult.CANCELED;
                cancelReason2 = AbstractCardProcessingModule.CancelReason.USER_CANCELED;
                cancelReason = cancelReason2;
                break;
            case UnsupportedCard:
                result = ProcessResult.ERROR;
                emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED;
                fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                break;
            case ICCReadError:
                result = ProcessResult.ERROR;
                emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_ICC_ERROR;
                fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                break;
            case InvalidCardOrNoCardResponse:
                result = ProcessResult.ERROR;
                emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_RESPONDING;
                fallbackStatus = AbstractCardProcessingModule.FallbackStatus.NOT_ALLOWED;
                break;
            default:
                result = ProcessResult.FAILED;
                break;
        }
        // in all cases we are going to send abort
        state = AbortState.AWAITING_TRANSACTION_ABORT;
        MiuraIsoPacket packet = new AbortCommand().toPacket();
        accessory.sendData(packet.serialize());
    }

    /**
     * Left empty, so errors routed through the inherited onError reach nobody; this handler
     * reports only through listener2.
     */
    @Override
    public final void onError(DefaultMposError error) {
    }

    /**
     * Replaces the transaction that later handler calls read and pass to listener2; the once-only
     * flags stay as they are.
     */
    public final void setTransaction(DefaultTransaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Stores the ICC data and the application identity on the payment details. The name is the
     * preferred application name when that tag has a value and the issuer code table index reads
     * "1"; otherwise it is the application label, and failing that a name CardHelper derives from
     * the AID and the masked card data. For example, with a preferred name present but index "2",
     * the label is used. A missing AID becomes an empty array.
     */
    protected void applyIccData(ArrayList<TlvObject> tlvObjects) {
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(paymentDetails);
        IccInformation iccInformation = MiuraPaymentAccessory.extractIccInformationFromIccData(tlvObjects);
        wrapper.setIccInformation(iccInformation);
        PrimitiveTlv tagDOL = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationIdentifier.TAG_BYTES, tlvObjects);
        PrimitiveTlv tagLabel = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationLabelISOLatin1.TAG_BYTES, tlvObjects);
        PrimitiveTlv tagPreferredApplicationName = TLVHelper.findFirstPrimitiveItemInArray(TagPreferredApplicationNameISOLatin1.TAG_BYTES, tlvObjects);
        PrimitiveTlv tagIssuerCodeTableIndex = TLVHelper.findFirstPrimitiveItemInArray(TagIssuerCodeTableIndex.TAG_BYTES, tlvObjects);
        byte[] applicationId = TLVHelper.isTlvNotNullAndContainsValue(tagDOL) ? tagDOL.getValue() : new byte[0];
        String label;
        if (TLVHelper.isTlvNotNullAndContainsValue(tagPreferredApplicationName) && TLVHelper.isTlvNotNullAndContainsValue(tagIssuerCodeTableIndex) && "1".equalsIgnoreCase(TagIssuerCodeTableIndex.wrap(tagIssuerCodeTableIndex).getValueAsString())) {
            label = TagPreferredApplicationNameISOLatin1.wrap(tagPreferredApplicationName).getValueAsString();
        } else if (TLVHelper.isTlvNotNullAndContainsValue(tagLabel)) {
            label = TagApplicationLabelISOLatin1.wrap(tagLabel).getValueAsString();
        } else {
            label = CardHelper.nameForAID(applicationId, iccInformation.getMaskedAccountNumber(), iccInformation.getMaskedTrack2());
        }
        new StringBuilder("got applicationId: ").append(ByteHelper.toHexShortString(applicationId));
        new StringBuilder("label: ").append(label);
        wrapper.setApplicationIdentifier(applicationId);
        wrapper.setApplicationName(label);
    }

    @Override
    public void sendRequest() {
        sendAmountRequest();
    }

    protected void handleArqc(ArrayList<TlvObject> arqcTlvs) {

        if (arqcHandled) {
            return;
        }
        arqcHandled = true;

        applyIccData(arqcTlvs);

        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(((DefaultPaymentDetails)(transaction.getPaymentDetails())));

        PaymentDetailsCustomerVerificationDetailed cvm;

        // Contactless sources take the verification method from the accessory's NFC parser; all
        // other sources take it from the ARQC tags through EmvHelper.
        if (transaction.getPaymentDetails().getSource() == PaymentDetailsSource.NFC_ICC ||
            transaction.getPaymentDetails().getSource() == PaymentDetailsSource.NFC_MAGSTRIPE) {
            cvm = accessory.extractNfcCustomerVerificationDetailedFromIccData(arqcTlvs);
        } else {
            cvm = EmvHelper.getCustomerVerificationDetailedFromArqc(arqcTlvs);
        }

        // an unknown verification method is treated as signature
        if (cvm == PaymentDetailsCustomerVerificationDetailed.UNKNOWN) {
            cvm = PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
        }

        ((DefaultPaymentDetails)transaction.getPaymentDetails()).setCustomerVerificationDetailed(cvm);

        // Private tags are dropped before the ARQC data is stored; the refund rewrite below does
        // on this array what rewriteRefundType does.
        TlvObject[] arqcTlvsNonPrivate = TLVHelper.stripAllPrivateTags(arqcTlvs);

        PrimitiveTlv tag = TLVHelper.findFirstPrimitiveItemInArray(TagTransactionType.TAG_BYTES, arqcTlvsNonPrivate);
        if (tag != null && TransactionType.REFUND.equals(transaction.getType())) {
            for (int i = 0; i < arqcTlvsNonPrivate.length; i++) {
                if (arqcTlvsNonPrivate[i].equals(tag)) {
                    arqcTlvsNonPrivate[i] = TagTransactionType.create("20");
                }
            }
        }

        wrapper.setDataArqc(arqcTlvsNonPrivate);


        // When listener2 declines the transaction, it gets only an update, and onTransactionReady
        // is not called.
        if (!listener2.canProcess(transaction)) {
            listener2.onTransactionUpdated(this, transaction);
            return;
        }


        if (listener2 != null) {
            listener2.onTransactionReady(transaction);
        }

    }

    /**
     * Stores the TC data without private tags after applying the ICC data, then reports the
     * transaction as started.
     */
    protected void handleTc(ArrayList<TlvObject> tcTlvs) {
        if (tcHandled) {
            return;
        }
        tcHandled = true;
        applyIccData(tcTlvs);
        new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails()).setDataTc(TLVHelper.stripAllPrivateTags(tcTlvs));
        if (listener2 != null) {
            listener2.onTransactionStarted(this, transaction);
        }
    }

    /**
     * There are three outcomes. Online, the AAC data gets the refund rewrite, is stored as ARQC
     * data and the listener gets an update. Offline with status ERROR, it is stored as AAC data
     * and the transaction's own error is reported. Otherwise it is stored as AAC data and the
     * transaction is reported completed.
     */
    protected void handleAac(ArrayList<TlvObject> aacTlvs) {
        if (aacHandled) {
            return;
        }
        aacHandled = true;
        applyIccData(aacTlvs);
        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        TlvObject[] aacTlvsNonPrivate = TLVHelper.stripAllPrivateTags(aacTlvs);

        if (online) {
            rewriteRefundType(aacTlvsNonPrivate);

            wrapper.setDataArqc(aacTlvsNonPrivate);
            if (listener2 != null) {
                listener2.onTransactionUpdated(this, transaction);
            }
        } else if (transaction.getStatus() == TransactionStatus.ERROR) {
            wrapper.setDataAac(aacTlvsNonPrivate);
            if (listener2 != null) {
                listener2.onTransactionError(this, transaction, transaction.getError());
            }
        } else {
            wrapper.setDataAac(aacTlvsNonPrivate);
            if (listener2 != null) {
                listener2.onTransactionCompleted(this, transaction);
            }
        }
    }

    /**
     * Subclasses supply the card entry mode put into each authorisation request, including one
     * resent after a timeout.
     */
    protected abstract TransactionAuthorisationCommand.CardEntryMode createRequestBuilder();

    /**
     * The notify methods pass on the fields set by handleFailure; each does nothing when listener2
     * is null.
     */
    protected final void notifyCanceled() {
        if (listener2 != null) {
            listener2.onTransactionCancelled(this, transaction, cancelReason);
        }
    }

    protected final void notifyError2() {
        if (listener2 != null) {
            listener2.onEmvError(this, transaction, emvErrorType, fallbackStatus);
        }
    }

    /**
     * Reports a generic accessory error, not the failure reason.
     */
    protected final void notifyFailed() {
        if (listener2 != null) {
            listener2.onTransactionError(this, transaction, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        }
    }

    /**
     * Turns the result stored by handleFailure into one listener2 call. RESULT_OK only logs, and
     * TIMED_OUT starts over by sending a new authorisation request instead of notifying.
     */
    protected final void abort() {
        if (result == ProcessResult.RESULT_OK) {
            Log.e("MiuraTransactionChainHandler", "Abort transaction reached with handler result ok!");
        } else if (result == ProcessResult.CANCELED) {
            notifyCanceled();
        } else if (result == ProcessResult.ERROR) {
            notifyError2();
        } else if (result == ProcessResult.FAILED) {
            notifyFailed();
        } else if (result == ProcessResult.TIMED_OUT) {
            sendAmountRequest();
        }
    }
}
