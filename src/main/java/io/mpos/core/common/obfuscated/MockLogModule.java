/*
 * Log module whose delete and get operations do nothing. Their listeners are never called, so
 * callers receive no log data and no deletion result.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.AbstractLogModule;
import io.mpos.shared.accessories.modules.listener.LogDeleteListener;
import io.mpos.shared.accessories.modules.listener.LogGetListener;

public class MockLogModule extends AbstractLogModule {

    public MockLogModule(PaymentAccessory accessory) {
        super(accessory);
    }

    @Override
    public void deleteLog(LogDeleteListener listener) {

    }

    @Override
    public void getLog(LogGetListener listener) {

    }
}
