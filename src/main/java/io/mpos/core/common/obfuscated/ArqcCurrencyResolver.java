/*
 * Reads the application currency code from the ARQC data of chip payment details and maps its ISO
 * numeric value to a Currency, giving Currency.UNKNOWN when the tag is absent.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagApplicationCurrencyCode;
import io.mpos.transactions.Currency;

public class ArqcCurrencyResolver {

  public Currency resolveCurrency(PaymentDetails paymentDetails) {
    // The cast throws ClassCastException for any PaymentDetails that is not a
    // DefaultPaymentDetails.
    DefaultPaymentDetails defaultPaymentDetails = (DefaultPaymentDetails)paymentDetails;
    PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper(defaultPaymentDetails);

    TlvObject[] dataArqc = paymentDetailsIccWrapper.getDataArqc();

    PrimitiveTlv tag = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationCurrencyCode.TAG_BYTES, dataArqc);

    if (tag == null) {
      return Currency.UNKNOWN;
    }

    TagApplicationCurrencyCode currencyCode = TagApplicationCurrencyCode.wrap(tag);

    // The tag value is parsed as a decimal integer, so "0840" becomes 840; a value that is not
    // numeric throws NumberFormatException.
    Currency currency = CurrencyWrapper.currencyForIsoNumber(Integer.parseInt(currencyCode.getValueAsString()));

    return currency;
  }

}
