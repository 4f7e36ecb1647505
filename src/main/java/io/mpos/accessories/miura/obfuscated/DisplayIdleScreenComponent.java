/*
 * Shows the reader's idle screen as an interaction task. start sets busy and asks the display
 * module, and IdleScreenCallback clears busy and notifies the listener. The task cannot be
 * aborted.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.components.interaction.GenericInteractionComponentListener;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.logger.Log;

public final class DisplayIdleScreenComponent implements InteractionTask {

    /**
     * Package-visible so IdleScreenCallback can notify it.
     */
    GenericInteractionComponentListener listener;

    /**
     * Package-visible so IdleScreenCallback can clear it when the display reports back.
     */
    boolean busy;

    private MiuraPaymentAccessory accessory;

    public DisplayIdleScreenComponent(MiuraPaymentAccessory accessory, GenericInteractionComponentListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public final void start() {
        busy = true;
        accessory.getDisplayModule().displayIdleScreen(new IdleScreenCallback(this));
    }

    @Override
    public final void abort() {
        // Only logs; the display request keeps running until its callback arrives.
        Log.w("MiuraDisplayIdleScreenComponent", "Displaying idle screen cannot be aborted");
    }

    @Override
    public final boolean isBusy() {
        return busy;
    }
}
