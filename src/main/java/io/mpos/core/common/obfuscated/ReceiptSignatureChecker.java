/*
 * Decides whether a transaction still needs the customer to sign on the printed receipt.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsSignatureWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionStatus;

public class ReceiptSignatureChecker {


    /**
     * True only when the status is APPROVED or ACCEPTED, the payment details require a signature,
     * and the signature type is ON_RECEIPT. A declined transaction needing an on-receipt signature
     * gives false. The payment details must be DefaultPaymentDetails for the casts to succeed.
     */
    public static boolean isSignatureOnReceiptRequired(DefaultTransaction transaction) {
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        boolean isFinished = (transaction.getStatus() == TransactionStatus.APPROVED) || (transaction.getStatus() == TransactionStatus.ACCEPTED);
        boolean needSignature = paymentDetails.requiresSignature();
        if (isFinished && needSignature) {
            PaymentDetailsSignatureWrapper wrapper = new PaymentDetailsSignatureWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
            return PaymentDetailsSignatureWrapper.SignatureType.ON_RECEIPT.equals(wrapper.getType());
        }
        return false;
    }

}
