/*
 * Determines how the cardholder was verified by reading the CVM Results tag from a list of TLV
 * objects taken from an ARQC. Only the first value byte, the method code, is used, and it is
 * mapped to a detailed verification enum. Any absent tag or unlisted code gives UNKNOWN.
 */
package io.mpos.shared.helper;

import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagCardholderVerificationMethodResults;

import java.util.List;

/**
 * Helper for all things EMV related
 */
public final class EmvHelper {

    /**
     * Takes the first primitive item carrying the CVM Results tag bytes; if the list has none, the
     * result is UNKNOWN.
     */
    public static PaymentDetailsCustomerVerificationDetailed getCustomerVerificationDetailedFromArqc(List<TlvObject> arqc) {
        TlvObject parsedItem = TLVHelper.findFirstPrimitiveItemInArray(TagCardholderVerificationMethodResults.TAG_BYTES, arqc);
        if(parsedItem != null) {
            return getCustomerVerificationDetailedFromTag(TagCardholderVerificationMethodResults.wrap((PrimitiveTlv) parsedItem));
        }
        return PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
    }

    public static PaymentDetailsCustomerVerificationDetailed getCustomerVerificationDetailedFromTag(TagCardholderVerificationMethodResults cvm) {
        // Requires a value of at least one byte; any further bytes are ignored.
        byte methodCode = cvm.getValue()[0];
        // mask off bit 6 (0x40) before evaluating the method code
        byte methodCodeReduced = (byte) (methodCode & ~0x40);

        // Examples: 0x42 becomes 0x02, giving PIN_ONLINE, and 0x5E becomes 0x1E, giving SIGNATURE.
        // Codes 0x00, 0x1F and 0x3F all give NONE. The 0x80 bit is kept, so 0x81 stays 0x81 and
        // falls to UNKNOWN.
        switch(methodCodeReduced) {
            case 0x00:
                return PaymentDetailsCustomerVerificationDetailed.NONE;
            case 0x1f: // Fall Through
            case 0x3f:
                return PaymentDetailsCustomerVerificationDetailed.NONE;
            case 0x01:
                return PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT;
            case 0x02:
                return PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE;
            case 0x03:
                return PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE;
            case 0x04:
                return PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED;
            case 0x05:
                return PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE;
            case 0x1e:
                return PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
            default:
                return PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
        }
    }
}
