/*
 * Derives a currency from the issuer country code in the ARQC data of chip payment details,
 * mapping the country's ISO numeric value to its currency, and gives Currency.UNKNOWN when the tag
 * is absent.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.CountryWrapper;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagIssuerCountryCode;
import io.mpos.transactions.Currency;

public class IssuerCountryCurrencyResolver {
  public Currency resolveCurrency(PaymentDetails paymentDetails) {
    // Throws ClassCastException for any PaymentDetails other than DefaultPaymentDetails.
    DefaultPaymentDetails defaultPaymentDetails = (DefaultPaymentDetails)paymentDetails;
    PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper(defaultPaymentDetails);

    TlvObject[] dataArqc = paymentDetailsIccWrapper.getDataArqc();

    PrimitiveTlv tag = TLVHelper.findFirstPrimitiveItemInArray(TagIssuerCountryCode.TAG_BYTES, dataArqc);

    if (tag == null) {
      return Currency.UNKNOWN;
    }

    TagIssuerCountryCode countryCode = TagIssuerCountryCode.wrap(tag);

    // The tag value is parsed as a decimal integer, so "0123" becomes 123; a value that is not
    // numeric throws NumberFormatException.
    Currency currency = CountryWrapper.currencyForCountryIsoNumber(Integer.parseInt(countryCode.getValueAsString()));

    return currency;

  }
}
