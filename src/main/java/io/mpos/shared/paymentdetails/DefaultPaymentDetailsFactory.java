/*
 * Builds DefaultPaymentDetails objects for the PaymentDetailsFactory interface. The five-argument
 * method starts from the scheme-only one and then sets the source, verification method, workflow
 * type and MOTO type on that same object.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.accessories.components.interaction.moto.MotoType;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsFactory;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.transactions.TransactionWorkflowType;

/**
 * Creates DefaultPaymentDetails; what is not given keeps the defaults of a new DefaultPaymentDetails.
 */
public class DefaultPaymentDetailsFactory implements PaymentDetailsFactory {

    /**
     * Only the scheme is set, and a null scheme is stored as given.
     */
    public DefaultPaymentDetails createPaymentDetails(PaymentDetailsScheme scheme) {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setScheme(scheme);
        return paymentDetails;
    }

    @Override
    public PaymentDetails createPaymentDetails(PaymentDetailsScheme scheme, PaymentDetailsSource source,
                                               PaymentDetailsCustomerVerificationDetailed customerVerificationDetailed,
                                               TransactionWorkflowType workflowType, MotoType motoType) {
        // Every argument is passed to its setter unconditionally, so a null is set rather than
        // skipped in favour of the default.
        DefaultPaymentDetails paymentDetails = createPaymentDetails(scheme);
        paymentDetails.setSource(source);
        paymentDetails.setCustomerVerificationDetailed(customerVerificationDetailed);
        paymentDetails.setWorkflowType(workflowType);
        paymentDetails.setMotoType(motoType);
        return paymentDetails;
    }
}
