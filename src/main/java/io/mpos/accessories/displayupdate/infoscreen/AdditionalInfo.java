/*
 * Queues at most one pending screen of each kind, PIN status and test card, and hands them out
 * with PIN status first. A kind that has been popped is remembered and is never queued again.
 * Adding a kind that is still pending replaces the earlier screen.
 */
package io.mpos.accessories.displayupdate.infoscreen;

import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.config.DelayConfig;

import java.util.EnumMap;
import java.util.EnumSet;

public class AdditionalInfo {

    private enum DisplayInfoType {
        PIN_STATUS, TEST_CARD;
    }

    /**
     * Pending screens keyed by kind; the EnumMap keeps one entry per kind.
     */
    private EnumMap<DisplayInfoType, InformationToDisplay> infosToDisplay = new EnumMap<>(DisplayInfoType.class);
    /**
     * Kinds already popped; addInfo drops any later additions of these.
     */
    private EnumSet<DisplayInfoType> infosDisplayed = EnumSet.noneOf(DisplayInfoType.class);
    private final DelayConfig delayConfig;

    public AdditionalInfo(DelayConfig delayConfig) {
        this.delayConfig = delayConfig;
    }

    private void addInfo(DisplayInfoType type, InformationToDisplay informationToDisplay) {
        if(!infosDisplayed.contains(type)) {
            infosToDisplay.put(type, informationToDisplay);
        }
    }

    public void addPinInformation(PinInformation pinInformation) {
        addInfo(DisplayInfoType.PIN_STATUS, new PinInformationScreen(pinInformation, delayConfig));
    }

    public void addTestCardInfo() {
        addInfo(DisplayInfoType.TEST_CARD, new TestCardScreen(delayConfig));
    }

    public boolean hasNext() {
        return infosToDisplay.size() > 0;
    }

    /**
     * Returns null once nothing is pending. For example, with both kinds queued, the first call
     * gives the PIN screen and the second gives the test card.
     */
    public InformationToDisplay popNextInfo() {
        if (infosToDisplay.containsKey(DisplayInfoType.PIN_STATUS)) {
            infosDisplayed.add(DisplayInfoType.PIN_STATUS);
            return infosToDisplay.remove(DisplayInfoType.PIN_STATUS);
        }
        else if (infosToDisplay.containsKey(DisplayInfoType.TEST_CARD)) {
            infosDisplayed.add(DisplayInfoType.TEST_CARD);
            return infosToDisplay.remove(DisplayInfoType.TEST_CARD);
        }
        else {
            return null;
        }
    }
}
