/*
 * Carries a display update over the event bus: the lines of text, the kind of update and the
 * accessory's display support, delivered together to a ProviderComponentListener's onDisplayUpdate
 * when dispatched.
 */
package io.mpos.shared.events.providercomponent;

import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.provider.listener.ProviderComponentListener;

/**
 * Text, PIN or light update shown on an accessory, passed on to the provider's listeners.
 */
public class AccessoryDisplayedTextUpdateBusEvent extends ProviderComponentEvent {

    /**
     * The array is stored and returned as given, not copied, so a change to it by the poster or a
     * listener also shows in this event.
     */
    private final String[] text;
    private final DisplayUpdateType displayUpdateType;
    private final DisplayUpdateSupport displayUpdateSupport;

    public AccessoryDisplayedTextUpdateBusEvent(String[] text, DisplayUpdateType displayUpdateType, DisplayUpdateSupport displayUpdateSupport) {
        this.text = text;
        this.displayUpdateType = displayUpdateType;
        this.displayUpdateSupport = displayUpdateSupport;
    }

    public String[] getText() {
        return text;
    }

    public DisplayUpdateType getDisplayUpdateType() {
        return displayUpdateType;
    }

    public DisplayUpdateSupport getDisplayUpdateSupport() {
        return displayUpdateSupport;
    }

    @Override
    public void dispatch(ProviderComponentListener listener) {
        listener.onDisplayUpdate(text, displayUpdateType, displayUpdateSupport);
    }
}
