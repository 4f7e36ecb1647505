/*
 * Base display-update support tied to one accessory. getTransactionInformation yields OFF when the
 * accessory lists NO_LIGHTS_DISPLAY among its payment features, and DISABLED otherwise. Subclasses
 * reuse the same check. equals and hashCode both rest on the accessory and the transaction, so
 * equal instances hash alike in hash-based collections.
 */
package io.mpos.shared.accessories.displayupdate;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.core.common.obfuscated.DefaultTransactionInformation;
import io.mpos.transactionprovider.TransactionInformation;
import io.mpos.transactions.Transaction;

public class DefaultDisplayUpdateSupport implements DisplayUpdateSupport {

    Accessory mAccessory;
    /**
     * Not assigned in this class, so it stays null unless other code in the package sets it, yet
     * it still takes part in equals and hashCode.
     */
    Transaction mTransaction;

    public DefaultDisplayUpdateSupport(Accessory accessory) {
        mAccessory = accessory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DefaultDisplayUpdateSupport)) {
            return false;
        }

        DefaultDisplayUpdateSupport that = (DefaultDisplayUpdateSupport) o;

        if (mAccessory != null ? !mAccessory.equals(that.mAccessory) : that.mAccessory != null) {
            return false;
        }
        if (mTransaction != null ? !mTransaction.equals(that.mTransaction) : that.mTransaction != null) {
            return false;
        }

        return true;
    }

    @Override
    public Accessory getAccessory() {
        return mAccessory;
    }

    @Override
    public TransactionInformation getTransactionInformation() {
        if (needsLightsDisplay()) {
            return DefaultTransactionInformation.OFF;
        } else {
            return DefaultTransactionInformation.DISABLED;
        }
    }

    @Override
    public int hashCode() {
        int result = mAccessory != null ? mAccessory.hashCode() : 0;
        // Standard 31-based combination. With both fields null the hash is 0, matching equals,
        // which treats two null fields as equal.
        result = 31 * result + (mTransaction != null ? mTransaction.hashCode() : 0);
        return result;
    }

    /**
     * Requires the accessory to be a PaymentAccessory; any other Accessory makes the cast throw
     * ClassCastException.
     */
    boolean needsLightsDisplay() {
        return ((PaymentAccessory) mAccessory).getPaymentAccessoryFeatures().contains(PaymentAccessoryFeatures.NO_LIGHTS_DISPLAY);
    }
}
