package io.mpos.shared.helper;

import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.transactions.Transaction;

import java.util.Arrays;

/**
 * The cardholder verification method that the card reported: the one the card processing module
 * has already set on the payment details, else the CVM Results in their ARQC data.
 */
public final class PaymentDetailsCustomerVerificationHelper {

    private PaymentDetailsCustomerVerificationHelper() {
    }

    /**
     * UNKNOWN when the transaction has no payment details, or none set and no ARQC data.
     */
    public static PaymentDetailsCustomerVerificationDetailed getCustomerVerificationDetailed(Transaction transaction) {
        if (transaction == null || transaction.getPaymentDetails() == null) {
            return PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
        }
        // The cast requires every payment details object to be a DefaultPaymentDetails; any other
        // implementation throws ClassCastException.
        PaymentDetailsCustomerVerificationDetailed reported = ((DefaultPaymentDetails) transaction.getPaymentDetails()).getCustomerVerificationDetailed();
        // Null and UNKNOWN both count as not set, so the ARQC data decides instead.
        if (reported != null && reported != PaymentDetailsCustomerVerificationDetailed.UNKNOWN) {
            return reported;
        }
        // Only a null array counts as no chip data; an empty array is still handed to EmvHelper.
        TlvObject[] arqc = new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).getDataArqc();
        if (arqc == null) {
            return PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
        }
        return EmvHelper.getCustomerVerificationDetailedFromArqc(Arrays.asList(arqc));
    }
}
