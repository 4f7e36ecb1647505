/*
 * Shows lines of text on the reader. start rejects null text with a failure; otherwise it sets
 * busy and hands the text to the display module. DisplayTextCallback later clears busy and
 * notifies the listener. The task cannot be aborted.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.components.interaction.GenericInteractionComponentListener;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;

public final class DisplayTextComponent implements InteractionTask {

    /**
     * Package-visible so DisplayTextCallback can notify it.
     */
    GenericInteractionComponentListener listener;

    /**
     * Package-visible so DisplayTextCallback can clear it.
     */
    boolean busy;

    private final MiuraPaymentAccessory accessory;

    private String[] text;

    public DisplayTextComponent(MiuraPaymentAccessory accessory, String[] text, GenericInteractionComponentListener listener) {
        this.accessory = accessory;
        this.text = text;
        this.listener = listener;
    }

    @Override
    public final void start() {
        // Null text fails before busy is set, so isBusy stays false and a new request is accepted
        // at once.
        if (text == null) {
            listener.failure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "The text cannot be null"));
            return;
        }
        busy = true;
        accessory.getDisplayModule().displayText(text, new DisplayTextCallback(this));
    }

    @Override
    public final void abort() {
        // Only logs; the display request runs to completion.
        Log.w("MiuraDisplayTextSubComponent", "Displaying text cannot be aborted");
    }

    @Override
    public final boolean isBusy() {
        return busy;
    }
}
