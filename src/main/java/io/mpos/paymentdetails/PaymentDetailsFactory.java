package io.mpos.paymentdetails;

import io.mpos.accessories.components.interaction.moto.MotoType;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.transactions.TransactionWorkflowType;

/**
 * Creates the payment details of a new transaction from what is known when it starts; the MOTO
 * type may be null.
 */
public interface PaymentDetailsFactory {

    /**
     * Implementations must accept a null motoType. Scheme, source, verification and workflow type
     * are all fixed before the details exist.
     */
    PaymentDetails createPaymentDetails(PaymentDetailsScheme scheme, PaymentDetailsSource source, PaymentDetailsCustomerVerificationDetailed customerVerificationDetailed, TransactionWorkflowType workflowType, MotoType motoType);
}
