/*
 * Picks the service-code class that matches a card scheme and wraps the service code string in it.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.core.common.obfuscated.AmexMagstripeServiceCode;
import io.mpos.core.common.obfuscated.DefaultMagstripeServiceCode;
import io.mpos.core.common.obfuscated.MaestroAndMasterCardMagstripeServiceCode;
import io.mpos.paymentdetails.PaymentDetailsScheme;

public class MagstripeServiceCodeFactory {

    /**
     * Returns null for a null string before looking at the scheme, so a null scheme throws from
     * the switch only when a string is given. American Express, Maestro and MasterCard get their
     * own classes, and the latter two also receive the source MagstripeInformation. The other
     * listed schemes, MasterCard common debit included, get the default class.
     */
    public static MagstripeServiceCode build(final PaymentDetailsScheme scheme, final String serviceCodeString, MagstripeInformation sourceInformation) {
        if (serviceCodeString == null) {
            return null;
        }
        MagstripeServiceCode result = null;
        switch (scheme) {
            case AMERICAN_EXPRESS:
                result = new AmexMagstripeServiceCode(serviceCodeString);
                break;
            case MAESTRO:
            case MASTERCARD:
                result = new MaestroAndMasterCardMagstripeServiceCode(serviceCodeString, sourceInformation);
                break;
            case UNKNOWN:
            case DINERS:
            case DISCOVER:
            case JCB:
            case VISA:
            case VISA_ELECTRON:
            case UNION_PAY:
            case UNION_PAY_COMMON_DEBIT:
            case VISA_INTERLINK:
            case DISCOVER_COMMON_DEBIT:
            case MASTERCARD_COMMON_DEBIT:
            case VISA_COMMON_DEBIT:
            case GH_LINK:
            case VALUE_LINK:
            case CARTES_BANCAIRES:
            case INTERAC:
                result = new DefaultMagstripeServiceCode(serviceCodeString);
                break;
            // A scheme constant not named above yields null, which the MagstripeInformation
            // constructors store as the service code.
            default:
                break;
        }
        return result;
    }
}
