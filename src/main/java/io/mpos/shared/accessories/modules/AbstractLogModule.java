/*
 * Base for an accessory's log module; subclasses implement reading and deleting the log, and each
 * call returns nothing, reporting its result through the given listener instead.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.LogDeleteListener;
import io.mpos.shared.accessories.modules.listener.LogGetListener;

/**
 * Reads and deletes the log kept on the accessory.
 */
public abstract class AbstractLogModule extends AbstractModule {

    public AbstractLogModule(PaymentAccessory paymentAccessory) {
        super(paymentAccessory);
    }

    public abstract void getLog(LogGetListener listener);

    public abstract void deleteLog(LogDeleteListener listener);
}
