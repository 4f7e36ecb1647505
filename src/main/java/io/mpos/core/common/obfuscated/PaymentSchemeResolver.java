/*
 * Determines the card scheme of a magstripe transaction from its masked account number and writes
 * it back onto the payment details. The options container decides whether the scheme may be used
 * for this source and transaction type.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.transactions.Transaction;

import javax.inject.Inject;

public class PaymentSchemeResolver {

  @Inject
  public PaymentSchemeResolver() {
  }

  public PaymentDetailsScheme resolveScheme(ProcessingOptionsContainer processingOptionsContainer, Transaction transaction) {
    // The cast throws ClassCastException unless the transaction carries DefaultPaymentDetails.
    DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
    PaymentDetailsMagstripeWrapper paymentDetailsMagstripeWrapper = new PaymentDetailsMagstripeWrapper(paymentDetails);

    String accountNumber = paymentDetailsMagstripeWrapper.getMagstripeInformation().getMaskedAccountNumber();
    PaymentDetailsScheme scheme = CardHelper.schemeForAccountNumber(accountNumber, true);

    boolean isTransactionAllowed = processingOptionsContainer.isTransactionAllowed(scheme, paymentDetails.getSource(), transaction.getType());

    // If the scheme found with the flag true is allowed and supports co-branding for this source,
    // it is kept. Otherwise the lookup is repeated with the flag false, and if that scheme is not
    // allowed either, the result is UNKNOWN.
    if (!isTransactionAllowed || !processingOptionsContainer.isCoBrandingSupported(scheme, paymentDetails.getSource())) {
      scheme = CardHelper.schemeForAccountNumber(accountNumber, false);
      isTransactionAllowed = processingOptionsContainer.isTransactionAllowed(scheme, paymentDetails.getSource(), transaction.getType());
      if (!isTransactionAllowed) {
        scheme = PaymentDetailsScheme.UNKNOWN;
      }
    }

    // Both the wrapper's scheme name and the payment details' scheme are overwritten, even when
    // the result is UNKNOWN.
    String schemeName = PaymentDetailsSchemesContainer.schemeNameForScheme(scheme);
    paymentDetailsMagstripeWrapper.setSchemeName(schemeName);
    paymentDetails.setScheme(scheme);

    return scheme;
  }
}
