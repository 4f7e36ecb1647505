/*
 * Sends a card-detection request and turns the replies into card events. The awaitingAck flag,
 * raised when the request goes out, decides how the next status-change message is read: the first
 * one after the request counts as the acknowledgement, later ones become card events. An
 * acknowledgement, whether the solicited status reply or that first status change, ends in
 * onCardEvent(UNKNOWN) when valid and in an accessory error when invalid.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseCardStatus;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.shared.errors.DefaultMposError;

public final class CardStatusHandler extends ResponseHandler {

	private final CardEventListener callback;
	/**
	 * True from sendRequest until the first status-change message or status reply arrives.
	 */
	private boolean awaitingAck;

	public CardStatusHandler(MiuraPaymentAccessory accessory, CardEventListener callback) {
		super(accessory);
		this.callback = callback;
	}

	@Override
	public final void onError(DefaultMposError error) {
		if (callback != null) {
			callback.onError(this, error);
		}
	}

    @Override
    public final Class[] getResponseClasses() {
        return new Class[]{MiuraUnsolicitedCardStatusChanged.class, MiuraResponseCardStatus.class};
    }

	@Override
	public final void sendRequest() {
		awaitingAck = true;
		MiuraIsoPacket request = new CardDetectionRequest((byte) 29)
			.toPacket();
		accessory.sendData(request.serialize());
	}

	@Override
	public final void onResponse(MiuraResponse wrapped) {
		
		if (wrapped instanceof MiuraUnsolicitedCardStatusChanged) {
            MiuraUnsolicitedCardStatusChanged unsolicited = (MiuraUnsolicitedCardStatusChanged) wrapped;
            if(awaitingAck){
                awaitingAck = false;
                if(!isValidResponse(wrapped)){
                    notifyError();
                    return;
                }
            } else {
                // Outside the acknowledgement window an invalid message still becomes an event;
                // the check does not stop it.
                if(!isValidResponse(wrapped)){
                    wrapped.serialize();
                }

                // Parse response and return
                AccessoryCardEvent nextEvent = AccessoryCardEvent.UNKNOWN;
                // Insertion wins over detection, e.g. inserted and detected both true give
                // INSERTED, and neither true gives REMOVED.
                if (unsolicited.getCardInserted()) {
                    nextEvent = AccessoryCardEvent.INSERTED;
                } else if (unsolicited.getCardDetected()) {
                    nextEvent = AccessoryCardEvent.SWIPED;
                } else if (!unsolicited.getCardInserted()) {
                    nextEvent = AccessoryCardEvent.REMOVED;
                }
                if (callback != null) {
                    callback.onCardEventUpdate(nextEvent);
                }
                return;
            }
        } else if (wrapped instanceof MiuraResponseCardStatus){
            awaitingAck = false;
            if (!(super.isValidResponse(wrapped))){
                notifyError();
                return;
            }
        } else {
			// Null and other message types are ignored.
			return;
        }

		// Reached only by a valid acknowledgement of either message type.
		if (callback != null) {
			// Still unknown.
			callback.onCardEvent(AccessoryCardEvent.UNKNOWN);
		}
	}

	/**
	 * Empty so the inherited cancel neither marks an abort nor raises an error.
	 */
	@Override
	public final void cancel() {
	}

	@Override
	public final boolean canAbort() {
		return false;
	}
}
