/*
 * Handles the reader's responses during a chip-card transaction as a TransactionChainHandler in
 * ICC card entry mode. Online authorisation, approval and decline replies go to the inherited
 * handleArqc, handleTc and handleAac with their TLV template items. At the TRM stage it reads the
 * ICC information and the AID, derives the card scheme, and stores source, scheme, AID and ICC
 * data on the transaction's payment details. It then either marks the flow online and sends an
 * abort command, or, when listener2 accepts the transaction, marks it offline and sends the
 * scheme's terminal id to the reader. Abort replies and failures are handled in the final branch.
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
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionTRMStage;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagDedicatedFileName;

import java.util.ArrayList;

public final class IccTransactionHandler extends TransactionChainHandler {

    public IccTransactionHandler(MiuraPaymentAccessory accessory, DefaultTransaction transaction, TransactionCallback listener) {
        super(accessory, transaction, listener);
    }

    @Override
    protected final TransactionAuthorisationCommand.CardEntryMode createRequestBuilder() {
        return TransactionAuthorisationCommand.CardEntryMode.ICC;
    }


    @Override
    public final void onResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseTransactionOnlineAuthorisation) {
            handleArqc(((MiuraResponseTransactionOnlineAuthorisation)response).getTemplateItems());
        } else if (response instanceof MiuraResponseTransactionApproved) {
            handleTc(((MiuraResponseTransactionApproved) response).getTemplateItems());
        } else if (response instanceof MiuraResponseTransactionDeclined) {
            handleAac(((MiuraResponseTransactionDeclined) response).getTemplateItems());
        } else if (response instanceof MiuraResponseTransactionTRMStage) {
            MiuraResponseTransactionTRMStage transactionTRMStage = (MiuraResponseTransactionTRMStage) response;
            ArrayList<TlvObject> items = transactionTRMStage.getTemplateItems();
            // The ICC information and the AID both come from the same TRM-stage template items.
            IccInformation iccInformation = MiuraPaymentAccessory.extractIccInformationFromIccData(items);

            PrimitiveTlv aidTlv = TLVHelper.findFirstPrimitiveItemInArray(TagDedicatedFileName.TAG_BYTES, items);
            // Falls back to an empty array when the dedicated file name tag is absent or empty, so
            // schemeForAid and setApplicationIdentifier never receive null.
            byte[] aid = new byte[0];
            if (TLVHelper.isTlvNotNullAndContainsValue(aidTlv)) {
                aid = aidTlv.getValue();
            }
            // The scheme must be set on the payment details before the terminal-id lookup below,
            // which reads it back through transaction.getPaymentDetails().
            PaymentDetailsScheme scheme = CardHelper.schemeForAid(aid, iccInformation.getMaskedAccountNumber(), iccInformation.getMaskedTrack2());
            DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
            paymentDetails.setSource(PaymentDetailsSource.ICC);
            paymentDetails.setScheme(scheme);
            PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(paymentDetails);
            wrapper.setApplicationIdentifier(aid);
            wrapper.setIccInformation(iccInformation);
            // Without listener2 the flow always goes online. With listener2, canProcess chooses
            // between offline, where the terminal id is sent, and online, where an abort is sent.
            if (listener2 == null) {
                online = true;
                sendAmountRequest();
            } else {
                if (listener2.canProcess(transaction)) {

                    online = false;
                    // set the terminalId for this specific card scheme

                    WhitelistAccessory whitelistItem = accessory.getWhitelistAccessory();
                    // Fallback terminal id, used when there is no whitelist entry or no id for
                    // this scheme. Both cases are only logged, and the fallback is still sent.
                    String terminalId = "00000000";
                    if (whitelistItem != null) {
                        if (whitelistItem.getTerminalId(transaction.getPaymentDetails().getScheme()) != null) {
                            terminalId = whitelistItem.getTerminalId(transaction.getPaymentDetails().getScheme());
                        } else {
                            Log.e("MiuraTransactionChainHandler", "no terminalId found for scheme: " + transaction.getPaymentDetails().getScheme());
                        }
                    } else {
                        Log.e("MiuraTransactionChainHandler", "no whitelist item found for " + accessory.getAccessoryDetails().getSerialNumber());
                    }
                    SetTerminalIdCommand setTerminalIdCommand = new SetTerminalIdCommand(terminalId);
                    MiuraIsoPacket outgoing = setTerminalIdCommand.toPacket();
                    accessory.sendData(outgoing.serialize());
                } else {
                    online = true;
                    sendAmountRequest();
                }
            }
        } else {
            // An abort reply is acted on only while state is AWAITING_TRANSACTION_ABORT. Otherwise
            // it falls through to the validity check like any other reply.
            if (this.state == AbortState.AWAITING_TRANSACTION_ABORT && response instanceof MiuraResponseAbort) {
                // waiting for an abort and got the abort response from Miura
                abort();
            } else if (isValidResponse(response)) {
                // do nothing on good response
            } else if (response instanceof MiuraResponseTransactionFailed) {
                // Only an invalid MiuraResponseTransactionFailed reaches handleFailure. A valid
                // reply of any remaining type, a failure reply included, is ignored.
                handleFailure(((MiuraResponseTransactionFailed) response));
            }
        }
    }

    /**
     * Called on both online paths of the TRM stage, right after online is set to true.
     */
    private void sendAmountRequest() {
        // answers the reader with an abort command
        AbortCommand abortCommand = new AbortCommand();
        MiuraIsoPacket outgoing = abortCommand.toPacket();
        accessory.sendData(outgoing.serialize());
    }

    @Override
    public final Class[] getResponseClasses() {
        // Every reply type onResponse branches on. MiuraResponseTransactionFailed and
        // MiuraResponseAbort are reached only through the final else.
        return new Class[]{
                MiuraResponseTransactionOnlineAuthorisation.class,
                MiuraResponseTransactionDeclined.class,
                MiuraResponseTransactionFailed.class,
                MiuraResponseTransactionApproved.class,
                MiuraResponseTransactionTRMStage.class,
                MiuraResponseAbort.class
        };
    }
}
