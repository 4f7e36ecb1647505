/*
 * Reports the transaction information for a payment accessory's contactless status display. The
 * stored information is returned only when the inherited needsLightsDisplay check holds, which is
 * when the accessory lists NO_LIGHTS_DISPLAY among its features. Otherwise DISABLED is returned.
 */
package io.mpos.shared.accessories.displayupdate;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.core.common.obfuscated.DefaultTransactionInformation;
import io.mpos.transactionprovider.TransactionInformation;

public class DefaultContactlessStatusDisplayUpdateSupport extends DefaultDisplayUpdateSupport {

    private final TransactionInformation transactionInformation;

    public DefaultContactlessStatusDisplayUpdateSupport(PaymentAccessory paymentAccessory, TransactionInformation transactionInformation) {
        super(paymentAccessory);
        this.transactionInformation = transactionInformation;
    }

    @Override
    public TransactionInformation getTransactionInformation() {
        if (needsLightsDisplay()) {
            return transactionInformation;
        } else {
            return DefaultTransactionInformation.DISABLED;
        }
    }

    @Override
    public String toString() {
        // Only the transaction information is printed; the accessory is left out.
        return "DefaultContactlessStatusDisplayUpdateSupport{" +
                "transactionInformation=" + transactionInformation +
                '}';
    }
}
