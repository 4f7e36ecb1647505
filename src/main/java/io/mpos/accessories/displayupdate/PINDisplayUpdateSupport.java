package io.mpos.accessories.displayupdate;

import io.mpos.paymentdetails.PinInformation;

/**
 * The support data of a PIN display update: the state of the PIN entry.
 */
public interface PINDisplayUpdateSupport extends DisplayUpdateSupport {

    /**
     * Read through DefaultDisplayUpdateSupportFactory, which casts the generic support data to
     * this type.
     */
    PinInformation getPinInformation();
}
