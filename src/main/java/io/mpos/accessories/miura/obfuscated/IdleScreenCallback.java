/*
 * Completion listener for DisplayIdleScreenComponent. Both outcomes clear busy before notifying
 * the listener, with success or with the display module's error.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;

final class IdleScreenCallback implements DisplayIdleScreenListener {

    private DisplayIdleScreenComponent component;

    IdleScreenCallback(DisplayIdleScreenComponent component) {
        this.component = component;
    }

    @Override
    public final void failure(Accessory accessory, MposError mposError) {
        // Clearing busy first lets the listener start another interaction right away.
        component.busy = false;
        component.listener.failure(mposError);
    }

    @Override
    public final void success(Accessory accessory) {
        component.busy = false;
        component.listener.success();
    }
}
