/*
 * Builds a MerchantDetails filled with fixed placeholder values for name, address, city, country
 * and contact, plus an acquirer identifier for each of four card schemes.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.provider.configuration.MerchantDetails;

import java.util.HashMap;
import java.util.Map;

public class MerchantDetailsFactory {

    /**
     * Builds a new map on every call, so each MerchantDetails gets its own map instance. Only the
     * four listed schemes have an entry, and any other scheme has none.
     */
    private Map<PaymentDetailsScheme, String> acquirerIdentifiers() {
        Map<PaymentDetailsScheme, String> acquirerIdentifiers = new HashMap<PaymentDetailsScheme, String>();
        acquirerIdentifiers.put(PaymentDetailsScheme.VISA, "10000123");
        acquirerIdentifiers.put(PaymentDetailsScheme.VISA_ELECTRON, "10000124");
        acquirerIdentifiers.put(PaymentDetailsScheme.MASTERCARD, "10000125");
        acquirerIdentifiers.put(PaymentDetailsScheme.MAESTRO, "10000126");
        return acquirerIdentifiers;
    }

    public MerchantDetails createMerchantDetails() {
        MerchantDetails merchantDetails = new MerchantDetails();
        merchantDetails.setPublicName("Example Merchant");
        merchantDetails.setAddress("Sample Street 1");
        merchantDetails.setZip("00000");
        merchantDetails.setCity("Sample City");
        merchantDetails.setCountry("Germany");
        merchantDetails.setContact("+00 000 000 00");
        merchantDetails.setAdditionalInformation("");
        merchantDetails.setAcquirerIdentifiers(acquirerIdentifiers());
        return merchantDetails;
    }

}
