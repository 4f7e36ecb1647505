/*
 * Callbacks for an accessory interaction: update reports an event with an int progress in percent,
 * and the interaction ends in success or failure.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.events.AccessoryInteractionUpdateEvent;

public interface AccessoryInteractionUpdateEventListener {

    void success(final Accessory accessory);
    void update(final Accessory accessory, final AccessoryInteractionUpdateEvent updateEvent, final int progressInPercent);
    void failure(final Accessory accessory, final MposError error);

}
