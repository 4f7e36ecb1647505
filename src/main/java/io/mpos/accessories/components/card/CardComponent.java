package io.mpos.accessories.components.card;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;

/**
 * Card component which allows for reading credit cards.
 *
 */

public interface CardComponent extends AccessoryComponent {

    /**
     * starts reading cards.
     *
     * @param parameters data for how the card should be read
     * @param listener the listener that gets notified once the card has been read
     */

    void readCard(ReadCardParameters parameters, ReadCardListener listener);
}
