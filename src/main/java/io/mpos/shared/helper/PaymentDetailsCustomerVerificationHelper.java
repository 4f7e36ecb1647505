package io.mpos.shared.helper;

import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.transactions.Transaction;

import java.util.Arrays;

/**
 * Reads the cardholder verification method that the card reported (CVM Results in the ARQC data
 * of the transaction's payment details).
 */
public final class PaymentDetailsCustomerVerificationHelper {

    private PaymentDetailsCustomerVerificationHelper() {
    }

    /**
     * UNKNOWN when the transaction has no payment details or no ARQC data.
     */
    public static PaymentDetailsCustomerVerificationDetailed getCustomerVerificationDetailed(Transaction transaction) {
        if (transaction == null || transaction.getPaymentDetails() == null) {
            return PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
        }
        TlvObject[] arqc = new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).getDataArqc();
        if (arqc == null) {
            return PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
        }
        return EmvHelper.getCustomerVerificationDetailedFromArqc(Arrays.asList(arqc));
    }
}
