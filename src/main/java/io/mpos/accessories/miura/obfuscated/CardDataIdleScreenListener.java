/*
 * Ends an AskForCardDataTask once the idle screen display reports back. It calls fail with the
 * error given at construction, whatever the display outcome, so the display module's own error is
 * never passed on.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.errors.DefaultMposError;

final class CardDataIdleScreenListener implements DisplayIdleScreenListener {

    private AskForCardDataTask task;

    private DefaultMposError mposError;

    CardDataIdleScreenListener(AskForCardDataTask task, DefaultMposError mposError) {
        this.task = task;
        this.mposError = mposError;
    }

    @Override
    public final void failure(Accessory accessory, MposError mposError) {
        // Uses the stored field, not the parameter of the same name.
        task.fail(this.mposError);
    }

    @Override
    public final void success(Accessory accessory) {
        task.fail(mposError);
    }
}
