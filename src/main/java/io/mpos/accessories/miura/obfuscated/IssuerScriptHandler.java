/*
 * Builds an IssuerResponseCommand and sends it to the accessory. When includeArpc is set, it reads
 * the transaction's ICC payment details and looks up four items in the TLV list: the authorisation
 * response code, the issuer authentication data and both issuer script templates. Whichever of
 * these are present go into the command. Otherwise the command is built with false and no data.
 * Success is reported right after sending, without waiting for a reply, and onResponse does
 * nothing.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.emv.TagIssuerAuthenticationData;
import io.mpos.specs.emv.TagIssuerScriptTemplate1;
import io.mpos.specs.emv.TagIssuerScriptTemplate2;

import java.util.Arrays;

public final class IssuerScriptHandler extends ResponseHandler {

    private boolean includeArpc;
    /**
     * Source of the ARPC TLVs, read only when includeArpc is true.
     */
    private final DefaultTransaction transaction;

    public IssuerScriptHandler(MiuraPaymentAccessory accessory, AccessoryContext accessoryContext, boolean includeArpc, DefaultTransaction transaction) {
        super(accessory, accessoryContext);
        this.includeArpc = includeArpc;
        this.transaction = transaction;
    }

    @Override
    public final void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onChainHandlerFailure(this, error);
        }
    }

    @Override
    public final Class[] getResponseClasses() {
        // No response classes are declared, which fits a request whose answer is never awaited.
        return new Class[0];
    }

    @Override
    public final void sendRequest() {
        IssuerResponseCommand issuerResponseCommand;

        if (includeArpc) {
            // Assumes the payment details are DefaultPaymentDetails, and any other type throws
            // ClassCastException here.
            DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
            TlvObject[] arpc = new PaymentDetailsIccWrapper(paymentDetails).getDataArpc();
            new StringBuilder("arpc=").append(Arrays.toString(arpc));

            new StringBuilder("print: ").append(TLVHelper.prettyPrint(arpc));

            // Each tag is looked up on its own and stays null when absent, so the command may
            // receive any mix of null and present fields.
            TagAuthorisationResponseCode authTag = null;
            PrimitiveTlv authTagRaw = TLVHelper.findFirstPrimitiveItemInArray(TagAuthorisationResponseCode.TAG_BYTES, arpc);
            if (authTagRaw != null) {
                authTag = TagAuthorisationResponseCode.wrap(authTagRaw);
                new StringBuilder("authTag=").append(authTag);
            }

            TagIssuerAuthenticationData authData = null;
            PrimitiveTlv authDataRaw = TLVHelper.findFirstPrimitiveItemInArray(TagIssuerAuthenticationData.TAG_BYTES, arpc);
            if (authDataRaw != null) {
                authData = TagIssuerAuthenticationData.wrap(authDataRaw);
                new StringBuilder("authData=").append(authData);
            }

            TagIssuerScriptTemplate1 script1 = null;
            TlvObject script1Raw = TLVHelper.findFirstItemInArray(TagIssuerScriptTemplate1.TAG_BYTES, arpc);
            // A script template is used only when the item found is constructed. A primitive item
            // with that tag is treated as absent.
            if (script1Raw != null && script1Raw.isConstructed()) {
                script1 = TagIssuerScriptTemplate1.wrap((ConstructedTlv) script1Raw);
                new StringBuilder("script1=").append(script1);
            }

            TagIssuerScriptTemplate2 script2 = null;
            TlvObject script2Raw = TLVHelper.findFirstItemInArray(TagIssuerScriptTemplate2.TAG_BYTES, arpc);
            if (script2Raw != null && script2Raw.isConstructed()) {
                script2 = TagIssuerScriptTemplate2.wrap((ConstructedTlv) script2Raw);
                new StringBuilder("script2=").append(script2);
            }
            issuerResponseCommand = new IssuerResponseCommand(true, authTag, script1, script2, authData);
        } else {
            issuerResponseCommand = new IssuerResponseCommand(false, null, null, null, null);
        }

        accessory.sendData(issuerResponseCommand.toPacket().serialize());

        // Success is reported as soon as the bytes are handed to sendData, and the accessory's
        // answer is never checked.
        if (listener != null) {
            listener.onChainHandlerSuccess(this);
        }
    }

    @Override
    public final void onResponse(MiuraResponse response) {
    }
}
