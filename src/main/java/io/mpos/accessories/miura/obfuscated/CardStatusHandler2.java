/*
 * Starts card detection on the reader and classifies the unsolicited card-status and key-press
 * messages that follow. sendRequest sends a CardDetectionRequest. onResponse classifies a status
 * change as EMV, ICC or MAGSTRIPE and drops it when the matching interface is not in
 * activeInterfaces; for magstripe it fills a MagstripeInformation from the message fields before
 * calling onCardRead. Key presses become cancel notifications: escape always cancels, while
 * carriage return opts out only when allowOptOut is set. Listener calls are skipped when the
 * listener is null.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.paymentdetails.MagstripeInformation;

import java.util.EnumSet;

public final class CardStatusHandler2 extends ResponseHandler {

    private final CardProcessingListener listener;
    /**
     * When false, a carriage-return key press is ignored instead of being reported as
     * USER_OPTED_OUT.
     */
    private boolean allowOptOut;

    /**
     * Interfaces the caller accepts. A detected card whose interface is not in this set is ignored
     * without any callback. It must not be null, because contains is called on it without a check.
     */
    private EnumSet<AbstractCardProcessingModule.ActiveInterface> activeInterfaces;

    @Override
    public final void cancel() {

    }

    public CardStatusHandler2(MiuraPaymentAccessory accessory, CardProcessingListener listener, EnumSet<AbstractCardProcessingModule.ActiveInterface> activeInterfaces, boolean allowOptOut) {
        super(accessory);
        this.listener = listener;
        this.activeInterfaces = activeInterfaces;
        this.allowOptOut = allowOptOut;
    }

    @Override
    public final void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[]{MiuraUnsolicitedCardStatusChanged.class, MiuraUnsolicitedKeyPressed.class};
    }

    @Override
    public final void sendRequest() {
        CardDetectionRequest cardDetectionRequest = new CardDetectionRequest((byte) 0x1d);
        accessory.sendData(cardDetectionRequest.toPacket().serialize());
    }

    @Override
    public final void onResponse(MiuraResponse response) {
        if (response instanceof MiuraUnsolicitedCardStatusChanged) {
            if (!isValidResponse(response)) {
                response.serialize();
                notifyError();
            }
            MiuraUnsolicitedCardStatusChanged data = (MiuraUnsolicitedCardStatusChanged) response;
            AbstractCardProcessingModule.CardType cardType = AbstractCardProcessingModule.CardType.UNKNOWN;
            // Inserted and swiped together counts as EMV, and inserted alone as ICC. The detected
            // flag is checked for magstripe only when the card is not inserted. So a message with
            // inserted, swiped and detected all true yields EMV. Both chip cases need the ICC
            // interface to be active.
            if (data.getCardInserted() && data.getCardSwiped()) {
                if (!activeInterfaces.contains(AbstractCardProcessingModule.ActiveInterface.ICC)) {
                    return;
                }
                cardType = AbstractCardProcessingModule.CardType.EMV;
            } else if (data.getCardInserted() && !data.getCardSwiped()) {
                if (!activeInterfaces.contains(AbstractCardProcessingModule.ActiveInterface.ICC)) {
                    return;
                }
                cardType = AbstractCardProcessingModule.CardType.ICC;
            } else if (data.getCardDetected()) {
                if (!activeInterfaces.contains(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE)) {
                    return;
                }
                cardType = AbstractCardProcessingModule.CardType.MAGSTRIPE;
            } else {
                // Reached when no card is inserted and none is detected; nothing is reported.
                return;
            }


            // Stays null for EMV and ICC, so onCardRead receives track data only for magstripe
            // cards.
            MagstripeInformation magstripeInformation = null;

            if (cardType == AbstractCardProcessingModule.CardType.MAGSTRIPE) {
                magstripeInformation = new MagstripeInformation(data.getCardNumber());
                magstripeInformation.setRawTrack2(data.getCardData());
                magstripeInformation.setUnencryptedTrack1(data.getTrack1());
                magstripeInformation.setUnencryptedTrack2(data.getTrack2());
                magstripeInformation.setUnencryptedTrack3(data.getTrack3());
                magstripeInformation.setSredData(data.getCardholderName());
                magstripeInformation.setSredKSN(data.getExpiryDate());

            }
            if (listener != null) {
                listener.onCardRead(this, cardType, magstripeInformation);
            }
        } else if (response instanceof MiuraUnsolicitedKeyPressed) {

            if (!isValidResponse(response)) {
                response.serialize();
                notifyError();
            }
            MiuraUnsolicitedKeyPressed keyPressed = (MiuraUnsolicitedKeyPressed) response;
            byte keyCode = keyPressed.getKeyCode();
            // Escape cancels whatever allowOptOut is set to. Any key other than escape or carriage
            // return is ignored.
            if (keyCode == (byte) 0x1b) { //ASCII: esc
                if (listener != null) {
                    listener.onCancel(this, AbstractCardProcessingModule.CancelReason.USER_CANCELED);
                }
            } else if (keyCode == (byte) 0x0d) { //ASCII: carriage return
                // user selected other interface, e.g. magstripe
                if (!allowOptOut) {
                    return;
                }

                if (listener != null) {
                    listener.onCancel(this, AbstractCardProcessingModule.CancelReason.USER_OPTED_OUT);
                }
            }
        }
    }
}
