/*
 * Mock display module that accepts idle-screen, PIN-update and text requests. It reports success
 * for each from a Bolts background thread, passing back the accessory and the given data. Nothing
 * is shown and there is no failure path. The timeout-related idle-screen calls are no-ops.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.GenericNotificationDisplayModule;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.DisplayPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

public class MockNotificationDisplayModule extends GenericNotificationDisplayModule {

    public MockNotificationDisplayModule(PaymentAccessory accessory) {
        super(accessory);
    }

    @Override
    public void cancelDisplayIdleScreenAfterTimeout() {
        // do nothing
    }

    @Override
    public void displayIdleScreen(final DisplayIdleScreenListener listener) {
        // The listener is called on a background thread after this method returns, not on the
        // caller's thread.
        Task.callInBackground(() -> notifyIdleScreen(listener));
    }

    @Override
    public void displayIdleScreenAfterTimeout() {
        // do nothing
    }

    @Override
	public void displayPinUpdate(final PinInformation pinInformation, final String[] emvPinCallbacks,
			final DisplayPinUpdateListener listener) {
        Task.callInBackground(() -> notifyPinUpdate(listener, pinInformation, emvPinCallbacks));
    }

    @Override
    public void displayText(final String[] text, final GenericOperationSuccessFailureListener<Accessory, String[]> listener) {
        Task.callInBackground(() -> notifyText(listener, text));
    }

	private Void notifyIdleScreen(final DisplayIdleScreenListener listener) throws Exception {
		// A null listener is allowed; the request then completes without any callback.
		if (listener != null) {
			listener.success(mAccessory);
		}

		return null;
	}

    private Void notifyPinUpdate(final DisplayPinUpdateListener listener, final PinInformation pinInformation, final String[] emvPinCallbacks) throws Exception {
        if (listener != null) {
            // The PIN information and callbacks passed in are handed straight back to the
            // listener.
            listener.success(mAccessory, pinInformation, emvPinCallbacks);
        }

        return null;
    }

    private Void notifyText(final GenericOperationSuccessFailureListener<Accessory, String[]> listener, final String[] text) throws Exception {
        if (listener != null) {
            // Uses the generic success callback with the same text array given to displayText.
            listener.onOperationSuccess(mAccessory, text);
        }

        return null;
    }

}
