package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;

/**
 * Base of every accessory module: it holds the payment accessory the module works on.
 */
public abstract class AbstractModule {

    /**
     * Protected so subclasses reach the accessory directly. This class sets it only in the
     * constructor.
     */
    protected PaymentAccessory mAccessory;

    public AbstractModule(PaymentAccessory paymentAccessory) {
        mAccessory = paymentAccessory;
    }

    public PaymentAccessory getAccessory() {
        return mAccessory;
    }
}
