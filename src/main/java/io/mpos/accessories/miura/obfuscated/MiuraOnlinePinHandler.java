/*
 * Asks the accessory for online PIN entry and returns the encrypted result. sendRequest formats
 * the transaction amount and currency with the accessory's locale and picks track data and an
 * application name according to how the card was read. It sends all of these in one transaction
 * data command. onResponse turns the online PIN response into a MiuraOnlinePinResult and reports
 * it to the listener as success, cancel or bypass.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseOnlinePIN;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelBypassFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;

/**
 * Manages the different steps necessary for Online PIN on the accessory.
 */
public final class MiuraOnlinePinHandler extends ResponseHandler {

    /**
     * Passed into the transaction data command; a bypass reply is reported through
     * onOperationBypass.
     */
    private boolean allowBypass;
    private DefaultTransaction transaction;
    private GenericOperationSuccessCancelBypassFailureListener<MiuraOnlinePinHandler, MiuraOnlinePinResult> listener13;

    public MiuraOnlinePinHandler(MiuraPaymentAccessory paymentAccessory, DefaultTransaction transaction, boolean allowBypass,
            GenericOperationSuccessCancelBypassFailureListener<MiuraOnlinePinHandler, MiuraOnlinePinResult> listener) {
        super(paymentAccessory);
        this.listener13 = listener;
        this.transaction = transaction;
        this.allowBypass = allowBypass;
    }

    @Override
    protected final void onError(DefaultMposError error) {
        if (listener13 != null) {
            listener13.onOperationFailure(this, error);
        }
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[] {
                MiuraResponseOnlinePIN.class
        };
    }

    @Override
    public final void sendRequest() {
        CurrencyWrapper currencyWrapper = new CurrencyWrapper(transaction.getCurrency(), accessory.getLocale());
        String totalAmount = currencyWrapper.formatAmountAndCurrency(transaction.getAmount());
        // Currency code and exponent are sent as decimal strings; ISO number 978 with exponent 2
        // gives "978" and "2".
        String currencyCode = String.format("%d", currencyWrapper.getIsoNumber());
        String exponent = String.format("%d", currencyWrapper.getExponent());

        byte[] rawTrackData = null;
        String appIdentifier = null;
        boolean emvTransaction = false;

        // Contactless chip reads supply the masked track 2 equivalent and the application name,
        // and mark the command as EMV. Magstripe reads, including fallback, supply raw track 2 and
        // the scheme name. Any other source only logs a warning, and the command is still sent
        // with null track data and application identifier.
        switch (transaction.getPaymentDetails().getSource()) {
            case NFC_ICC:
                PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());
                rawTrackData = paymentDetailsIccWrapper.getIccInformation().getRawMaskedTrack2Equivalent();
                appIdentifier = paymentDetailsIccWrapper.getApplicationName();
                emvTransaction = true;
                break;
            case MAGNETIC_STRIPE_FALLBACK:
            case MAGNETIC_STRIPE:
                PaymentDetailsMagstripeWrapper paymentDetailsMagstripeWrapper = new PaymentDetailsMagstripeWrapper(transaction.getPaymentDetails());
                rawTrackData = paymentDetailsMagstripeWrapper.getMagstripeInformation().getRawTrack2();
                appIdentifier = paymentDetailsMagstripeWrapper.getSchemeName();
                break;
            default:
                Log.w("MiuraOnlinePINChainHandler", "source doesn't support online pin: " + transaction.getPaymentDetails().getSource());
                break;
        }

        MiuraIsoPacket packet = new TransactionDataCommand(totalAmount, currencyCode, exponent, allowBypass, appIdentifier,
                rawTrackData, emvTransaction).toPacket();

        accessory.sendData(packet.serialize());
    }

    @Override
    public final void onResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseOnlinePIN) {
            // An invalid response is reported through notifyError and no result is built.
            if (!isValidResponse(response)) {
                notifyError();
                return;
            }
            MiuraResponseOnlinePIN onlinePIN = (MiuraResponseOnlinePIN) response;

            // The result is filled before the outcome is known, but only the success path passes
            // it on.
            MiuraOnlinePinResult miuraResult = new MiuraOnlinePinResult();
            miuraResult.setPinBlock(onlinePIN.getPinBlock());
            miuraResult.setKeySerial(onlinePIN.getPinBlockKsn());
            miuraResult.setRandomData(onlinePIN.getPinKsn());
            miuraResult.setPinParams(onlinePIN.getPinCheck());

            // A one-byte data field of 0x08 is reported as a cancel and 0x0C as a bypass. Any
            // other data, including none, counts as success.
            if (onlinePIN.getData() != null && onlinePIN.getData().length == 1 && onlinePIN.getData()[0] == 0x08) {
                listener13.onOperationCancel(this);
            } else if (onlinePIN.getData() != null && onlinePIN.getData().length == 1 && onlinePIN.getData()[0] == 0x0C) {
                listener13.onOperationBypass(this);
            } else {
                listener13.onOperationSuccess(this, miuraResult);
            }
        }
    }

}
