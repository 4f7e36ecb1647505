/*
 * Callback through which a response handler reports an error, while card events and their updates
 * arrive without the handler.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.errors.MposError;

public interface CardEventListener {
    void onError(ResponseHandler handler, MposError error);
    void onCardEvent(AccessoryCardEvent event);
    void onCardEventUpdate(AccessoryCardEvent event);
}
