/*
 * Display-update support carrying PIN information for an accessory, exposed through
 * PINDisplayUpdateSupport. Identity rests only on the PIN information. equals and hashCode ignore
 * the accessory and transaction held by the base class, so two instances built for different
 * accessories with equal PIN information compare equal.
 */
package io.mpos.shared.accessories.displayupdate;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.PINDisplayUpdateSupport;
import io.mpos.paymentdetails.PinInformation;

public class DefaultPINDisplayUpdateSupport extends DefaultDisplayUpdateSupport implements PINDisplayUpdateSupport {

    PinInformation mPinInformation;

    public DefaultPINDisplayUpdateSupport(Accessory accessory, PinInformation pinInformation) {
        super(accessory);
        mPinInformation = pinInformation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DefaultPINDisplayUpdateSupport)) {
            return false;
        }

        DefaultPINDisplayUpdateSupport that = (DefaultPINDisplayUpdateSupport) o;

        // Null-safe: two instances that both hold null PIN information are equal.
        if (mPinInformation != null ? !mPinInformation.equals(that.mPinInformation) : that.mPinInformation != null) {
            return false;
        }

        return true;
    }

    @Override
    public Accessory getAccessory() {
        return mAccessory;
    }

    @Override
    public PinInformation getPinInformation() {
        return mPinInformation;
    }

    @Override
    public int hashCode() {
        // Returns 0 for null PIN information, consistent with equals.
        return mPinInformation != null ? mPinInformation.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "DefaultPINDisplayUpdateSupport{" +
                "mPinInformation=" + mPinInformation +
                '}';
    }
}
