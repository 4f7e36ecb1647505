/*
 * Passes the display module's text result to DisplayTextComponent. Either outcome clears busy,
 * then notifies the listener if one is set.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

final class DisplayTextCallback implements GenericOperationSuccessFailureListener {

    private DisplayTextComponent component;

    DisplayTextCallback(DisplayTextComponent component) {
        this.component = component;
    }

    @Override
    public final void onOperationFailure(Object sourceObject, MposError mposError) {
        // busy is cleared before the listener runs, so the listener can start another interaction
        // without a busy rejection.
        component.busy = false;
        if (component.listener != null) {
            component.listener.failure(mposError);
        }
    }

    @Override
    public final void onOperationSuccess(Object sourceObject, Object context) {
        // The success context is not used; only busy and the listener are touched.
        component.busy = false;
        if (component.listener != null) {
            component.listener.success();
        }
    }
}
