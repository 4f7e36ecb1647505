package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;

/**
 * Display module of accessories that only show notifications (text lines, idle screen, PIN
 * progress) and take no input through the display.
 */
public abstract class GenericNotificationDisplayModule extends AbstractDisplayModule {

    /**
     * This class adds no members; subclasses implement the display module's methods.
     */
    public GenericNotificationDisplayModule(PaymentAccessory paymentAccessory) {
        super(paymentAccessory);
    }
}
