/*
 * Simulates the transport layer of an accessory connection without any device. connect and
 * disconnect each run on a bolts background task. Each first waits a short mock delay for its
 * breakpoint, then sets the connection state, then reports to the listener. Outgoing data is
 * dropped.
 */
package io.mpos.shared.mock;

import bolts.Task;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.ErrorType;
import io.mpos.mock.Breakpoint;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;

public class MockCommunicationModule extends CommunicationModule {
    /**
     * Read on every connect, so changing its connection behavior between connects changes the next
     * outcome.
     */
    private final MockConfiguration mockConfiguration;
    private final MockDelay mockDelay;

    public MockCommunicationModule(MockConfiguration mockConfiguration, AccessoryParameters accessoryParameters, MockDelay mockDelay) {
        super(accessoryParameters);
        this.mockConfiguration = mockConfiguration;
        this.mockDelay = mockDelay;
    }

    @Override
    public void sendData(byte[] data) {
        //Nothing to do here
    }

    @Override
    public void connect(CommunicationDelegate communicationDelegate, SuccessFailureListener successFailureListener) {
        Task.callInBackground(() -> {
            // The delay happens before the behavior is read, so a behavior changed during the wait
            // still applies to this attempt.
            mockDelay.waitDelayShort(Breakpoint.CONNECT);
            MockConfiguration.AccessoryConnectionBehavior behavior = mockConfiguration.getAccessoryConnectionBehavior();
            switch (behavior) {
                case SUCCESS:
                    // The state is updated before the listener is called, so a listener reading
                    // the state already sees CONNECTED.
                    setConnectionState(AccessoryConnectionState.CONNECTED);
                    successFailureListener.onSuccess(null);
                    break;
                case BUSY:
                    // BUSY and NOT_FOUND both leave the module DISCONNECTED and differ only in the
                    // error type passed to onFailure.
                    setConnectionState(AccessoryConnectionState.DISCONNECTED);
                    successFailureListener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "Mock AccessortConnectionBehaviour.BUSY"));
                    break;
                case NOT_FOUND:
                    setConnectionState(AccessoryConnectionState.DISCONNECTED);
                    successFailureListener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_NOT_FOUND, "Mock AccessortConnectionBehaviour.NOT_FOUND"));
                    break;
            }
            return null;
        });
    }

    @Override
    public void disconnect(SuccessFailureListener successFailureListener) {
        Task.callInBackground(() -> {
            // Disconnect always ends in DISCONNECTED and onSuccess after the delay, whatever the
            // configured connection behavior.
            mockDelay.waitDelayShort(Breakpoint.DISCONNECT);
            setConnectionState(AccessoryConnectionState.DISCONNECTED);
            successFailureListener.onSuccess(null);
            return null;
        });

    }



}
